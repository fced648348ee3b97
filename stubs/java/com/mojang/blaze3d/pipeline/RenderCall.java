// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.pipeline.RenderCall (SRG names): work queued for the render thread.
package com.mojang.blaze3d.pipeline;

public interface RenderCall {
    void m_83909_();
}

// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.GlStateManager (SRG names): thin real GL calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL30;

/**
 * Unlike Minecraft, neither method asserts the render thread.
 */
public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL30.glBindFramebuffer(target, framebuffer);
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1,
            int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {
        GL30.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
    }
}

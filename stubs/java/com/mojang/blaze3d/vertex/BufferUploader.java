// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.BufferUploader (SRG names): takes finished buffers; drawing is not rebuilt.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        m_231209_(buffer);
    }

    /**
     * Empty, so nothing is drawn; Minecraft's BufferUploader draws the buffer.
     */
    public static void m_231209_(BufferBuilder.RenderedBuffer buffer) {
    }
}

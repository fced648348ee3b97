// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.DynamicTexture (SRG names): a GL texture backed by a NativeImage.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage image) {
        this.pixels = image;
        if (RenderSystem.isOnRenderThread()) {
            prepare();
            m_117985_();
        } else {
            RenderSystem.recordRenderCall(() -> {
                prepare();
                m_117985_();
            });
        }
    }

    /**
     * Unlike vanilla, no thread assertion is made before the GL calls.
     */
    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
        prepare();
    }

    // Allocates the texture's storage at the image's size.
    private void prepare() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, m_117963_());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, pixels.m_84982_(), pixels.m_85084_(), 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
    }

    public void m_117985_() {
        // A disposed texture is skipped silently; vanilla logs a warning.
        if (pixels == null) return;
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, m_117963_());
        pixels.m_85040_(0, 0, 0, false);
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            m_117964_();
            pixels = null;
        }
    }
}

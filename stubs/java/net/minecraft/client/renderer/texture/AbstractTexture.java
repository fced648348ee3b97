// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.AbstractTexture (SRG names): a texture with a real GL id.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture implements AutoCloseable {
    protected int f_117950_ = -1;

    public int m_117963_() {
        if (f_117950_ == -1) f_117950_ = GL11.glGenTextures();
        return f_117950_;
    }

    public void m_117964_() {
        if (f_117950_ != -1) {
            GL11.glDeleteTextures(f_117950_);
            f_117950_ = -1;
        }
    }

    @Override
    public void close() {
    }
}

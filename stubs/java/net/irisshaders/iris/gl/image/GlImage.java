// Stand-in for Iris/Oculus net.irisshaders.iris.gl.image.GlImage: a shader pack's custom image, a real GL texture.
package net.irisshaders.iris.gl.image;

import net.irisshaders.iris.gl.texture.TextureType;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GlImage {
    private final TextureType target;
    private final int id;

    /**
     * Iris takes an image's internal format and pixel type from the shader pack, whereas this stub
     * always allocates RGBA8 unsigned-byte storage.
     */
    public GlImage(TextureType target, int width, int height, int depth) {
        this.target = target;
        this.id = GL11.glGenTextures();
        int gl = target.getGlType();
        GL11.glBindTexture(gl, id);
        GL11.glTexParameteri(gl, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(gl, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        switch (target) {
            case TEXTURE_1D -> GL11.glTexImage1D(gl, 0, GL11.GL_RGBA8, width, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
            case TEXTURE_2D -> GL11.glTexImage2D(gl, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
            case TEXTURE_3D -> GL12.glTexImage3D(gl, 0, GL11.GL_RGBA8, width, height, depth, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        }
        GL11.glBindTexture(gl, 0);
    }

    public int getId() {
        return id;
    }

    public TextureType getTarget() {
        return target;
    }
}

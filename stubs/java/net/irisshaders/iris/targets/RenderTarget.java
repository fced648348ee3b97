// Stand-in for Iris/Oculus net.irisshaders.iris.targets.RenderTarget: a colortex with its main and alternate GL textures.
package net.irisshaders.iris.targets;

import org.lwjgl.opengl.GL11;

public class RenderTarget {
    private final int mainTexture;
    private final int altTexture;

    /**
     * Iris builds both textures in the colortex format the shader pack asks for, whereas this stub
     * always uses RGBA8.
     */
    public RenderTarget(int width, int height) {
        mainTexture = texture(GL11.GL_RGBA8, GL11.GL_RGBA, width, height);
        altTexture = texture(GL11.GL_RGBA8, GL11.GL_RGBA, width, height);
    }

    static int texture(int internalFormat, int format, int width, int height) {
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        int filter = format == GL11.GL_DEPTH_COMPONENT ? GL11.GL_NEAREST : GL11.GL_LINEAR;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format,
                format == GL11.GL_DEPTH_COMPONENT ? GL11.GL_FLOAT : GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return id;
    }

    public int getMainTexture() {
        return mainTexture;
    }

    public int getAltTexture() {
        return altTexture;
    }
}

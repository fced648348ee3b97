// Stand-in for Iris/Oculus net.irisshaders.iris.gl.texture.TextureType: texture targets with their GL enum.
package net.irisshaders.iris.gl.texture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public enum TextureType {
    TEXTURE_1D(GL11.GL_TEXTURE_1D),
    TEXTURE_2D(GL11.GL_TEXTURE_2D),
    TEXTURE_3D(GL12.GL_TEXTURE_3D);

    private final int glType;

    TextureType(int glType) {
        this.glType = glType;
    }

    public int getGlType() {
        return glType;
    }
}

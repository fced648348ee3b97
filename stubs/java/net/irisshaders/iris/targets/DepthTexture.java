// Stand-in for Iris/Oculus net.irisshaders.iris.targets.DepthTexture: a depth copy, a real GL depth texture.
package net.irisshaders.iris.targets;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public class DepthTexture {
    private final int textureId;

    public DepthTexture(int width, int height) {
        textureId = RenderTarget.texture(GL14.GL_DEPTH_COMPONENT24, GL11.GL_DEPTH_COMPONENT, width, height);
    }

    public int getTextureId() {
        return textureId;
    }
}

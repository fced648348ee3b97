// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.LightTexture (SRG names): packed block and sky light.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class LightTexture {
    /**
     * Builds no light texture, unlike Minecraft's constructor.
     */
    public LightTexture(GameRenderer gameRenderer, Minecraft minecraft) {
    }

    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int m_109883_(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    public static int m_109894_(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}

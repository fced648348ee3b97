// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureAtlasSprite (SRG names): a sprite of an atlas (nothing is drawn).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    TextureAtlasSprite() {
    }
}

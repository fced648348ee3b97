// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureAtlas (SRG names): an atlas handing out its sprites by name (nothing is stitched).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private final Map<ResourceLocation, TextureAtlasSprite> texturesByName = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) {
    }

    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        return texturesByName.computeIfAbsent(name, key -> new TextureAtlasSprite());
    }
}

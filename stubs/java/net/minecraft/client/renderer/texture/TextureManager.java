// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureManager (SRG names): textures by location, with dynamic names.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public TextureManager(ResourceManager resourceManager) {
    }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        // No resource loading or tickable tracking, unlike vanilla's register.
        AbstractTexture previous = byPath.put(location, texture);
        if (previous != null && previous != texture) release(previous);
    }

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int next = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation(String.format(Locale.ROOT, "dynamic/%s_%d", name, next));
        m_118495_(location, texture);
        return location;
    }

    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) release(texture);
    }

    private static void release(AbstractTexture texture) {
        // A close failure propagates; vanilla logs it and still frees the id.
        texture.close();
        texture.m_117964_();
    }
}

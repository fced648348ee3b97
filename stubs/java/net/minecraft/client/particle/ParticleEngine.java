// Stand-in for Minecraft 1.20.1 net.minecraft.client.particle.ParticleEngine (SRG names): particle providers and sprite sets by type, live particles ticked each client tick (not drawn) and counted.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Keeps a provider and a sprite set for each registered type and one flat list of live particles;
 * unlike the game, sprites are bound in a synchronous reload, and new particles join the list at
 * once, with no queue and no size cap.
 */
public class ParticleEngine implements ResourceManagerReloadListener {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final TextureAtlas textureAtlas = new TextureAtlas(new ResourceLocation("textures/atlas/particles.png"));
    protected ClientLevel f_107287_;

    public ParticleEngine(ClientLevel level, TextureManager textureManager) {
        this.f_107287_ = level;
        textureManager.m_118495_(new ResourceLocation("textures/atlas/particles.png"), textureAtlas);
    }

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(type, sprites);
        providers.put(type, registration.m_107419_(sprites));
    }

    // Binds each sprite set to the textures listed in assets/<ns>/particles/<name>.json.
    @Override
    public void m_6213_(ResourceManager manager) {
        for (Map.Entry<ParticleType<?>, MutableSpriteSet> entry : spriteSets.entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(entry.getKey());
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            ResourceLocation file = new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json");
            try (Reader reader = manager.m_215597_(file)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("textures")) {
                    for (JsonElement texture : json.getAsJsonArray("textures")) {
                        sprites.add(textureAtlas.m_118316_(new ResourceLocation(texture.getAsString())));
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Failed to load description for particle " + id, e);
            }
            entry.getValue().sprites = List.copyOf(sprites);
        }
    }

    public void m_107342_(ClientLevel level) {
        this.f_107287_ = level;
        particles.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Particle particle = provider == null ? null : provider.m_6966_(options, f_107287_, x, y, z, xd, yd, zd);
        if (particle != null) m_107344_(particle);
        return particle;
    }

    public void m_107344_(Particle particle) {
        particles.add(particle);
    }

    public String m_107403_() {
        return String.valueOf(particles.size());
    }

    public void m_107388_() {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            // An exception from a tick propagates as is, while the game wraps it in a crash
            // report.
            particle.m_5989_();
            if (!particle.m_107276_()) it.remove();
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            if (sprites.isEmpty()) throw new IllegalStateException("Particle sprites are not loaded");
            // A lifetime under one counts as one here, while the game divides by it directly.
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }
    }
}

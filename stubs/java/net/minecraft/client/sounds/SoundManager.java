// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.SoundManager (SRG names): sound events loaded from each namespace's sounds.json, and the engine that plays them.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.sounds.SoundSource;

public class SoundManager implements ResourceManagerReloadListener {
    public static final Sound f_120344_ = new Sound("minecraft:empty", 1.0F, 1.0F, 1, false);
    private final Map<ResourceLocation, WeighedSoundEvents> f_120345_ = new HashMap<>();
    private final SoundEngine f_120349_;

    public SoundManager(Options options) {
        f_120349_ = new SoundEngine(this, options);
    }

    @Override
    public void m_6213_(ResourceManager resources) {
        f_120345_.clear();
        for (String namespace : resources.m_7187_()) {
            // Only the top sounds.json of each namespace is read; Minecraft reads the file from
            // every pack and merges them unless an entry sets replace.
            try (Reader reader = resources.m_215597_(new ResourceLocation(namespace, "sounds.json"))) {
                for (Map.Entry<String, JsonElement> event : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    WeighedSoundEvents sounds = f_120345_.computeIfAbsent(new ResourceLocation(namespace, event.getKey()), id -> new WeighedSoundEvents());
                    for (JsonElement element : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                        JsonObject entry = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
                        // Every name is taken as a file here; Minecraft reads entries of type
                        // event as references to other sound events.
                        String name = element.isJsonObject() ? entry.get("name").getAsString() : element.getAsString();
                        sounds.m_120451_(new Sound(name.contains(":") ? name : namespace + ":" + name, number(entry, "volume", 1.0F),
                                number(entry, "pitch", 1.0F), (int) number(entry, "weight", 1.0F),
                                entry.has("stream") && entry.get("stream").getAsBoolean()));
                    }
                }
            } catch (IOException e) {
                // this namespace has no sounds.json
            }
        }
        f_120349_.m_120239_(resources);
    }

    private static float number(JsonObject entry, String key, float fallback) {
        return entry.has(key) ? entry.get(key).getAsFloat() : fallback;
    }

    public WeighedSoundEvents m_120384_(ResourceLocation id) {
        return f_120345_.get(id);
    }

    public void m_120367_(SoundInstance sound) {
        f_120349_.m_120312_(sound);
    }

    public void m_120399_(SoundInstance sound) {
        f_120349_.m_120274_(sound);
    }

    public void m_120386_(ResourceLocation id, SoundSource source) {
        f_120349_.m_120299_(id, source);
    }

    public boolean m_120403_(SoundInstance sound) {
        return f_120349_.m_120305_(sound);
    }

    public void m_120389_(boolean paused) {
        f_120349_.m_120302_(paused);
    }
}

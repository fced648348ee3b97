// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.EffectInstance (SRG names): a post program read from shaders/program/<name>.json, keeping its uniforms (no GL program).
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Shader;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Keeps only uniforms, while the game also builds shaders, samplers and blend state.
 */
public class EffectInstance implements Shader, AutoCloseable {
    private final Map<String, Uniform> uniformMap = new LinkedHashMap<>();

    public EffectInstance(ResourceManager manager, String name) throws IOException {
        ResourceLocation id = new ResourceLocation(name);
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json");
        try (Reader reader = manager.m_215597_(file)) {
            readUniforms(JsonParser.parseReader(reader).getAsJsonObject(), this, uniformMap);
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader program " + file, e);
        }
    }

    // Reads the "uniforms" list of a program json: name, type, count and default values.
    static void readUniforms(JsonObject json, Shader owner, Map<String, Uniform> into) {
        JsonArray uniforms = json.has("uniforms") ? json.getAsJsonArray("uniforms") : new JsonArray();
        for (JsonElement element : uniforms) {
            JsonObject node = element.getAsJsonObject();
            String uniformName = node.get("name").getAsString();
            String type = node.has("type") ? node.get("type").getAsString() : "float";
            int count = node.has("count") ? node.get("count").getAsInt() : 1;
            // Unlike the game, type, count and values may be absent, a wrong-length value list is
            // padded rather than rejected, and any non-int type, matrices too, becomes float type
            // 4.
            Uniform uniform = new Uniform(uniformName, type.startsWith("int") ? 0 : 4, count, owner);
            JsonArray values = node.getAsJsonArray("values");
            float[] defaults = new float[Math.max(count, values == null ? 0 : values.size())];
            for (int i = 0; values != null && i < values.size(); i++) defaults[i] = values.get(i).getAsFloat();
            if (values != null && values.size() == 1) Arrays.fill(defaults, defaults[0]);
            uniform.m_5941_(defaults);
            into.put(uniformName, uniform);
        }
    }

    public Uniform m_108952_(String uniformName) {
        return uniformMap.get(uniformName);
    }

    @Override
    public void close() {
        uniformMap.clear();
    }
}

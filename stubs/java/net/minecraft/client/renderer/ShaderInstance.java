// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.ShaderInstance (SRG names): a core shader read from shaders/core/<name>.json, keeping its uniforms and samplers (no GL program).
package net.minecraft.client.renderer;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Shader;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements Shader {
    private final Map<String, Uniform> uniformMap = new LinkedHashMap<>();
    private final Map<String, Object> samplerMap = new LinkedHashMap<>();
    public final Uniform f_173308_;
    public final Uniform f_173309_;

    public ShaderInstance(ResourceProvider manager, String name, VertexFormat format) throws IOException {
        ResourceLocation id = new ResourceLocation(name);
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "shaders/core/" + id.m_135815_() + ".json");
        // The format argument is ignored here, while Minecraft uses it to bind the program's
        // vertex attributes.
        try (Reader reader = manager.m_215597_(file)) {
            EffectInstance.readUniforms(JsonParser.parseReader(reader).getAsJsonObject(), this, uniformMap);
        } catch (RuntimeException e) {
            throw new IOException("Invalid core shader " + file, e);
        }
        this.f_173308_ = uniformMap.get("ModelViewMat");
        this.f_173309_ = uniformMap.get("ProjMat");
    }

    public void m_173350_(String samplerName, Object texture) {
        samplerMap.put(samplerName, texture);
    }

    // Binding the program is not rebuilt: there is no GL program behind it.
    public void m_173363_() {
    }

    public void m_173362_() {
    }
}

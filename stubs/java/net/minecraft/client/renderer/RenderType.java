// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.RenderType (SRG names): named render types with their texture, vertex layout and blend state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final ResourceLocation texture;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final boolean translucent;

    private RenderType(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode,
            boolean translucent) {
        this.name = name;
        this.texture = texture;
        this.format = format;
        this.mode = mode;
        this.translucent = translucent;
    }

    private static RenderType entity(String name, ResourceLocation texture, boolean translucent) {
        return TYPES.computeIfAbsent(name + ":" + texture,
                key -> new RenderType(name, texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, translucent));
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return entity("entity_solid", texture, false);
    }

    public static RenderType m_110431_(ResourceLocation texture) {
        return entity("armor_cutout_no_cull", texture, false);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, false);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture, true);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture, true);
    }

    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return entity("energy_swirl_" + u + "_" + v, texture, true);
    }

    public VertexFormat m_110508_() {
        return format;
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /**
     * Only blending is set, and only for translucent types, while Minecraft's types also bind
     * their texture and shader and set depth, cull, lightmap and overlay state.
     */
    public void m_110185_() {
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    public void m_110188_() {
        if (translucent) RenderSystem.disableBlend();
    }

    /**
     * The sorting argument is ignored, so translucent quads upload unsorted, while Minecraft sorts
     * them when the type asks for it.
     */
    public void m_276775_(BufferBuilder builder, VertexSorting sorting) {
        if (!builder.m_85732_()) return;
        BufferBuilder.RenderedBuffer done = builder.m_231175_();
        m_110185_();
        BufferUploader.m_231202_(done);
        m_110188_();
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + texture + "]";
    }
}

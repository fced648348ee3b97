/*
 * Loads a glb model once and turns each primitive into a batch whose render type is chosen by its
 * base-color alpha. The packed light value is baked into the vertex data, so draw uploads one
 * vertex buffer per batch for each light value it meets and keeps buffers only for the two most
 * recently used values. close releases every cached buffer, and SupplyScene calls it when its
 * cache is cleared.
 */
package com.minefen.scp5ktacz.client.supply;

import com.minefen.scp5ktacz.client.model.gltf.PneumaGlbModel;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class SupplyGpuMesh {

    /**
     * Pairs one primitive with its material and the render type whose two calls wrap its draw.
     */
    private record Batch(PneumaGlbModel.Primitive mesh, PneumaGlbModel.MaterialData material,
            RenderType type) {}

    private final List<Batch> batches = new ArrayList<>();
    // Uploaded buffers per light value, in access order; only the two most recent are kept.
    private final LinkedHashMap<Integer, VertexBuffer[]> lights =
            new LinkedHashMap<>(4, 0.75f, true);

    SupplyGpuMesh(ResourceLocation id) throws IOException {
        PneumaGlbModel model = PneumaGlbModel.load(id);
        for (PneumaGlbModel.Primitive primitive : model.primitives()) {
            PneumaGlbModel.MaterialData material = model.material(primitive.material());
            // Materials without a texture fall back to the iron block texture.
            ResourceLocation texture = material.minecraftTexture() == null
                    ? new ResourceLocation("minecraft", "textures/block/iron_block.png")
                    : material.minecraftTexture();
            // Alpha below 0.999 takes the first factory, and any other alpha takes the second.
            batches.add(new Batch(primitive, material, material.baseColor()[3] < 0.999f
                    ? RenderType.m_110473_(texture)
                    : RenderType.m_110458_(texture)));
        }
        // Boolean order puts false first, so opaque batches (alpha at least 0.999) come before
        // translucent ones; buffer index i in draw and upload relies on this final order.
        batches.sort(Comparator.comparing(batch -> batch.material().baseColor()[3] < 0.999f));
    }

    void draw(PoseStack pose, int light) {
        VertexBuffer[] buffers = lights.get(light);
        if (buffers == null) {
            buffers = upload(light);
            lights.put(light, buffers);
            // With access order, the iterator's first entry is the least recently used light;
            // after lights 15 and 240, a new light 0 makes the size 3, so the buffers for 15 are
            // closed and removed.
            if (lights.size() > 2) {
                Iterator<Map.Entry<Integer, VertexBuffer[]>> iterator =
                        lights.entrySet().iterator();
                close(iterator.next().getValue());
                iterator.remove();
            }
        }
        for (int i = 0; i < buffers.length; i++) {
            RenderType type = batches.get(i).type();
            type.m_110185_();
            // The finally block makes both closing calls run even when a draw call throws.
            try {
                buffers[i].m_85921_();
                ShaderInstance shader = RenderSystem.getShader();
                // A null shader skips drawing this batch, but the cleanup still runs.
                if (shader != null) buffers[i].m_253207_(pose.m_85850_().m_252922_(),
                        RenderSystem.getProjectionMatrix(), shader);
            } finally {
                VertexBuffer.m_85931_();
                type.m_110188_();
            }
        }
    }

    private VertexBuffer[] upload(int light) {
        VertexBuffer[] result = new VertexBuffer[batches.size()];
        for (int j = 0; j < result.length; j++) {
            Batch batch = batches.get(j);
            PneumaGlbModel.Primitive primitive = batch.mesh();
            float[] color = batch.material().baseColor();
            // Reserves 36 per index with a 4096 floor, because each index emits one full vertex.
            BufferBuilder builder =
                    new BufferBuilder(Math.max(4096, primitive.indices().length * 36));
            builder.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85812_);
            // Each index emits its own vertex with no sharing; positions and normals take three
            // floats per vertex and uvs take two, so index 5 reads positions 15 to 17 and uvs 10
            // and 11.
            for (int index : primitive.indices()) {
                int vertex = index * 3;
                int uv = index * 2;
                builder.m_5483_(primitive.positions()[vertex], primitive.positions()[vertex + 1],
                        primitive.positions()[vertex + 2]).m_85950_(color[0], color[1], color[2],
                                color[3])
                        .m_7421_(primitive.uvs()[uv], primitive.uvs()[uv + 1])
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(
                                primitive.normals()[vertex], primitive.normals()[vertex + 1],
                                primitive.normals()[vertex + 2])
                        .m_5752_();
            }
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            buffer.m_85921_();
            buffer.m_231221_(builder.m_231175_());
            VertexBuffer.m_85931_();
            result[j] = buffer;
        }
        return result;
    }

    void close() {
        lights.values().forEach(SupplyGpuMesh::close);
        lights.clear();
    }

    private static void close(VertexBuffer[] buffers) {
        for (VertexBuffer buffer : buffers)
            if (buffer != null) buffer.close();
    }
}

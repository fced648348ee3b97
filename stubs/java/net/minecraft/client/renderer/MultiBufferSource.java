// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.MultiBufferSource (SRG names): vertex buffers per render type, batched and ended.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

public interface MultiBufferSource {
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder shared;
        private final Map<RenderType, BufferBuilder> fixed;
        private RenderType current;

        protected BufferSource(BufferBuilder shared, Map<RenderType, BufferBuilder> fixed) {
            this.shared = shared;
            this.fixed = fixed;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Minecraft also ends and restarts the shared batch when the same type comes again but
            // cannot merge consecutive geometry; this stub keeps appending to it.
            if (current != null && current != type && !fixed.containsKey(current)) m_109912_(current);
            BufferBuilder builder = fixed.getOrDefault(type, shared);
            if (!builder.m_85732_()) builder.m_166779_(type.m_173186_(), type.m_110508_());
            current = type;
            return builder;
        }

        public void m_109911_() {
            if (current != null) m_109912_(current);
            for (RenderType type : fixed.keySet()) m_109912_(type);
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = fixed.getOrDefault(type, shared);
            if (builder == shared && current != type) return;
            if (current == type) current = null;
            if (builder.m_85732_()) type.m_276775_(builder, RenderSystem.getVertexSorting());
        }
    }
}

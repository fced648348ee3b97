// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.BufferBuilder (SRG names): records the vertices of one draw.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    // One vertex: x y z, r g b a, u v, overlay, light, nx ny nz.
    static final int STRIDE = 14;
    private final List<float[]> vertices;
    private float[] current = new float[STRIDE];
    private boolean open;

    public BufferBuilder(int capacity) {
        this.vertices = new ArrayList<>(Math.max(16, capacity / 32));
    }

    /**
     * Mode and format are ignored. Every vertex keeps all 14 floats, and fields left unset are
     * carried over from the previous vertex by the clone in m_5752_, whereas Minecraft's builder
     * packs only the format's elements into a byte buffer.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (open) throw new IllegalStateException("Already building!");
        open = true;
        vertices.clear();
        current = new float[STRIDE];
    }

    public boolean m_85732_() {
        return open;
    }

    public RenderedBuffer m_231175_() {
        if (!open) throw new IllegalStateException("Not building!");
        open = false;
        RenderedBuffer done = new RenderedBuffer(List.copyOf(vertices));
        vertices.clear();
        return done;
    }

    private VertexConsumer set(int at, float a, float b, float c) {
        current[at] = a;
        current[at + 1] = b;
        current[at + 2] = c;
        return this;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return set(0, (float) x, (float) y, (float) z);
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        set(3, red / 255.0F, green / 255.0F, blue / 255.0F);
        current[6] = alpha / 255.0F;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        current[9] = overlay;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        current[10] = light;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return set(11, x, y, z);
    }

    @Override
    public void m_5752_() {
        if (!open) throw new IllegalStateException("Not building!");
        vertices.add(current);
        current = current.clone();
    }

    /** A finished draw: its vertices. */
    public static class RenderedBuffer {
        final List<float[]> vertices;

        RenderedBuffer(List<float[]> vertices) {
            this.vertices = vertices;
        }
    }
}

// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.shaders.Uniform (SRG names): a named shader uniform holding its float values.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;

public class Uniform {
    private final int count;
    private final float[] values;

    /**
     * Name, type and parent are ignored. Values are only stored and never sent to GL, unlike
     * Minecraft's uniform, which uploads them to its program.
     */
    public Uniform(String name, int type, int count, Shader parent) {
        this.count = count;
        this.values = new float[count];
    }

    public FloatBuffer m_166760_() {
        return FloatBuffer.wrap(values).asReadOnlyBuffer();
    }

    public void m_5985_(float x) {
        values[0] = x;
    }

    public void m_7971_(float x, float y) {
        values[0] = x;
        values[1] = y;
    }

    public void m_5941_(float[] source) {
        System.arraycopy(source, 0, values, 0, Math.min(count, source.length));
    }

    public void m_5679_(Matrix4f matrix) {
        float[] all = matrix.get(new float[16]);
        System.arraycopy(all, 0, values, 0, Math.min(count, 16));
    }
}

// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.VertexBuffer (SRG names): a real GL vertex array and buffer holding uploaded vertices; draws are not rebuilt.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private int bufferId;
    private int arrayId;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
        this.bufferId = GL15.glGenBuffers();
        this.arrayId = GL30.glGenVertexArrays();
    }

    /**
     * Unlike Minecraft's upload, which also sets up the vertex attributes and index buffer and
     * releases the rendered buffer, this stub only copies the vertices into its array buffer.
     */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        if (m_231230_()) return;
        float[] data = new float[buffer.vertices.size() * BufferBuilder.STRIDE];
        for (int i = 0; i < buffer.vertices.size(); i++) {
            System.arraycopy(buffer.vertices.get(i), 0, data, i * BufferBuilder.STRIDE, BufferBuilder.STRIDE);
        }
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, usage.glUsage);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    public void m_85921_() {
        GL30.glBindVertexArray(arrayId);
    }

    public static void m_85931_() {
        GL30.glBindVertexArray(0);
    }

    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        // Drawing is not rebuilt: the buffer stays bound and untouched.
    }

    public boolean m_231230_() {
        return arrayId == -1;
    }

    @Override
    public void close() {
        if (bufferId >= 0) {
            GL15.glDeleteBuffers(bufferId);
            bufferId = -1;
        }
        if (arrayId >= 0) {
            GL30.glDeleteVertexArrays(arrayId);
            arrayId = -1;
        }
    }

    public enum Usage {
        STATIC(GL15.GL_STATIC_DRAW);

        final int glUsage;

        Usage(int glUsage) {
            this.glUsage = glUsage;
        }
    }
}

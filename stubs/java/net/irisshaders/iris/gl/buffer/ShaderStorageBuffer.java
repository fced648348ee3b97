// Stand-in for Iris/Oculus net.irisshaders.iris.gl.buffer.ShaderStorageBuffer: a shader storage buffer, a real GL buffer.
package net.irisshaders.iris.gl.buffer;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL43;

public class ShaderStorageBuffer {
    private final long size;
    private final int id;

    public ShaderStorageBuffer(long size) {
        this.size = size;
        this.id = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, id);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, size, GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
    }

    public int getId() {
        return id;
    }

    public long getSize() {
        return size;
    }
}

// Stand-in for Iris/Oculus net.irisshaders.iris.gl.buffer.ShaderStorageBufferHolder: the shader pack's storage buffers.
package net.irisshaders.iris.gl.buffer;

public class ShaderStorageBufferHolder {
    private final ShaderStorageBuffer[] buffers;

    public ShaderStorageBufferHolder(long... sizes) {
        buffers = new ShaderStorageBuffer[sizes.length];
        for (int i = 0; i < sizes.length; i++) buffers[i] = new ShaderStorageBuffer(sizes[i]);
    }
}

/*
 * Exposes the private buffers array, which the pipeline history mixin reads to record each
 * buffer's id and size.
 */
package com.minefen.scp5ktacz.mixin.client.compat.oculus;

import net.irisshaders.iris.gl.buffer.ShaderStorageBuffer;
import net.irisshaders.iris.gl.buffer.ShaderStorageBufferHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ShaderStorageBufferHolder.class, remap = false)
public interface OculusShaderStorageBufferHolderAccessor {
    @Accessor("buffers")
    ShaderStorageBuffer[] pneuma$getBuffers();
}

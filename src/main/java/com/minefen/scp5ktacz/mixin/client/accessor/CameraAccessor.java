/*
 * Lets other code call Camera's setRotation, taking yRot then xRot, from outside the class.
 */
package com.minefen.scp5ktacz.mixin.client.accessor;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraAccessor {
    @Invoker("setRotation")
    void minefen$setRotation(float yRot, float xRot);
}

package com.minefen.scp5ktacz.mixin.client.variablezoom;

import com.minefen.scp5ktacz.client.variablezoom.VariableZoomController;
import com.tacz.guns.client.model.functional.LeftHandRender;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Moves the left arm with the scope while the wheel zooms: the pose TACZ copies from the lefthand node is adjusted.
 */
@Mixin(value = LeftHandRender.class, remap = false)
public abstract class VariableZoomLeftHandMixin {

    @ModifyVariable(method = "render", at = @At("STORE"))
    private Matrix3f pneuma$leftHandNormal(Matrix3f normal) {
        return VariableZoomController.applyLeftHandPoseToNormalMatrix(normal);
    }

    @ModifyVariable(method = "render", at = @At("STORE"))
    private Matrix4f pneuma$leftHandPose(Matrix4f pose) {
        return VariableZoomController.applyLeftHandPoseToPoseMatrix(pose);
    }
}

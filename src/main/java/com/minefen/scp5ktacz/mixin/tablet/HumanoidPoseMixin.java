/*
 * Swaps four HumanoidModel parts into a configured scene pose after each setupAnim and undoes it
 * before the next call. At the tail it saves nine float fields per part into one 36-slot array,
 * sets the applied flag, then offsets, rotates and scales the parts from
 * TerminalThirdPersonPose.pose. At the head of the next call the saved values are written back and
 * the flag cleared, so a pose is never built on parts that are already posed.
 */
package com.minefen.scp5ktacz.mixin.tablet;

import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.TerminalThirdPersonPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidPoseMixin {
    @Unique
    private final float[] gocTablet$original = new float[36];
    /**
     * Guards restore so it only writes back a snapshot that holdPose actually took.
     */
    @Unique
    private boolean gocTablet$applied;

    @Unique
    private ModelPart[] gocTablet$parts() {
        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        return new ModelPart[] { m.f_102812_, m.f_102811_, m.f_102808_, m.f_102809_ };
    }

    @Inject(method = {"setupAnim", "m_6973_"}, at = @At("HEAD"), remap = false)
    private void gocTablet$restore(LivingEntity entity, float swing, float amount, float age, float yaw, float pitch,
            CallbackInfo ci) {
        if (!gocTablet$applied) return;
        int i = 0;
        for (ModelPart p : gocTablet$parts()) {
            p.f_104200_ = gocTablet$original[i++]; p.f_104201_ = gocTablet$original[i++]; p.f_104202_ = gocTablet$original[i++];
            p.f_104203_ = gocTablet$original[i++]; p.f_104204_ = gocTablet$original[i++]; p.f_104205_ = gocTablet$original[i++];
            p.f_233553_ = gocTablet$original[i++]; p.f_233554_ = gocTablet$original[i++]; p.f_233555_ = gocTablet$original[i++];
        }
        gocTablet$applied = false;
    }

    @Inject(method = {"setupAnim", "m_6973_"}, at = @At("TAIL"), remap = false)
    private void gocTablet$holdPose(LivingEntity entity, float swing, float amount, float age, float yaw, float pitch,
            CallbackInfo ci) {
        // Any amount above 0.001 applies the full pose; the amount itself is not used to blend it
        // here.
        if (!(entity instanceof Player player) || TerminalThirdPersonPose.amount(player) <= 0.001F) return;
        int i = 0; ModelPart[] parts = gocTablet$parts();
        for (ModelPart p : parts) {
            gocTablet$original[i++] = p.f_104200_; gocTablet$original[i++] = p.f_104201_; gocTablet$original[i++] = p.f_104202_;
            gocTablet$original[i++] = p.f_104203_; gocTablet$original[i++] = p.f_104204_; gocTablet$original[i++] = p.f_104205_;
            gocTablet$original[i++] = p.f_233553_; gocTablet$original[i++] = p.f_233554_; gocTablet$original[i++] = p.f_233555_;
        }
        gocTablet$applied = true;
        TerminalPoseConfig.ScenePose pose = TerminalThirdPersonPose.pose(player);
        gocTablet$apply(parts[0], pose.left, false);
        gocTablet$apply(parts[1], pose.right, false);
        gocTablet$apply(parts[2], pose.head, true);
        gocTablet$apply(parts[3], pose.head, true);
    }

    @Unique
    private static void gocTablet$apply(ModelPart p, TerminalPoseConfig.Transform t, boolean head) {
        p.f_104200_ += (float) t.x * 16.0F; p.f_104201_ += (float) t.y * 16.0F; p.f_104202_ += (float) t.z * 16.0F;
        p.f_104203_ = (head ? p.f_104203_ * 0.2F : 0.0F) + (float) Math.toRadians(t.rx);
        p.f_104204_ = (head ? p.f_104204_ : 0.0F) + (float) Math.toRadians(t.ry);
        p.f_104205_ = (float) Math.toRadians(t.rz);
        p.f_233553_ *= (float) t.scale; p.f_233554_ *= (float) t.scale; p.f_233555_ *= (float) t.scale;
    }
}

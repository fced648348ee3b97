/*
 * Hooks three static steps of TaCZ's first-person gun rendering. Extra weapon motion is layered
 * onto the model after TaCZ's own gun movements. TaCZ's base shoot sway is skipped whenever
 * Scp5kWeaponMotion asks for an override. A final rig and muzzle transform is applied once TaCZ
 * has finished its first-person gun transform. The three injections are independent of one
 * another, and only the shoot-sway hook can cancel TaCZ code.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kWeaponMotion;
import com.minefen.scp5ktacz.client.render.Scp5kFirstPersonHooks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.event.FirstPersonRenderGunEvent;
import com.tacz.guns.client.model.BedrockGunModel;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FirstPersonRenderGunEvent.class, remap = false)
public abstract class FirstPersonRenderGunEventMixin {
    /**
     * Runs at the end of applyGunMovements, so the added motion builds on the pose TaCZ has
     * already set on the model.
     */
    @Inject(method = "applyGunMovements", at = @At("TAIL"))
    private static void minefen$applyScp5kMotion(BedrockGunModel model, float aimingProgress,
                                                 float partialTicks, CallbackInfo ci) {
        Scp5kWeaponMotion.apply(model, aimingProgress, partialTicks);
    }

    /**
     * Injected at HEAD and cancellable, so when the override is active TaCZ's base shoot sway
     * never runs at all, rather than being applied and then undone.
     */
    @Inject(method = "applyShootSwayAndRotation", at = @At("HEAD"), cancellable = true)
    private static void minefen$replaceBaseShootSway(BedrockGunModel model, float aimingProgress,
                                                     CallbackInfo ci) {
        if (Scp5kWeaponMotion.shouldOverrideBaseShootSway()) {
            ci.cancel();
        }
    }

    @Inject(method = "applyFirstPersonGunTransform", at = @At("TAIL"))
    private static void minefen$finalRigAndMuzzle(LocalPlayer player, ItemStack stack,
                                                  PoseStack poseStack, BedrockGunModel model,
                                                  float partialTicks, CallbackInfo ci) {
        // Aim progress is read for this frame's partial tick. The refit screen's opening progress
        // is passed along with it, so the final transform gets both values for the same frame.
        float aim = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partialTicks);
        Scp5kFirstPersonHooks.applyFinalTransform(player, stack, poseStack, model, aim,
                RefitTransform.getOpeningProgress());
    }
}

/*
 * Suppresses the held-item render layer for players that TerminalSessions reports as parked,
 * leaving other entities and unparked players drawn as usual.
 */
package com.minefen.scp5ktacz.mixin.tablet;

import com.minefen.scp5ktacz.tablet.state.TerminalSessions;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class HeldItemLayerMixin {
    @Inject(method = {"render", "m_6494_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void gocTablet$hideOtherHeldItems(PoseStack pose, MultiBufferSource buffers, int light, LivingEntity entity,
            float swing, float amount, float partial, float age, float yaw, float pitch, CallbackInfo ci) {
        // Non-player entities never reach the parked check; cancelling at HEAD skips the layer's
        // whole render pass for that entity, so items in either hand are hidden, not just one.
        if (entity instanceof Player player && TerminalSessions.parked(player)) ci.cancel();
    }
}

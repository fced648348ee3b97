/*
 * Forces TaCZ's gun animation state machine to report that sliding is allowed while the local
 * player is in braced aim mode, so braced mode reuses TaCZ's own slide animation. When braced mode
 * is off, or the gun data is missing or cannot slide, TaCZ's original shouldSlide logic runs
 * unchanged.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kAimMode;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GunAnimationStateContext.class, remap = false)
public abstract class GunAnimationStateContextMixin {
    @Shadow
    private GunData gunData;

    @Inject(
            method = "shouldSlide",
            at = @At("HEAD"),
            cancellable = true
    )
    private void minefen$bracedUsesNativeTaczSlide(CallbackInfoReturnable<Boolean> cir) {
        // Read straight from the client instance, so it is null when no player exists; it is
        // passed as is to isBracedActive.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;

        // Only a true answer is forced and false is never returned here, so TaCZ's own reasons for
        // sliding still apply.
        if (Scp5kAimMode.isBracedActive(player)
                && gunData != null
                && gunData.canSlide()) {
            cir.setReturnValue(true);
        }
    }
}

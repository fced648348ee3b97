/*
 * Adjusts TaCZ's local aiming in two ways. Aim requests can be swallowed by Scp5kAimMode. The aim
 * progress TaCZ asks for is also recomputed from an aim time given by Scp5kAdsTuning. If tuning is
 * off, the held item is not a gun, or the gun has no common index, TaCZ's own progress calculation
 * runs instead.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kAimMode;
import com.minefen.scp5ktacz.util.Scp5kAdsTuning;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gameplay.LocalPlayerAim;
import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.AdsModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LocalPlayerAim.class, remap = false)
public abstract class LocalPlayerAimMixin {
    @Shadow
    @Final
    private LocalPlayerDataHolder data;

    @Shadow
    @Final
    private LocalPlayer player;

    @Inject(
            method = "aim",
            at = @At("HEAD"),
            cancellable = true
    )
    private void minefen$replaceAdsWithBracedRmb(boolean isAim, CallbackInfo ci) {
        // When Scp5kAimMode takes the request, TaCZ's aim method body is skipped entirely for this
        // call.
        if (Scp5kAimMode.interceptAimRequest(isAim)) {
            ci.cancel();
        }
    }

    /**
     * Computes the client aim progress from the tuned aim time instead of TaCZ's own value.
     */
    @Inject(method = "getAlphaProgress", at = @At("HEAD"), cancellable = true)
    private void minefen$normalizedClientAimTime(GunData gunData, CallbackInfoReturnable<Float> cir) {
        if (!Scp5kAdsTuning.isEnabled()) {
            return;
        }
        IGun gun = IGun.getIGunOrNull(player.m_21205_());
        if (gun == null) {
            return;
        }
        Optional<CommonGunIndex> indexOpt = TimelessAPI.getCommonGunIndex(gun.getGunId(player.m_21205_()));
        if (!indexOpt.isPresent()) {
            return;
        }
        // Starts from the gun data's base aim time; when the operator has an attachment cache, the
        // cached ADS modifier value is used instead.
        float modified = gunData.getAimTime();
        AttachmentCacheProperty cache = IGunOperator.fromLivingEntity(player).getCacheProperty();
        if (cache != null) {
            modified = cache.getCache(AdsModifier.ID);
        }
        // The index, gun data, modified time and current client aiming flag all go to the
        // resolver, which returns the time actually used.
        float aimTime = Scp5kAdsTuning.resolveAimTime(
                indexOpt.get(), gunData, modified, data.clientIsAiming);
        // Milliseconds since the aiming timestamp, plus one, divided by the aim time in
        // milliseconds. With aimTime 0.25 and 125 ms elapsed, alpha = 126 / 250 = 0.504. The 0.001
        // floor keeps the divisor above zero. Nothing clamps the result here, so it passes 1 once
        // the aim time has elapsed.
        float alpha = (float) (System.currentTimeMillis() - data.clientAimingTimestamp + 1)
                / (Math.max(0.001F, aimTime) * 1000.0F);
        cir.setReturnValue(alpha);
    }
}

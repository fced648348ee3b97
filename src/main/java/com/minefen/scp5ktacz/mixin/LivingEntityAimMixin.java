/*
 * Replaces two per-tick routines of the gun mod's LivingEntityAim whenever
 * Scp5kAdsTuning.isEnabled() is true; otherwise the originals run. Aiming progress moves by
 * elapsed wall-clock time divided by an aim time chosen by Scp5kAdsTuning.resolveAimTime. Sprint
 * time builds and drains by elapsed time and is capped at the gun's sprint time. Both routines
 * keep timestamps in the shared ShooterDataHolder and rewrite them at the end of each call, so the
 * next call measures only the time since this one.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.util.Scp5kAdsTuning;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.shooter.LivingEntityAim;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.custom.AdsModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEntityAim.class, remap = false)
public abstract class LivingEntityAimMixin {
    @Shadow
    @Final
    private LivingEntity shooter;

    @Shadow
    @Final
    private ShooterDataHolder data;

    @Inject(method = "tickAimingProgress", at = @At("HEAD"), cancellable = true)
    private void minefen$normalizedAimTime(CallbackInfo ci) {
        if (!Scp5kAdsTuning.isEnabled()) {
            return;
        }
        ci.cancel();
        // With no gun held, progress drops to zero and the timestamp is reset, so the next gun
        // starts timing from now.
        if (this.data.currentGunItem == null || !(this.data.currentGunItem.get().m_41720_() instanceof IGun iGun)) {
            this.data.aimingProgress = 0.0F;
            this.data.aimingTimestamp = System.currentTimeMillis();
            return;
        }
        ItemStack gun = this.data.currentGunItem.get();
        ResourceLocation gunId = iGun.getGunId(gun);
        Optional<CommonGunIndex> optional = TimelessAPI.getCommonGunIndex(gunId);
        // For an unknown gun id, progress is zeroed but the timestamp is left unchanged.
        if (optional.isEmpty()) {
            this.data.aimingProgress = 0.0F;
            return;
        }
        CommonGunIndex index = optional.get();
        GunData gunData = index.getGunData();
        float originalAimTime = gunData.getAimTime();
        // When a property cache exists, its ADS modifier value replaces the gun data's base aim
        // time before tuning.
        if (this.data.cacheProperty != null) {
            originalAimTime = this.data.cacheProperty.getCache(AdsModifier.ID);
        }
        float aimTime = Scp5kAdsTuning.resolveAimTime(index, gunData, originalAimTime, this.data.isAiming);
        // Progress per call is the elapsed milliseconds plus one, divided by the aim time in
        // milliseconds; for example, 50 ms since the last call with a 0.25 s aim time gives 51 /
        // 250 = 0.204. The +1 keeps the step above zero, and Math.max keeps a zero or negative aim
        // time from dividing by zero.
        float speed = (System.currentTimeMillis() - this.data.aimingTimestamp + 1L)
                / (Math.max(0.001F, aimTime) * 1000.0F);
        // Progress is clamped to the range 0 to 1: it rises while aiming and falls otherwise.
        this.data.aimingProgress = this.data.isAiming
                ? Math.min(1.0F, this.data.aimingProgress + speed)
                : Math.max(0.0F, this.data.aimingProgress - speed);
        this.data.aimingTimestamp = System.currentTimeMillis();
    }

    @Inject(method = "tickSprint", at = @At("HEAD"), cancellable = true)
    private void minefen$fasterSprintRecovery(CallbackInfo ci) {
        if (!Scp5kAdsTuning.isEnabled()) {
            return;
        }
        ci.cancel();
        IGunOperator operator = IGunOperator.fromLivingEntity(this.shooter);
        ReloadState reloadState = operator.getSynReloadState();
        // While aiming, or while reloading before the finishing stage, m_6858_(false) is called on
        // the shooter every call.
        if (this.data.isAiming
                || reloadState.getStateType().isReloading() && !reloadState.getStateType().isReloadFinishing()) {
            this.shooter.m_6858_(false);
        }
        // -1 marks an unset timestamp; setting it here makes the first delta about zero.
        if (this.data.sprintTimestamp == -1L) {
            this.data.sprintTimestamp = System.currentTimeMillis();
        }
        if (this.data.currentGunItem == null) {
            return;
        }
        ItemStack gun = this.data.currentGunItem.get();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }
        // An unknown gun id resets sprint time to zero instead of draining it.
        TimelessAPI.getCommonGunIndex(iGun.getGunId(gun)).ifPresentOrElse(index -> {
            float sprintTimeLimit = index.getGunData().getSprintTime();
            float delta = (System.currentTimeMillis() - this.data.sprintTimestamp) / 1000.0F;
            // When m_20142_() is true and m_6047_() is false, sprint time grows toward the limit;
            // for example, 0.10 s plus 0.05 s elapsed with a 0.3 s limit gives 0.15. In the other
            // branch the same 0.05 s takes 0.15 down to 0.05.
            if (this.shooter.m_20142_() && !this.shooter.m_6047_()) {
                this.data.sprintTimeS = Math.min(sprintTimeLimit, this.data.sprintTimeS + delta);
            } else {
                // Sprint time drains at twice the rate it builds up.
                this.data.sprintTimeS = Math.max(0.0F, this.data.sprintTimeS - delta * 2.0F);
            }
        }, () -> this.data.sprintTimeS = 0.0F);
        this.data.sprintTimestamp = System.currentTimeMillis();
    }
}

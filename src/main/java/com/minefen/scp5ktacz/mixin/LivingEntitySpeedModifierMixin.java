/*
 * Changes TACZ's shooter speed handling through two hooks on LivingEntitySpeedModifier. At the
 * head of getTargetSpeed it can cut the native result short and return the gun's base multiplier.
 * At the tail of updateSpeedModifier it keeps two MULTIPLY_TOTAL attribute modifiers, each stored
 * under a fixed UUID. One rescales sprint speed to a configured ratio, and the other eases an
 * aiming slowdown in with aimingProgress. Each modifier is rewritten only when its amount changes
 * and removed once its conditions stop holding, so the aiming slowdown comes from the modifier
 * instead of the native target speed.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.util.Scp5kAdsTuning;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.shooter.LivingEntitySpeedModifier;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.pojo.data.gun.MoveSpeed;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LivingEntitySpeedModifier.class, remap = false)
public abstract class LivingEntitySpeedModifierMixin {
    /**
     * Fixed UUIDs let every update find, compare and replace this mod's own modifiers without
     * stacking duplicates on the attribute.
     */
    private static final UUID MINEFEN_ADS_SPEED_UUID =
            UUID.fromString("3B175C0D-9472-4B91-9E5B-32B55B6F5A21");
    private static final UUID MINEFEN_SPRINT_SPEED_UUID =
            UUID.fromString("C31928D6-8F04-46D2-B915-78BD49154684");
    /**
     * Dividing the configured sprint-to-walk ratio by this turns it into the extra factor to apply
     * on top. For example, a ratio of 1.5 gives 1.5 / 1.3 - 1 ≈ 0.154, so speed is multiplied by
     * about 1.154 beyond the 1.3.
     */
    private static final double MINECRAFT_SPRINT_RATIO = 1.3D;

    @Shadow
    @Final
    private LivingEntity shooter;

    @Shadow
    @Final
    private ShooterDataHolder dataHolder;

    /**
     * Setting a return value cancels the rest of TACZ's calculation. The first branch needs the
     * same player check and config flags as applySprintRatio, plus a reload that is finishing. The
     * second covers aiming outside a reload when ADS tuning is on, because the smooth ADS modifier
     * then supplies the slowdown.
     */
    @Inject(method = "getTargetSpeed", at = @At("HEAD"), cancellable = true)
    private void minefen$preventNativeAimSpeedStack(MoveSpeed speed, CallbackInfoReturnable<Double> cir) {
        if (shooter instanceof Player player
                && player.m_20142_()
                && dataHolder.reloadStateType.isReloadFinishing()
                && Scp5kCommonConfig.SCP5K_MOVEMENT_ENABLED.get()
                && Scp5kCommonConfig.SPRINT_SPEED_RATIO_ENABLED.get()) {
            cir.setReturnValue((double) speed.getBaseMultiplier());
        } else if (Scp5kAdsTuning.isEnabled() && dataHolder.isAiming && !dataHolder.reloadStateType.isReloading()) {
            cir.setReturnValue((double) speed.getBaseMultiplier());
        }
    }

    @Inject(method = "updateSpeedModifier", at = @At("TAIL"))
    private void minefen$applySmoothAdsSpeed(CallbackInfo ci) {
        AttributeInstance instance = shooter.m_21051_(Attributes.f_22279_);
        if (instance == null) {
            return;
        }

        IGun gun = IGun.getIGunOrNull(shooter.m_21205_());
        // The sprint ratio is refreshed before the ADS checks, so it still updates when there is
        // no gun or ADS tuning is off.
        minefen$applySprintRatio(instance);
        // Without tuning, a gun or a live shooter, the ADS modifier is dropped so no stale
        // slowdown remains; a gun id with no common index clears it too.
        if (!Scp5kAdsTuning.isEnabled() || gun == null || !shooter.m_6084_()) {
            instance.m_22120_(MINEFEN_ADS_SPEED_UUID);
            return;
        }

        TimelessAPI.getCommonGunIndex(gun.getGunId(shooter.m_21205_()))
                .ifPresentOrElse(index -> {
                    float ratio = Scp5kAdsTuning.getAdsMoveRatio(index);
                    float blend = Scp5kAdsTuning.easeMoveProgress(dataHolder.aimingProgress);
                    // This reduces to (ratio - 1) * blend. With a ratio of 0.7 and a blend of 0.5
                    // the amount is -0.15, so speed is scaled by 0.85; at full blend it reaches
                    // 0.7.
                    double amount = 1.0 + (ratio - 1.0) * blend - 1.0;
                    AttributeModifier existing = instance.m_22111_(MINEFEN_ADS_SPEED_UUID);
                    // Rewriting only when the amount moves by more than 1e-5 avoids removing and
                    // re-adding an identical modifier on every update.
                    if (existing == null || Math.abs(existing.m_22218_() - amount) > 1.0E-5) {
                        instance.m_22120_(MINEFEN_ADS_SPEED_UUID);
                        instance.m_22118_(new AttributeModifier(
                                MINEFEN_ADS_SPEED_UUID,
                                "SCP5K ADS Speed Modifier",
                                amount,
                                AttributeModifier.Operation.MULTIPLY_TOTAL
                        ));
                    }
                }, () -> instance.m_22120_(MINEFEN_ADS_SPEED_UUID));
    }

    /**
     * Every listed condition must pass and both config flags must be on for the sprint modifier to
     * exist. If any check fails, the modifier is removed at once, so normal speed returns on the
     * next update.
     */
    private void minefen$applySprintRatio(AttributeInstance instance) {
        if (!(shooter instanceof Player player)
                || shooter.m_9236_().m_5776_()
                || !shooter.m_6084_()
                || !player.m_20142_()
                || player.m_5833_()
                || player.m_150110_().f_35935_
                || player.m_21255_()
                || player.m_20159_()
                || player.m_20069_()
                || player.m_20077_()
                || !Scp5kCommonConfig.SCP5K_MOVEMENT_ENABLED.get()
                || !Scp5kCommonConfig.SPRINT_SPEED_RATIO_ENABLED.get()) {
            instance.m_22120_(MINEFEN_SPRINT_SPEED_UUID);
            return;
        }

        double amount = Scp5kCommonConfig.SPRINT_WALK_SPEED_RATIO.get() / MINECRAFT_SPRINT_RATIO - 1.0D;
        AttributeModifier existing = instance.m_22111_(MINEFEN_SPRINT_SPEED_UUID);
        if (existing == null || Math.abs(existing.m_22218_() - amount) > 1.0E-5D) {
            instance.m_22120_(MINEFEN_SPRINT_SPEED_UUID);
            instance.m_22118_(new AttributeModifier(
                    MINEFEN_SPRINT_SPEED_UUID,
                    "SCP5K Sprint Speed Ratio",
                    amount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
    }

}

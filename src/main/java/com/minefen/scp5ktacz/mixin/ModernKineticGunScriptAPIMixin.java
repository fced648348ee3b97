/*
 * Changes how TACZ fires each projectile when a server player has a fresh physical aim state and
 * true trajectory is on. A HEAD injection into the per-shot lambda records the projectile count in
 * an instance field. A redirect on that lambda's doBulletSpread call then reads the field, so the
 * injection must run first for the same shot. The redirect may move a kinetic bullet to the muzzle
 * origin and may shrink the inaccuracy for single-projectile guns. It always ends by calling
 * TACZ's own doBulletSpread with the spread, adjusted or not.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.network.PhysicalAimState;
import com.minefen.scp5ktacz.network.PhysicalAimStateManager;
import com.minefen.scp5ktacz.util.Scp5kBallistics;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.item.ModernKineticGunScriptAPI;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ModernKineticGunScriptAPI.class, remap = false)
public abstract class ModernKineticGunScriptAPIMixin {
    /**
     * Starts at 1 and is only ever set to 1 or more, so a gun with no captured count is treated as
     * single-projectile.
     */
    @Unique
    private int pneuma$currentBulletAmount = 1;

    /**
     * Captures {@code bulletAmount} from the parameters of
     * lambda$shootOnce$2 so the redirect can tell multi-projectile guns
     * (shotgun, etc.) apart and skip the single-projectile spread scaling.
     */
    @Inject(method = "lambda$shootOnce$2",
            at = @At("HEAD"),
            require = 1)
    private void pneuma$captureBulletAmount(boolean consumeAmmo, GunData gunData, int bulletAmount,
                                             BulletData bulletData, IGunOperator gunOperator,
                                             float shotDamageMultiplier, float processedSpeed,
                                             float inaccuracy, int soundDistance,
                                             boolean useSilenceSound,
                                             CallbackInfoReturnable<Boolean> cir) {
        // Clamping keeps zero or negative counts from reading as multi-projectile; only a value of
        // exactly 1 enables the spread scaling in the redirect.
        this.pneuma$currentBulletAmount = Math.max(1, bulletAmount);
    }

    /**
     * Intercepts the {@code doBulletSpread} call that TACZ's {@code
     * lambda$shootOnce$2} makes per projectile.  With true trajectory active
     * the projectile is moved to the muzzle origin and, for single-projectile
     * guns, the inaccuracy is scaled before forwarding to TACZ's real
     * {@code doBulletSpread}.
     */
    @Redirect(
            method = "lambda$shootOnce$2",
            at = @At(value = "INVOKE",
                     target = "Lcom/tacz/guns/api/item/gun/AbstractGunItem;"
                            + "doBulletSpread(Lcom/tacz/guns/entity/shooter/ShooterDataHolder;"
                            + "Lnet/minecraft/world/item/ItemStack;"
                            + "Lnet/minecraft/world/entity/LivingEntity;"
                            + "Lnet/minecraft/world/entity/projectile/Projectile;"
                            + "IFFFF)V"),
            require = 1
    )
    private void pneuma$applyTrueTrajectoryBeforeVelocity(AbstractGunItem gunItem,
                                                           ShooterDataHolder dataHolder,
                                                           ItemStack gunStack,
                                                           LivingEntity shooter,
                                                           Projectile projectile,
                                                           int bulletIndex, float velocity,
                                                           float inaccuracy, float pitch,
                                                           float yaw) {
        // Non-server shooters pass null, and a null state switches off every true-trajectory step.
        ServerPlayer serverPlayer = (shooter instanceof ServerPlayer sp) ? sp : null;
        PhysicalAimState state = PhysicalAimStateManager.getFresh(serverPlayer);
        // Because this flag requires a non-null state, short-circuiting means the later
        // originActive() and directionActive() calls only ever run on a real state.
        boolean trueTrajectoryEnabled =
                state != null && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED);

        if (trueTrajectoryEnabled && state.originActive()
                && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_MUZZLE_ORIGIN)
                && projectile instanceof EntityKineticBullet bullet) {
            // The move happens only for EntityKineticBullet instances; other projectile types keep
            // the position TACZ gave them.
            Scp5kBallistics.applyMuzzleOrigin(serverPlayer, bullet, state);
        }

        // For example, an inaccuracy of 2.0 with a scale of 0.25 forwards 0.5. Multi-projectile
        // guns, or a server with TACZ spread enabled, forward the original value.
        float adjustedSpread = inaccuracy;
        if (trueTrajectoryEnabled && state.directionActive()
                && this.pneuma$currentBulletAmount == 1
                && !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_TACZ_SPREAD_ENABLED)) {
            adjustedSpread *= SyncedServerConfig.get(
                    Scp5kCommonConfig.TRUE_TRAJECTORY_SINGLE_PROJECTILE_SPREAD_SCALE).floatValue();
        }

        // The original method is always called, so velocity, pitch and yaw stay as TACZ passed
        // them; only the inaccuracy may differ.
        gunItem.doBulletSpread(dataHolder, gunStack, shooter, projectile,
                bulletIndex, velocity, adjustedSpread, pitch, yaw);
    }
}

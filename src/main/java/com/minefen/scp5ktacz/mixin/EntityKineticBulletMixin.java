/*
 * Changes kinetic bullets in two places. After shoot, startPos is reset to the bullet's current
 * position for a bullet fired by a server player whose fresh physical-aim state has an active
 * origin, provided the true-trajectory and muzzle-origin options are both on. On an entity hit,
 * Scp5kNineTailedFoxAmmo decides whether this is a special hit. If it is, the original damage
 * logic is skipped and one damage call is made on the hit part, with a special damage source when
 * the living core should bypass resistance.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.network.PhysicalAimState;
import com.minefen.scp5ktacz.network.PhysicalAimStateManager;
import com.minefen.scp5ktacz.util.Scp5kDamageSources;
import com.minefen.scp5ktacz.util.Scp5kNineTailedFoxAmmo;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.tuple.Pair;
import org.joml.Vector2d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class EntityKineticBulletMixin {
    @Shadow
    private Vec3 startPos;

    /**
     * With require = 0, a missing target does not stop loading; the injection is skipped and
     * startPos is whatever the original shoot left.
     */
    @Inject(method = "shoot(DDFLorg/joml/Vector2d;)V", at = @At("TAIL"), require = 0)
    private void minefen$physicalOrigin(double pitch, double yaw, float velocity, Vector2d spread,
            CallbackInfo ci) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        if (!(bullet.m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        PhysicalAimState state = PhysicalAimStateManager.getFresh(player);
        if (state == null || !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED) || !state.originActive()
                || !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_MUZZLE_ORIGIN)) {
            return;
        }
        // Because this runs at TAIL, startPos takes the m_20182_() value as it stands after shoot
        // has finished.
        startPos = bullet.m_20182_();
    }

    @Inject(method = "tacAttackEntity", at = @At("HEAD"), cancellable = true, require = 0)
    private void minefen$mtf9wSinglePiercingHit(EntityKineticBullet.MaybeMultipartEntity target,
            float modifiedDamage, Pair<DamageSource, DamageSource> damageSourcePair,
            CallbackInfo ci) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        if (!Scp5kNineTailedFoxAmmo.isSpecialHit(bullet.m_19749_(), target.core(), bullet.getAmmoId())) {
            return;
        }

        // The pair's right-hand source is the default, and it is replaced only for living cores
        // that bypass resistance.
        DamageSource damageSource = damageSourcePair.getRight();
        if (target.core() instanceof LivingEntity living
                && Scp5kNineTailedFoxAmmo.shouldBypassResistance(living)) {
            // When the hit part's type carries the PRETEND_MELEE_DAMAGE_ON tag, the shooter is the
            // direct entity; otherwise the bullet is.
            Entity directEntity = target.hitPart().m_6095_().m_204039_(EntityKineticBullet.PRETEND_MELEE_DAMAGE_ON)
                    ? bullet.m_19749_()
                    : bullet;
            damageSource = Scp5kDamageSources.mtf9wSpecial(bullet.m_9236_().m_9598_(), directEntity,
                    bullet.m_19749_());
        }

        // Clear the core's invulnerability frames so this single hit is always applied.
        target.core().f_19802_ = 0;
        // Damage goes to the hit part with the already modified amount. Cancelling afterwards
        // keeps the original method from applying a second hit.
        target.hitPart().m_6469_(damageSource, modifiedDamage);
        ci.cancel();
    }
}

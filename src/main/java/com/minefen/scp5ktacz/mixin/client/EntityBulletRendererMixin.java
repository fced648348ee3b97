/*
 * Redirects TACZ's tracer rendering call that fetches a bullet's first-person render offset. It
 * replaces the result with a zero vector for local physical-aim shots when physical ballistics,
 * true trajectory and its muzzle origin are all enabled and the latest physical origin is active.
 * In every other case the bullet's own offset is returned unchanged.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kClientEvents;
import com.minefen.scp5ktacz.client.Scp5kWeaponMotion;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.client.renderer.entity.EntityBulletRenderer;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.client.player.LocalPlayer;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Drops TACZ's first-person tracer render offset for local physical-aim shots while the
 * true-trajectory muzzle origin is active.
 */
@Mixin(value = EntityBulletRenderer.class, remap = false)
public abstract class EntityBulletRendererMixin {
    @Redirect(
            method = "lambda$renderTracerAmmo$1",
            at = @At(value = "INVOKE",
                    target = "Lcom/tacz/guns/entity/EntityKineticBullet;getFirstPersonRenderOffset()Lorg/joml/Vector3f;"),
            require = 0
    )
    private Vector3f minefen$skipLegacyMuzzleOffset(EntityKineticBullet entity) {
        // Every condition must hold at once. The three synced switches come from server-synced
        // config, so their values follow the server's settings rather than a local choice.
        if (entity.m_19749_() instanceof LocalPlayer
                && Scp5kWeaponMotion.isPhysicalAimActive()
                && SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_BALLISTICS_ENABLED)
                && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED)
                && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_MUZZLE_ORIGIN)
                && Scp5kClientEvents.isLatestPhysicalOriginActive()) {
            // A fresh zero vector leaves the tracer at its actual position, which already starts
            // at the muzzle origin in this mode.
            return new Vector3f();
        }
        return entity.getFirstPersonRenderOffset();
    }
}

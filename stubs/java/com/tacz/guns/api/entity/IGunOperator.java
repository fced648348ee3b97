// Stand-in for TACZ 1.1.x com.tacz.guns.api.entity.IGunOperator: the gun actions and synced state of a living entity.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.ShooterOperator;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return ShooterOperator.of(entity);
    }

    ReloadState getSynReloadState();

    float getSynAimingProgress();

    void aim(boolean isAim);

    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw, long timestamp, float chargeProgress);

    @Nullable
    AttachmentCacheProperty getCacheProperty();

    void updateCacheProperty(AttachmentCacheProperty cacheProperty);
}

// Stand-in for TACZ 1.1.x com.tacz.guns.entity.shooter.LivingEntityAim: aim request, aiming progress and sprint time.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.modifier.custom.AdsModifier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityAim {
    private final LivingEntity shooter;
    private final ShooterDataHolder data;

    public LivingEntityAim(LivingEntity shooter, ShooterDataHolder data) {
        this.shooter = shooter;
        this.data = data;
    }

    public void aim(boolean isAim) {
        data.isAiming = isAim;
    }

    public void tickAimingProgress() {
        long now = System.currentTimeMillis();
        ItemStack gun = data.currentGunItem == null ? ItemStack.f_41583_ : data.currentGunItem.get();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            data.aimingProgress = 0;
            data.aimingTimestamp = now;
            return;
        }
        TimelessAPI.getCommonGunIndex(iGun.getGunId(gun)).ifPresentOrElse(index -> {
            float aimTime = data.cacheProperty != null ? data.cacheProperty.<Float>getCache(AdsModifier.ID) : index.getGunData().getAimTime();
            float alpha = (now - data.aimingTimestamp + 1) / (Math.max(aimTime, 0.001f) * 1000);
            data.aimingProgress = data.isAiming ? Math.min(1, data.aimingProgress + alpha) : Math.max(0, data.aimingProgress - alpha);
        }, () -> data.aimingProgress = 0);
        data.aimingTimestamp = now;
    }

    public void tickSprint() {
        long now = System.currentTimeMillis();
        ReloadState reloadState = IGunOperator.fromLivingEntity(shooter).getSynReloadState();
        if (data.isAiming || reloadState.getStateType().isReloading() && !reloadState.getStateType().isReloadFinishing()) {
            shooter.m_6858_(false);
        }
        if (data.sprintTimestamp == -1) data.sprintTimestamp = now;
        if (data.currentGunItem == null) return;
        ItemStack gun = data.currentGunItem.get();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        TimelessAPI.getCommonGunIndex(iGun.getGunId(gun)).ifPresentOrElse(index -> {
            float limit = index.getGunData().getSprintTime();
            float delta = (now - data.sprintTimestamp) / 1000f;
            data.sprintTimeS = shooter.m_20142_() ? Math.min(limit, data.sprintTimeS + delta) : Math.max(0, data.sprintTimeS - delta);
        }, () -> data.sprintTimeS = 0);
        data.sprintTimestamp = now;
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.entity.shooter.LivingEntitySpeedModifier: the movement speed modifier of the
// held gun (base, aiming, reloading) on the shooter's movement speed attribute.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.pojo.data.gun.MoveSpeed;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public class LivingEntitySpeedModifier {
    public static final UUID SPEED_UUID = UUID.fromString("5A4B8C3E-0F1D-4A6B-9C2E-7D8F1A2B3C4D");
    private final LivingEntity shooter;
    private final ShooterDataHolder dataHolder;

    public LivingEntitySpeedModifier(LivingEntity shooter, ShooterDataHolder dataHolder) {
        this.shooter = shooter;
        this.dataHolder = dataHolder;
    }

    public void updateSpeedModifier() {
        AttributeInstance attribute = shooter.m_21051_(Attributes.f_22279_);
        ItemStack gun = shooter.m_21205_();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (attribute != null) {
            attribute.m_22120_(SPEED_UUID);
            if (iGun != null) {
                TimelessAPI.getCommonGunIndex(iGun.getGunId(gun)).ifPresent(index -> attribute.m_22118_(new AttributeModifier(SPEED_UUID,
                        "tacz gun speed modifier", getTargetSpeed(index.getGunData().getMoveSpeed()), AttributeModifier.Operation.MULTIPLY_TOTAL)));
            }
        }
    }

    private double getTargetSpeed(MoveSpeed speed) {
        double target = speed.getBaseMultiplier();
        if (dataHolder.reloadStateType.isReloading()) target += speed.getReloadMultiplier();
        else if (dataHolder.isAiming) target += speed.getAimMultiplier() * dataHolder.aimingProgress;
        return target;
    }
}

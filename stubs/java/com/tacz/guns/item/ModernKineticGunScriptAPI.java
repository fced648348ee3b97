// Stand-in for TACZ 1.1.x com.tacz.guns.item.ModernKineticGunScriptAPI: one shot of a kinetic gun on the server;
// lambda$shootOnce$2 is TACZ's per-shot body (fire event, ammo, one bullet entity per projectile).
package com.tacz.guns.item;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import it.unimi.dsi.fastutil.Pair;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

public class ModernKineticGunScriptAPI {
    private final LivingEntity shooter;
    private final ShooterDataHolder dataHolder;
    private final ItemStack itemStack;
    private final AbstractGunItem abstractGunItem;
    private final CommonGunIndex gunIndex;
    private final Supplier<Float> pitchSupplier;
    private final Supplier<Float> yawSupplier;

    public ModernKineticGunScriptAPI(LivingEntity shooter, ShooterDataHolder dataHolder, ItemStack itemStack,
            AbstractGunItem abstractGunItem, CommonGunIndex gunIndex, Supplier<Float> pitchSupplier, Supplier<Float> yawSupplier) {
        this.shooter = shooter;
        this.dataHolder = dataHolder;
        this.itemStack = itemStack;
        this.abstractGunItem = abstractGunItem;
        this.gunIndex = gunIndex;
        this.pitchSupplier = pitchSupplier;
        this.yawSupplier = yawSupplier;
    }

    public boolean shootOnce(boolean consumeAmmo) {
        GunData gunData = gunIndex.getGunData();
        BulletData bulletData = gunData.getBulletData();
        // Pack speed is in blocks per second; the entity moves per tick.
        float processedSpeed = Math.max(bulletData.getSpeed(), 0) / 20f;
        String state = dataHolder.isAiming ? "aim" : shooter.m_6047_() ? "sneak"
                : shooter.m_20184_().m_165925_() > 1.0E-4 ? "move" : "stand";
        float inaccuracy = gunData.getInaccuracy(state);
        AttachmentCacheProperty cache = dataHolder.cacheProperty;
        Pair<Integer, Boolean> silence = cache == null ? null : cache.getCache(SilenceModifier.ID);
        int soundDistance = silence == null ? AttachmentCacheProperty.BASE_SOUND_DISTANCE : silence.left();
        boolean useSilenceSound = silence != null && silence.right();
        return lambda$shootOnce$2(consumeAmmo, gunData, Math.max(bulletData.getBulletAmount(), 1), bulletData,
                IGunOperator.fromLivingEntity(shooter), 1f, processedSpeed, inaccuracy, soundDistance, useSilenceSound);
    }

    private Boolean lambda$shootOnce$2(boolean consumeAmmo, GunData gunData, int bulletAmount, BulletData bulletData,
            IGunOperator gunOperator, float shotDamageMultiplier, float processedSpeed, float inaccuracy, int soundDistance,
            boolean useSilenceSound) {
        if (MinecraftForge.EVENT_BUS.post(new GunFireEvent(shooter, itemStack, LogicalSide.SERVER))) return false;
        if (consumeAmmo) abstractGunItem.setCurrentAmmoCount(itemStack, abstractGunItem.getCurrentAmmoCount(itemStack) - 1);
        float pitch = pitchSupplier.get();
        float yaw = yawSupplier.get();
        for (int i = 0; i < bulletAmount; i++) {
            EntityKineticBullet bullet = new EntityKineticBullet(shooter.m_9236_(), shooter, gunData.getAmmoId(), bulletData,
                    shotDamageMultiplier);
            abstractGunItem.doBulletSpread(dataHolder, itemStack, shooter, bullet, i, processedSpeed, inaccuracy, pitch, yaw);
            shooter.m_9236_().m_7967_(bullet);
        }
        return true;
    }
}

// Stand-in for TACZ 1.1.x LivingEntityMixin, which makes every LivingEntity an IGunOperator: here the operator of
// an entity is kept beside it, holds its ShooterDataHolder and is ticked with the player (aim, sprint, speed).
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz")
public class ShooterOperator implements IGunOperator {
    private static final Map<LivingEntity, ShooterOperator> OPERATORS = Collections.synchronizedMap(new WeakHashMap<>());
    private final LivingEntity shooter;
    private final ShooterDataHolder data = new ShooterDataHolder();
    private final LivingEntityAim aim;
    private final LivingEntitySpeedModifier speed;
    private ItemStack lastGun = ItemStack.f_41583_;
    private ResourceLocation lastGunId;

    private ShooterOperator(LivingEntity shooter) {
        this.shooter = shooter;
        this.aim = new LivingEntityAim(shooter, data);
        this.speed = new LivingEntitySpeedModifier(shooter, data);
    }

    public static ShooterOperator of(LivingEntity entity) {
        return OPERATORS.computeIfAbsent(entity, ShooterOperator::new);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) of(event.player).tick();
    }

    public void tick() {
        ItemStack held = shooter.m_21205_();
        if (held != lastGun) {
            ResourceLocation gunId = held.m_41720_() instanceof AbstractGunItem gun ? gun.getGunId(held) : null;
            // Drawing another gun ends aiming; the same gun in a new stack only refreshes the cache.
            if (!Objects.equals(gunId, lastGunId)) data.isAiming = false;
            lastGun = held;
            lastGunId = gunId;
            data.cacheProperty = null;
            data.currentGunItem = gunId == null ? null : shooter::m_21205_;
            if (gunId != null) AttachmentPropertyManager.postChangeEvent(shooter, held);
        }
        aim.tickAimingProgress();
        aim.tickSprint();
        speed.updateSpeedModifier();
    }

    @Override
    public ReloadState getSynReloadState() {
        return new ReloadState(data.reloadStateType);
    }

    @Override
    public float getSynAimingProgress() {
        return data.aimingProgress;
    }

    @Override
    public void aim(boolean isAim) {
        aim.aim(isAim);
    }

    @Override
    public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw, long timestamp, float chargeProgress) {
        ItemStack gunItem = shooter.m_21205_();
        if (!(gunItem.m_41720_() instanceof AbstractGunItem gun)) return ShootResult.NOT_GUN;
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(gunItem)).orElse(null);
        if (index == null) return ShootResult.ID_NOT_EXIST;
        if (data.reloadStateType.isReloading()) return ShootResult.IS_RELOADING;
        // Shots are spaced by the gun's rpm, measured on the shooter's clock; 5 ms of timer jitter is allowed.
        long interval = 60_000L / Math.max(1, index.getGunData().getRoundsPerMinute());
        if (data.shootTimestamp >= 0 && timestamp - data.shootTimestamp < interval - 5) return ShootResult.COOL_DOWN;
        boolean consumeAmmo = !(shooter instanceof Player player && player.m_150110_().f_35937_);
        if (consumeAmmo && gun.getCurrentAmmoCount(gunItem) <= 0) return ShootResult.NO_AMMO;
        data.shootTimestamp = timestamp;
        return gun.shoot(data, gunItem, index, pitch, yaw, shooter, consumeAmmo) ? ShootResult.SUCCESS : ShootResult.FORGE_EVENT_CANCEL;
    }

    @Override
    @Nullable
    public AttachmentCacheProperty getCacheProperty() {
        return data.cacheProperty;
    }

    @Override
    public void updateCacheProperty(AttachmentCacheProperty cacheProperty) {
        data.cacheProperty = cacheProperty;
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.client.gameplay.LocalPlayerShoot: checks a shot on the client and runs it
// on the shoot timer: the shot message to the server and the client GunFireEvent.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ClientMessagePlayerShoot;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

public class LocalPlayerShoot {
    private final LocalPlayerDataHolder data;
    private final LocalPlayer player;

    public LocalPlayerShoot(LocalPlayerDataHolder data, LocalPlayer player) {
        this.data = data;
        this.player = player;
    }

    /**
     * TACZ also checks states that this stub skips before firing, such as whether the gun is drawn
     * or needs bolting.
     */
    public ShootResult shoot() {
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return ShootResult.NOT_GUN;
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        if (index == null) return ShootResult.ID_NOT_EXIST;
        if (IGunOperator.fromLivingEntity(player).getSynReloadState().getStateType().isReloading()) return ShootResult.IS_RELOADING;
        long interval = 60_000L / Math.max(1, index.getGunData().getRoundsPerMinute());
        long now = System.currentTimeMillis();
        if (data.clientShootTimestamp >= 0 && now - data.clientShootTimestamp < interval) return ShootResult.COOL_DOWN;
        if (!player.m_150110_().f_35937_ && gun.getCurrentAmmoCount(stack) <= 0) return ShootResult.NO_AMMO;
        data.clientShootTimestamp = now;
        doShoot(stack, interval);
        return ShootResult.SUCCESS;
    }

    /**
     * Each call fires only one round, because the task runs once and then cancels itself, whereas
     * TACZ repeats it for each round of a burst.
     */
    private void doShoot(ItemStack stack, long period) {
        AtomicReference<ScheduledFuture<?>> task = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean(false);
        ScheduledFuture<?> future = LocalPlayerDataHolder.SCHEDULED_EXECUTOR_SERVICE.scheduleAtFixedRate(() -> {
            if (done.getAndSet(true)) return;
            NetworkHandler.CHANNEL.sendToServer(new ClientMessagePlayerShoot(System.currentTimeMillis()));
            MuzzleFlashRender.onShoot();
            MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, stack, LogicalSide.CLIENT));
            ScheduledFuture<?> self = task.get();
            if (self != null) self.cancel(false);
        }, 0, Math.max(period, 1), TimeUnit.MILLISECONDS);
        task.set(future);
        if (done.get()) future.cancel(false);
    }
}

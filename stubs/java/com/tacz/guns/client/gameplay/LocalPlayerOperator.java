// Stand-in for TACZ 1.1.x LocalPlayerMixin, which makes the LocalPlayer an IClientPlayerGunOperator: here the
// operator is kept beside the local player (data holder, aim, shoot) and ticked each client tick.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.ShootResult;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class LocalPlayerOperator implements IClientPlayerGunOperator {
    private static final Map<LocalPlayer, LocalPlayerOperator> OPERATORS = new WeakHashMap<>();
    private final LocalPlayerDataHolder data = new LocalPlayerDataHolder();
    private final LocalPlayerAim aim;
    private final LocalPlayerShoot shoot;
    private final LocalPlayerReload reload;

    private LocalPlayerOperator(LocalPlayer player) {
        this.aim = new LocalPlayerAim(data, player);
        this.shoot = new LocalPlayerShoot(data, player);
        this.reload = new LocalPlayerReload(player);
    }

    public static synchronized LocalPlayerOperator of(LocalPlayer player) {
        return OPERATORS.computeIfAbsent(player, LocalPlayerOperator::new);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (event.phase == TickEvent.Phase.END && player != null) of(player).aim.tickAimingProgress();
    }

    @Override
    public ShootResult shoot() {
        return shoot.shoot();
    }

    @Override
    public void aim(boolean isAim) {
        aim.aim(isAim);
    }

    @Override
    public void reload() {
        reload.reload();
    }

    @Override
    public boolean isAim() {
        return aim.isAim();
    }

    @Override
    public float getClientAimingProgress(float partialTicks) {
        return aim.getClientAimingProgress(partialTicks);
    }
}

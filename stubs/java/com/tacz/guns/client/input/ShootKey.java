// Stand-in for TACZ 1.1.x com.tacz.guns.client.input.ShootKey: fires the held gun while the attack key is down.
package com.tacz.guns.client.input;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class ShootKey {
    @SubscribeEvent
    public static void autoShoot(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (event.phase != TickEvent.Phase.END || player == null || player.m_5833_() || minecraft.f_91080_ != null) return;
        if (minecraft.f_91066_.f_92096_.m_90857_() && IGun.mainHandHoldGun(player)) {
            IClientPlayerGunOperator.fromLocalPlayer(player).shoot();
        }
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.client.gameplay.LocalPlayerReload: the client side of a reload: its
// GunReloadEvent, posted when the held gun's magazine is not full (the server's reload is not stood in).
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

public class LocalPlayerReload {
    private final LocalPlayer player;

    public LocalPlayerReload(LocalPlayer player) {
        this.player = player;
    }

    public void reload() {
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return;
        TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).ifPresent(index -> {
            if (gun.getCurrentAmmoCount(stack) < index.getGunData().getAmmoAmount()) {
                MinecraftForge.EVENT_BUS.post(new GunReloadEvent(player, LogicalSide.CLIENT));
            }
        });
    }
}

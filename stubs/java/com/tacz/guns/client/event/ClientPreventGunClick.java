// Stand-in for TACZ 1.1.x com.tacz.guns.client.event.ClientPreventGunClick: with a gun in hand the vanilla attack and
// use clicks are cancelled (the gun's own keys act instead).
package com.tacz.guns.client.event;

import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class ClientPreventGunClick {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClickInput(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && (event.isAttack() || event.isUseItem()) && IGun.mainHandHoldGun(player)) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }
}

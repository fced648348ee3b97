// Stand-in for TACZ 1.1.x com.tacz.guns.client.gui.GunSmithTableScreen: the gun smith table screen; its recipe list
// is filtered to the held gun's ammo and attachments when the player opens it holding a gun.
package com.tacz.guns.client.gui;

import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class GunSmithTableScreen extends Screen {
    private boolean filterByMainHand;

    public GunSmithTableScreen() {
        super(Component.m_237119_());
    }

    @Override
    protected void m_7856_() {
        filterByMainHand = shouldFilterByMainHand();
    }

    public boolean isFilterByMainHand() {
        return filterByMainHand;
    }

    private boolean shouldFilterByMainHand() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && IGun.mainHandHoldGun(player);
    }
}

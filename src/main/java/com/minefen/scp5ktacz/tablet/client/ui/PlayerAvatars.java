package com.minefen.scp5ktacz.tablet.client.ui;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Player faces for the terminal pages. */
public final class PlayerAvatars {
    private PlayerAvatars() {}

    /** Draws the face and hat layer of the player's tab-list skin, or the default skin, at size x size. */
    public static void draw(GuiGraphics g, UUID player, int x, int y, int size) {
        Minecraft mc = Minecraft.m_91087_();
        PlayerInfo info = mc.m_91403_() == null || player == null ? null : mc.m_91403_().m_104949_(player);
        ResourceLocation skin = info != null ? info.m_105337_()
                : DefaultPlayerSkin.m_118627_(player == null ? new UUID(0L, 0L) : player);
        g.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }
}

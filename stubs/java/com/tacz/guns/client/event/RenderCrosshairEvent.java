// Stand-in for TACZ 1.1.x com.tacz.guns.client.event.RenderCrosshairEvent: with a gun in hand in first person the
// vanilla crosshair is replaced by the gun crosshair, hidden while aiming.
package com.tacz.guns.client.event;

import com.mojang.blaze3d.platform.Window;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class RenderCrosshairEvent {
    /**
     * The crosshair texture is fixed in this stub, whereas TACZ picks it from its client render
     * config.
     */
    private static final ResourceLocation CROSSHAIR = new ResourceLocation("tacz", "textures/crosshair/normal/dot_1.png");

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id()) || player == null || !IGun.mainHandHoldGun(player)) return;
        event.setCanceled(true);
        if (minecraft.f_91066_.m_92176_().m_90612_()
                && IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(minecraft.m_91296_()) < 0.9f) {
            renderCrosshair(event.getGuiGraphics(), minecraft.m_91268_());
        }
    }

    private static void renderCrosshair(GuiGraphics graphics, Window window) {
        int x = (window.m_85445_() - 16) / 2;
        int y = (window.m_85446_() - 16) / 2;
        graphics.m_280163_(CROSSHAIR, x, y, 0, 0, 16, 16, 16, 16);
    }
}

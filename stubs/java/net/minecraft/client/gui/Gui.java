// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Gui (SRG names): the in-game HUD's action-bar message and its remaining time.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Gui {
    public Component f_92990_;
    private int f_92991_;

    public void m_93063_(Component message, boolean animateColor) {
        f_92990_ = message;
        f_92991_ = 60;
    }

    public void m_93055_(Component displayName) {
        m_93063_(Component.m_237110_("record.nowPlaying", displayName), true);
    }

    // The vanilla HUD is not drawn; Forge's ForgeGui posts its events here.
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics))) return;
        // each layer between its Pre (cancel skips it) and Post
        for (VanillaGuiOverlay layer : VanillaGuiOverlay.values()) {
            NamedGuiOverlay overlay = new NamedGuiOverlay(layer.id(), (gui, g, partial, width, height) -> {});
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, overlay))) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, overlay));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
    }

    public void m_93066_() {
        if (f_92991_ > 0 && --f_92991_ == 0) f_92990_ = null;
    }
}

// Stand-in for Forge 47 net.minecraftforge.client.gui.overlay.ForgeGui: the in-game HUD, drawn layer by layer.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui extends Gui {
    @Override
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics))) return;
        // each layer between its Pre (cancel skips it) and Post
        for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, overlay))) {
                overlay.overlay().render(this, graphics, partialTick, graphics.m_280182_(), graphics.m_280206_());
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, overlay));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
    }
}

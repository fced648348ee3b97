// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Gui (SRG names): the in-game HUD's action-bar message and its remaining time.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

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

    // The vanilla HUD draws nothing here; Forge's ForgeGui draws it layer by layer.
    public void m_280421_(GuiGraphics graphics, float partialTick) {
    }

    public void m_93066_() {
        if (f_92991_ > 0 && --f_92991_ == 0) f_92990_ = null;
    }
}

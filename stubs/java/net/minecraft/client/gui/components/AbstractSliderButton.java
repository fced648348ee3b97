// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.AbstractSliderButton (SRG names): a 0..1 value set by clicking or dragging along the widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws nothing and ignores arrow keys, unlike the real slider. The mouse-to-value mapping and the
 * update order match the real one.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void m_5716_(double x, double y) {
        m_93585_(x);
    }

    @Override
    protected void m_7212_(double x, double y, double dx, double dy) {
        m_93585_(x);
    }

    private void m_93585_(double mouseX) {
        double value = Math.max(0.0, Math.min(1.0, (mouseX - (m_252754_() + 4)) / (f_93618_ - 8)));
        if (value != f_93577_) {
            f_93577_ = value;
            m_5697_();
        }
        m_5695_();
    }
}

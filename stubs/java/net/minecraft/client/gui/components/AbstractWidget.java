// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.AbstractWidget (SRG names): a rectangle that takes clicks and drags while visible.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Keeps only bounds and state. The message, tooltip, narration and click sound of the real widget
 * are absent.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    private int f_93620_;
    private int f_93621_;
    protected boolean f_93622_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private boolean f_93616_;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        f_93620_ = x;
        f_93621_ = y;
        f_93618_ = width;
        f_93619_ = height;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = m_5953_(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public void m_5716_(double x, double y) {
    }

    public void m_7691_(double x, double y) {
    }

    protected void m_7212_(double x, double y, double dx, double dy) {
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Plays no click sound on a valid press, whereas the real widget plays the UI button sound
        // before calling onClick.
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(x, y)) return false;
        m_5716_(x, y);
        return true;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        if (button != 0) return false;
        m_7691_(x, y);
        return true;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        if (button != 0) return false;
        m_7212_(x, y, dx, dy);
        return true;
    }

    @Override
    public boolean m_5953_(double x, double y) {
        return f_93623_ && f_93624_ && x >= f_93620_ && y >= f_93621_ && x < f_93620_ + f_93618_ && y < f_93621_ + f_93619_;
    }

    public int m_252754_() {
        return f_93620_;
    }

    public int m_252907_() {
        return f_93621_;
    }

    public void m_253211_(int y) {
        f_93621_ = y;
    }

    public int m_93694_() {
        return f_93619_;
    }

    /**
     * The message is discarded, whereas the real widget stores it for display and narration.
     */
    public void m_93666_(Component message) {
    }

    public boolean m_198029_() {
        return f_93622_ || f_93616_;
    }

    @Override
    public void m_93692_(boolean focused) {
        f_93616_ = focused;
    }

    public boolean m_93696_() {
        return f_93616_;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.Screen (SRG names): a full-window GUI with widgets, focus and event dispatch to them.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    private final List<GuiEventListener> f_96540_ = new ArrayList<>();
    private final List<Renderable> f_169369_ = new ArrayList<>();
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private GuiEventListener f_94675_;
    private boolean f_94676_;

    /**
     * The title is dropped here, while Minecraft's Screen keeps it for getTitle.
     */
    protected Screen(Component title) {
    }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        f_96540_.clear();
        f_169369_.clear();
        f_94675_ = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected void m_169413_() {
        f_96540_.clear();
        f_169369_.clear();
        f_94675_ = null;
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        f_169369_.add(widget);
        f_96540_.add(widget);
        return widget;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : f_169369_) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_86600_() {
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public void m_7861_() {
    }

    public static boolean m_96637_() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return InputConstants.m_84830_(window, 341) || InputConstants.m_84830_(window, 345);
    }

    public static boolean m_96638_() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return InputConstants.m_84830_(window, 340) || InputConstants.m_84830_(window, 344);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : f_96540_) {
            if (child.m_6375_(x, y, button)) {
                if (f_94675_ != null && f_94675_ != child) f_94675_.m_93692_(false);
                f_94675_ = child;
                child.m_93692_(true);
                if (button == 0) f_94676_ = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        f_94676_ = false;
        for (GuiEventListener child : f_96540_) {
            if (child.m_5953_(x, y) && child.m_6348_(x, y, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return f_94675_ != null && f_94676_ && button == 0 && f_94675_.m_7979_(x, y, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        for (GuiEventListener child : f_96540_) {
            if (child.m_5953_(x, y) && child.m_6050_(x, y, delta)) return true;
        }
        return false;
    }

    /**
     * Escape closes the screen without asking m_7043_, which Minecraft's Screen checks first, and
     * Tab or arrow keys do not move focus.
     */
    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256) {
            m_7379_();
            return true;
        }
        return f_94675_ != null && f_94675_.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        return f_94675_ != null && f_94675_.m_5534_(character, modifiers);
    }

    @Override
    public void m_93692_(boolean focused) {
    }
}

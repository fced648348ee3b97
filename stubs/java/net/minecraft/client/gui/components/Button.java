// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.Button (SRG names): a widget that runs its action when clicked, and its builder.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The narration argument is dropped and nothing is rendered, while the real button draws its
 * sprite and label and narrates. The builder here sets only bounds, without the real tooltip
 * option.
 */
public class Button extends AbstractWidget {
    public static final CreateNarration f_252438_ = Supplier::get;
    protected final OnPress f_93717_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        f_93717_ = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void m_5691_() {
        f_93717_.m_93750_(this);
    }

    @Override
    public void m_5716_(double x, double y) {
        m_5691_();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public interface OnPress {
        void m_93750_(Button button);
    }

    public interface CreateNarration {
        MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration);
    }

    public static class Builder {
        private final Component f_252886_;
        private final OnPress f_252911_;
        private int f_252987_;
        private int f_252999_;
        private int f_253006_ = 150;
        private int f_252983_ = 20;

        public Builder(Component message, OnPress onPress) {
            f_252886_ = message;
            f_252911_ = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            f_252987_ = x;
            f_252999_ = y;
            f_253006_ = width;
            f_252983_ = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(f_252987_, f_252999_, f_253006_, f_252983_, f_252886_, f_252911_, f_252438_);
        }
    }
}

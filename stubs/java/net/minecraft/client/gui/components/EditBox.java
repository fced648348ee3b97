// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.EditBox (SRG names): a one-line text field with a cursor, length limit and change listener.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String f_94093_ = "";
    private int f_94094_ = 32;
    private int f_94102_;
    private Consumer<String> f_94089_;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * Empty here; Minecraft's tick advances the cursor blink.
     */
    public void m_94120_() {
    }

    public void m_94151_(Consumer<String> responder) {
        f_94089_ = responder;
    }

    public void m_94144_(String value) {
        f_94093_ = value.length() > f_94094_ ? value.substring(0, f_94094_) : value;
        f_94102_ = f_94093_.length();
        m_94174_();
    }

    public String m_94155_() {
        return f_94093_;
    }

    public void m_94199_(int length) {
        f_94094_ = length;
        if (f_94093_.length() > length) m_94144_(f_94093_);
    }

    public void m_94182_(boolean bordered) {
    }

    public void m_94202_(int color) {
    }

    private void m_94174_() {
        if (f_94089_ != null) f_94089_.accept(f_94093_);
    }

    public void m_94164_(String text) {
        int room = f_94094_ - f_94093_.length();
        if (room <= 0) return;
        String insert = text.length() > room ? text.substring(0, room) : text;
        f_94093_ = f_94093_.substring(0, f_94102_) + insert + f_94093_.substring(f_94102_);
        f_94102_ += insert.length();
        m_94174_();
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!f_93624_ || !m_93696_() || character < ' ' || character == 127 || character == '\u00a7') return false;
        m_94164_(String.valueOf(character));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (!f_93624_ || !m_93696_()) return false;
        switch (key) {
            case 259 -> {
                if (f_94102_ > 0) {
                    f_94093_ = f_94093_.substring(0, f_94102_ - 1) + f_94093_.substring(f_94102_--);
                    m_94174_();
                }
            }
            case 261 -> {
                if (f_94102_ < f_94093_.length()) {
                    f_94093_ = f_94093_.substring(0, f_94102_) + f_94093_.substring(f_94102_ + 1);
                    m_94174_();
                }
            }
            case 262 -> f_94102_ = Math.min(f_94093_.length(), f_94102_ + 1);
            case 263 -> f_94102_ = Math.max(0, f_94102_ - 1);
            case 268 -> f_94102_ = 0;
            case 269 -> f_94102_ = f_94093_.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws nothing, while Minecraft's box draws its border, text and cursor.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Font (SRG names): text metrics of the default font (6 px per glyph, 4 per space, 9 px lines) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every glyph advances 6 px and a space 4, whatever the style. The real font takes each glyph's
 * width from its glyph data, and bold adds width. Wrapping here works on the plain string and
 * drops styles.
 */
public class Font {
    public final int f_92710_ = 9;

    private static int advance(int codePoint) {
        return codePoint == ' ' ? 4 : 6;
    }

    public int m_92895_(String text) {
        return text.codePoints().map(Font::advance).sum();
    }

    public int m_92724_(FormattedCharSequence text) {
        int[] width = {0};
        text.m_13731_((index, style, codePoint) -> {
            width[0] += advance(codePoint);
            return true;
        });
        return width[0];
    }

    public String m_92834_(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            width += advance(text.codePointAt(i));
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    // greedy wrap at spaces; a word wider than the line is cut
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String line = m_92834_(rest, maxWidth);
                if (line.length() < rest.length()) {
                    int space = line.lastIndexOf(' ');
                    if (space > 0) line = line.substring(0, space);
                    else if (line.isEmpty()) line = rest.substring(0, rest.offsetByCodePoints(0, 1));
                }
                lines.add(FormattedCharSequence.m_13714_(line, Style.f_131099_));
                rest = rest.substring(line.length()).stripLeading();
            } while (!rest.isEmpty());
        }
        return lines;
    }
}

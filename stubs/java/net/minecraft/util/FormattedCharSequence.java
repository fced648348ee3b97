// Stand-in for Minecraft 1.20.1 net.minecraft.util.FormattedCharSequence (SRG names): a line of styled text, read code point
// by code point.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    boolean m_13731_(FormattedCharSink sink);

    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            // Unlike vanilla, a lone surrogate passes through as is, not as U+FFFD.
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)))
                if (!sink.m_6411_(i, style, text.codePointAt(i))) return false;
            return true;
        };
    }
}

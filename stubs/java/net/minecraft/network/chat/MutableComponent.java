// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.MutableComponent (SRG names): text with formats and appended
// siblings. Without a loaded language a translatable shows its key, as vanilla does for a missing translation.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent m_130940_(ChatFormatting format) { formats.add(format); return this; }
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : key);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}") + formats + siblings;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.ChatFormatting: the text colour the mod uses, with its section-sign code.
package net.minecraft;

public enum ChatFormatting {
    GRAY('7');

    private final String text;

    ChatFormatting(char code) { this.text = "\u00a7" + code; }

    @Override public String toString() { return text; }
}

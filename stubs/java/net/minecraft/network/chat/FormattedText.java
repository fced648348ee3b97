// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.FormattedText: text whose plain string can be read.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}

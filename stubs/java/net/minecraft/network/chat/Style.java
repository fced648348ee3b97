// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Style (SRG names): text style (the empty one is all that is read).
package net.minecraft.network.chat;

public final class Style {
    public static final Style f_131099_ = new Style();

    private Style() {}
}

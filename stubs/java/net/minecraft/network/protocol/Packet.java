// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.Packet (SRG names): a game packet; handle applies it to the
// receiving side's listener (packets travel in process as objects).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void m_5797_(T listener);
}

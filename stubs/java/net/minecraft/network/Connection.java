// Stand-in for Minecraft 1.20.1 net.minecraft.network.Connection (SRG names): in-process connection; sending hands the
// packet to the receiver the host gave it (the other side's main thread, or a list for test players).
package net.minecraft.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;

public class Connection {
    private final Consumer<Packet<?>> receiver;

    public Connection(Consumer<Packet<?>> receiver) { this.receiver = receiver; }

    public void m_129512_(Packet<?> packet) { receiver.accept(packet); }
}

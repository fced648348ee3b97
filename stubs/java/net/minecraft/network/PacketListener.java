// Stand-in for Minecraft 1.20.1 net.minecraft.network.PacketListener: one end of a connection that handles packets.
package net.minecraft.network;

public interface PacketListener {
}

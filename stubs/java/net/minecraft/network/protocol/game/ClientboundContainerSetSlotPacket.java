// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket (SRG names): one
// changed slot of the player's inventory menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int slot, ItemStack stack) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_5735_(this); }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundMovePlayerPacket (SRG names): the client
// player's position, rotation and ground state each tick; sprint and sneak ride along (vanilla sends those apart).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ServerboundMovePlayerPacket(Vec3 pos, float yRot, float xRot, boolean onGround, boolean sprinting, boolean shiftKeyDown)
        implements Packet<ServerGamePacketListener> {
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.m_7185_(this); }
}

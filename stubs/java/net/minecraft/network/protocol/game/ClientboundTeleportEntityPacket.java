// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket (SRG names): where a
// tracked entity is now; it also carries the motion (vanilla's separate motion packet folded in).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final Vec3 pos, motion;
    public final float yRot, xRot;
    public final boolean onGround;

    public ClientboundTeleportEntityPacket(Entity entity) {
        id = entity.m_19879_();
        pos = entity.m_20182_();
        motion = entity.m_20184_();
        yRot = entity.m_146908_();
        xRot = entity.m_146909_();
        onGround = entity.m_20096_();
    }

    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_6435_(this); }
}

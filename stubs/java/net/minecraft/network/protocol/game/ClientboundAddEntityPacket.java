// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundAddEntityPacket (SRG names): spawn of an
// entity on clients (id, uuid, type, position, rotation, motion, and a type-specific data int such as a projectile's owner).
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    private final float xRot, yRot;
    private final Vec3 motion;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity) {
        this(entity, 0);
    }

    /**
     * Rotation and motion keep full precision here. Vanilla packs each angle into a byte in steps
     * of 360/256 degrees, clamps motion to ±3.9 per axis and stores it in 1/8000ths.
     */
    public ClientboundAddEntityPacket(Entity entity, int data) {
        this.data = data;
        id = entity.m_19879_(); uuid = entity.m_20148_(); type = entity.m_6095_();
        x = entity.m_20185_(); y = entity.m_20186_(); z = entity.m_20189_();
        xRot = entity.m_146909_(); yRot = entity.m_146908_();
        motion = entity.m_20184_();
    }

    public int m_131496_() { return id; }
    public UUID m_131499_() { return uuid; }
    public EntityType<?> m_131508_() { return type; }
    public double m_131500_() { return x; }
    public double m_131501_() { return y; }
    public double m_131502_() { return z; }
    public float m_237880_() { return xRot; }
    public float m_237881_() { return yRot; }
    public double m_131503_() { return motion.f_82479_; }
    public double m_131504_() { return motion.f_82480_; }
    public double m_131505_() { return motion.f_82481_; }
    public int m_131509_() { return data; }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_5620_(this); }
}

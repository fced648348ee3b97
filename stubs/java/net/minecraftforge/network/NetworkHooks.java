// Stand-in for Forge 47 net.minecraftforge.network.NetworkHooks: the packet that spawns an entity on clients.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

public class NetworkHooks {
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // the owner travels with a projectile, as the spawn data of Forge's spawn message carries it
        return new ClientboundAddEntityPacket(entity, entity instanceof Projectile p && p.m_19749_() != null ? p.m_19749_().m_19879_() : 0);
    }
}

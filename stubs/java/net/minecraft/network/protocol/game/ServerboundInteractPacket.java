// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundInteractPacket (SRG names): the player
// attacks or uses (with a hand) the entity it looks at.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

public class ServerboundInteractPacket implements Packet<ServerGamePacketListener> {
    private final int entityId;
    // null for an attack
    public final InteractionHand hand;
    private final boolean usingSecondaryAction;

    /**
     * Keeps a bare hand instead of Minecraft's action object, and has no interact-at form with a
     * hit location.
     */
    private ServerboundInteractPacket(Entity entity, boolean usingSecondaryAction, InteractionHand hand) {
        this.entityId = entity.m_19879_();
        this.usingSecondaryAction = usingSecondaryAction;
        this.hand = hand;
    }

    public static ServerboundInteractPacket m_179605_(Entity entity, boolean usingSecondaryAction) {
        return new ServerboundInteractPacket(entity, usingSecondaryAction, null);
    }

    public static ServerboundInteractPacket m_179608_(Entity entity, boolean usingSecondaryAction, InteractionHand hand) {
        return new ServerboundInteractPacket(entity, usingSecondaryAction, hand);
    }

    public Entity m_179603_(ServerLevel level) { return level.m_6815_(entityId); }
    public boolean m_134061_() { return usingSecondaryAction; }
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.m_6946_(this); }
}

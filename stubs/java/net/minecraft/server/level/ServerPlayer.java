// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayer (SRG names): the server's player with its
// connection, server, game mode and messages sent to its client.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    private GameType gameMode = GameType.SURVIVAL;
    private float f_8920_ = -1.0E8F;
    private float lastSentAbsorption = -1.0E8F;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
        this.f_8924_ = server;
        f_36095_.m_150399_((menu, slot, stack) -> {
            if (f_8906_ != null) f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(slot, stack));
        });
    }

    // the inventory changes of this tick go to the client
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36095_.m_38946_();
        // a changed health goes to the player's own client
        if (m_21223_() != f_8920_ && f_8906_ != null) f_8906_.m_9829_(new ClientboundSetHealthPacket(f_8920_ = m_21223_()));
        // and so does a changed absorption, with the player's synched data
        if (m_6103_() != lastSentAbsorption && f_8906_ != null) {
            lastSentAbsorption = m_6103_();
            f_8906_.m_9829_(new ClientboundSetEntityDataPacket(m_19879_(), f_19804_.m_135378_()));
        }
    }

    // Forge: the stack goes through ForgeHooks.onPlayerTossEvent, the ItemTossEvent of Player.m_36176_
    public boolean m_182294_(boolean all) {
        return m_36176_(m_150109_().m_182403_(all), true) != null;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public boolean m_143403_(GameType gameMode) {
        if (this.gameMode == gameMode) return false;
        this.gameMode = gameMode;
        m_150110_().f_35937_ = gameMode == GameType.CREATIVE;
        if (gameMode != GameType.CREATIVE && gameMode != GameType.SPECTATOR) m_150110_().f_35935_ = false;
        return true;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        f_8906_.m_9829_(new ClientboundSystemChatPacket(message, actionBar));
    }
}

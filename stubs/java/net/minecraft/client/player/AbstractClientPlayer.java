// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.AbstractClientPlayer (SRG names): a player in the client level, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Puts the player at the origin with angle 0, not at the level's shared spawn, and its FOV
 * modifier leaves out the bow-draw and spyglass changes the game applies.
 */
public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
    }

    public ResourceLocation m_108560_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }

    // Players without skin textures use the default skin's model, as in the game.
    public String m_108564_() {
        return DefaultPlayerSkin.m_118629_(m_20148_());
    }

    protected PlayerInfo m_108558_() {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        return connection == null ? null : connection.m_104949_(m_20148_());
    }

    // The FOV modifier from flying and movement speed, then Forge's ComputeFovModifierEvent.
    public float m_108565_() {
        float modifier = m_150110_().f_35935_ ? 1.1F : 1.0F;
        modifier *= ((float) m_21133_(Attributes.f_22279_) / m_150110_().m_35947_() + 1.0F) / 2.0F;
        if (m_150110_().m_35947_() == 0.0F || Float.isNaN(modifier) || Float.isInfinite(modifier)) modifier = 1.0F;
        ComputeFovModifierEvent event = new ComputeFovModifierEvent(this, modifier);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewFovModifier();
    }

    @Override
    public boolean m_5833_() {
        PlayerInfo info = m_108558_();
        return info != null && info.m_105325_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        PlayerInfo info = m_108558_();
        return info != null && info.m_105325_() == GameType.CREATIVE;
    }
}

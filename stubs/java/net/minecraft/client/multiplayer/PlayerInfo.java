// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.PlayerInfo (SRG names): a tab-list entry: profile, game mode, latency.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

/**
 * Game mode stays survival and latency zero, while the game updates both from server packets.
 */
public class PlayerInfo {
    private final GameProfile f_105297_;
    private final GameType f_105299_ = GameType.SURVIVAL;
    private int f_105300_;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        f_105297_ = profile;
    }

    public GameProfile m_105312_() {
        return f_105297_;
    }

    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(f_105297_.getId());
    }

    public GameType m_105325_() {
        return f_105299_;
    }

    public int m_105330_() {
        return f_105300_;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.RemotePlayer (SRG names): another player as the client sees
// it; it moves only where the server puts it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_8107_() {
    }
}

/*
 * Sends each player who logs in on the server the current synced config snapshot, so client values
 * match the server from the start.
 */
package com.minefen.scp5ktacz.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class ServerConfigSyncEvents {
    private ServerConfigSyncEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(
        PlayerEvent.PlayerLoggedInEvent event
    ) {
        // The instanceof check skips any player that is not a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer player) {
            Scp5kNetwork.sendServerConfig(player);
        }
    }
}

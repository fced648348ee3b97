// Stand-in for Forge 47 net.minecraftforge.client.event.ClientPlayerNetworkEvent: the local player joins or leaves a world.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        /**
         * The player is dropped here, whereas Forge's event keeps it for getPlayer.
         */
        public LoggingIn(LocalPlayer player) {
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {
        }
    }
}

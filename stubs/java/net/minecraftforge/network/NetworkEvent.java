// Stand-in for Forge 47 net.minecraftforge.network.NetworkEvent: the context a received message is handled in.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player for messages to the server, else null. */
        public ServerPlayer getSender() {
            return sender;
        }

        // the loopback has no path for unhandled messages
        public void setPacketHandled(boolean handled) {
        }

        /** Messages are delivered on the receiving side's main thread, so the work runs at once (as Forge does there). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}

/*
 * Defines the terminal's SimpleChannel and its three packets: client Requests carrying an action
 * code and nonce are checked and passed to TerminalSessions on the server thread. The server
 * answers with State, sent to one player or to that player plus everyone tracking them, and with
 * MapRoster, sent only to the requester. Client-bound packets are queued onto the main thread and
 * handed to TerminalController or TerminalPlayerPositions only on the client dist. register must
 * run before any send, and both sides must agree on the message ids and the PROTOCOL string.
 */
package com.minefen.scp5ktacz.tablet.network;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalPlayerPositions;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network messages for the terminal handshake. The server sends {@link State}; clients only send
 * {@link Request}s.
 */
public final class TerminalNetwork {
    /**
     * Action codes carried by Request; Request.handle accepts only the contiguous range
     * OPEN..MAP_PLAYERS, so a new code must extend that check.
     */
    public static final byte OPEN = 0;
    public static final byte CLOSE = 1;
    public static final byte HEARTBEAT = 2;
    public static final byte MAP_PLAYERS = 3;
    /**
     * Shared cap: mapRoster truncates to it and MapRoster.decode rejects larger counts, so the two
     * stay in step only while both use this constant.
     */
    public static final int MAX_MAP_PLAYERS = 512;
    private static final String PROTOCOL = "8";
    /**
     * Client and server each accept the other only when its version string equals PROTOCOL
     * exactly.
     */
    public static final SimpleChannel CHANNEL =
            NetworkRegistry.newSimpleChannel(FoundationTabletModule.id("terminal"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private TerminalNetwork() {
    }

    public static void register() {
        // The media messages are registered first, then ids 0 to 2 here; the ids and direction
        // restrictions must match on both ends for decoding to pick the right record.
        TerminalMediaNetwork.register();
        CHANNEL.registerMessage(0, Request.class, Request::encode, Request::decode, Request::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, State.class, State::encode, State::decode, State::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, MapRoster.class, MapRoster::encode, MapRoster::decode, MapRoster::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void request(byte action, long nonce) {
        CHANNEL.sendToServer(new Request(action, nonce));
    }

    public static void toPlayer(ServerPlayer player, State state) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state);
    }

    /** Sends the positions of living, non-spectator players in the same dimension to the requesting player only. */
    public static void mapRoster(ServerPlayer player, long nonce) {
        // Keeps only players whose dimension key is the same instance as the requester's, then
        // drops those with m_5833_ true or m_6084_ false, and caps the list before mapping to ids
        // and X/Z only.
        List<MapMember> members = player.f_8924_.m_6846_().m_11314_().stream()
                .filter(online -> online.m_9236_().m_46472_() == player.m_9236_().m_46472_())
                .filter(online -> !online.m_5833_() && online.m_6084_())
                .limit(MAX_MAP_PLAYERS)
                .map(online -> new MapMember(online.m_20148_(), online.m_20185_(), online.m_20189_()))
                .toList();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new MapRoster(nonce, player.m_9236_().m_46472_().m_135782_(), members));
    }

    public static void broadcast(ServerPlayer player, State state) {
        // Unlike toPlayer, this also reaches every client tracking the player, so others see the
        // state change.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
    }

    public record Request(byte action, long nonce) {
        static void encode(Request message, FriendlyByteBuf buf) {
            buf.writeByte(message.action);
            buf.writeLong(message.nonce);
        }

        static Request decode(FriendlyByteBuf buf) {
            return new Request(buf.readByte(), buf.readLong());
        }

        static void handle(Request message, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Drops the request silently when there is no sender, the nonce is zero or
                // negative, or the action is outside OPEN..MAP_PLAYERS.
                if (player != null && message.nonce > 0 && message.action >= OPEN && message.action <= MAP_PLAYERS) {
                    TerminalSessions.request(player, message.action, message.nonce);
                }
            });
            // Marked handled immediately; the real work runs later on the main thread via
            // enqueueWork.
            context.setPacketHandled(true);
        }
    }

    public record State(UUID player, boolean open, long nonce, int selectedSlot, int reason, boolean gun) {
        static void encode(State message, FriendlyByteBuf buf) {
            buf.m_130077_(message.player);
            buf.writeBoolean(message.open);
            buf.writeLong(message.nonce);
            // Only the low 8 bits are written and decode reads them unsigned, so values round-trip
            // only within 0 to 255; 300 would arrive as 44 and -1 as 255.
            buf.writeByte(message.selectedSlot);
            buf.writeByte(message.reason);
            buf.writeBoolean(message.gun);
        }

        static State decode(FriendlyByteBuf buf) {
            return new State(buf.m_130259_(), buf.readBoolean(), buf.readLong(), buf.readUnsignedByte(),
                    buf.readUnsignedByte(), buf.readBoolean());
        }

        static void handle(State message, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // Runs the client controller only on the client dist, so server code never references
            // the client class.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TerminalController.accept(message)));
            context.setPacketHandled(true);
        }
    }

    public record MapMember(UUID id, double x, double z) {
    }

    /** Carries player ids and positions only; names are not sent. */
    public record MapRoster(long nonce, ResourceLocation dimension, List<MapMember> players) {
        static void encode(MapRoster message, FriendlyByteBuf buf) {
            buf.writeLong(message.nonce);
            buf.m_130085_(message.dimension);
            // The count written by m_130130_ is read back by m_130242_ in decode, followed by
            // exactly that many id/x/z triples in the same order.
            buf.m_130130_(message.players.size());
            for (MapMember member : message.players) {
                buf.m_130077_(member.id);
                buf.writeDouble(member.x);
                buf.writeDouble(member.z);
            }
        }

        static MapRoster decode(FriendlyByteBuf buf) {
            long nonce = buf.readLong();
            ResourceLocation dimension = buf.m_130281_();
            int count = buf.m_130242_();
            // Rejects the whole packet before allocating, so a forged count cannot size the list
            // beyond MAX_MAP_PLAYERS.
            if (count < 0 || count > MAX_MAP_PLAYERS) {
                throw new IllegalArgumentException("Oversized terminal map roster");
            }
            List<MapMember> players = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                UUID player = buf.m_130259_();
                double x = buf.readDouble();
                double z = buf.readDouble();
                // Any NaN or infinite coordinate, or one whose magnitude exceeds 60,000,000,
                // aborts decoding of the entire roster rather than skipping that entry.
                if (!Double.isFinite(x) || !Double.isFinite(z)
                        || Math.abs(x) > 60_000_000 || Math.abs(z) > 60_000_000) {
                    throw new IllegalArgumentException("Invalid terminal map coordinates");
                }
                players.add(new MapMember(player, x, z));
            }
            // The client receives an unmodifiable copy of the list.
            return new MapRoster(nonce, dimension, List.copyOf(players));
        }

        static void handle(MapRoster message, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TerminalPlayerPositions.accept(message)));
            context.setPacketHandled(true);
        }
    }
}

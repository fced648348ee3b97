// Stand-in for Forge 47 net.minecraftforge.network.simple.SimpleChannel: an in-process loopback that encodes every
// message into a FriendlyByteBuf and decodes it on the receiving side's main thread before its handler runs.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
    }

    /** A message for a player who is not the local client's player: kept, decoded, instead of being handled. */
    public record RemoteDelivery(ServerPlayer player, Object message) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();
    private final List<RemoteDelivery> remoteDeliveries = new CopyOnWriteArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        Message<M> message = new Message<>(index, type, encoder, decoder, consumer, direction);
        byId.put(index, message);
        byType.put(type, message);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Sends from the local client's player to the server; without a joined player and a server there is no connection. */
    public void sendToServer(Object message) {
        // With no client player or no server the message is dropped without notice. On the server
        // it is also dropped if no player with that UUID is found when the queued task runs,
        // whereas Forge sends it over the client's connection.
        Minecraft mc = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (mc == null || mc.f_91074_ == null || server == null) return;
        UUID id = mc.f_91074_.m_20148_();
        FriendlyByteBuf buf = encode(message);
        server.execute(() -> {
            ServerPlayer sender = server.m_6846_().m_11259_(id);
            if (sender != null) receive(buf, NetworkDirection.PLAY_TO_SERVER, sender);
        });
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        Minecraft mc = Minecraft.m_91087_();
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = encode(message);
            if (mc != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player.m_20148_())) {
                mc.m_6937_(() -> receive(buf, NetworkDirection.PLAY_TO_CLIENT, null));
            } else {
                // The message is decoded at once on the calling thread, with no direction check
                // and no handler call, unlike Forge, which sends the packet over that player's
                // connection.
                remoteDeliveries.add(new RemoteDelivery(player, find(buf.readUnsignedByte()).decoder.apply(buf)));
            }
        }
    }

    /** From the client of a player the host runs no client for: encoded there, handled on the server as that player's. */
    public void fromRemote(ServerPlayer player, Object message) {
        FriendlyByteBuf buf = encode(message);
        player.f_8924_.execute(() -> receive(buf, NetworkDirection.PLAY_TO_SERVER, player));
    }

    /** Messages sent to players other than the local one, in order. */
    public List<RemoteDelivery> remoteDeliveries() {
        return remoteDeliveries;
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(registered.id);
        registered.encoder.accept(message, buf);
        return buf;
    }

    private Message<?> find(int id) {
        Message<?> message = byId.get(id);
        if (message == null) throw new IllegalStateException("Unknown message index " + id + " on channel " + name);
        return message;
    }

    private void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        dispatch(find(buf.readUnsignedByte()), buf, direction, sender);
    }

    private <M> void dispatch(Message<M> message, FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        if (message.direction.isPresent() && message.direction.get() != direction) {
            LOGGER.error("Received invalid message {} on channel {} in direction {}", message.type.getName(), name, direction);
            return;
        }
        M decoded = message.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        message.consumer.accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** Runs the handler as main-thread work. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            // Forge's consumerMainThread also marks the packet as handled after queuing the work;
            // this stub does not.
            this.consumer = (message, context) -> context.get().enqueueWork(() -> handler.accept(message, context));
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.registerMessage(id, type, encoder, decoder, consumer, Optional.ofNullable(direction));
        }
    }
}

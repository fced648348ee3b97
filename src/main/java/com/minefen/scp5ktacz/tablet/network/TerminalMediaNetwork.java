/*
 * Declares the packets that carry terminal text messages, photo chunks, held-tablet poses and
 * streamed music between clients and the server, and routes each one to its handler. register must
 * run once to bind each record to a discriminator and a fixed direction before send, to or
 * tracking are used. Every record pairs an encode and a decode that must write and read fields in
 * the same order. Decoders check counts, lengths and ranges and throw IllegalArgumentException on
 * bad data. Handlers hand work to the main thread through the server or client helper; MusicFrame
 * alone skips that hop.
 */
package com.minefen.scp5ktacz.tablet.network;

import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.music.TerminalMusicClient;
import com.minefen.scp5ktacz.tablet.client.render.TerminalThirdPersonPose;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.minefen.scp5ktacz.tablet.core.VisualPayload;
import com.minefen.scp5ktacz.tablet.state.TerminalCommsServer;
import com.minefen.scp5ktacz.tablet.state.TerminalMusicServer;
import com.minefen.scp5ktacz.tablet.state.TerminalVisualServer;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TerminalMediaNetwork {
    /**
     * Maximum string length for message text, enforced on both write and read of Text and
     * Delivery.
     */
    public static final int TEXT_LIMIT = 512;
    /**
     * Maximum byte-array length accepted when decoding MusicChunk and MusicFrame audio payloads.
     */
    public static final int MUSIC_CHUNK = 8192;
    /**
     * Maximum length of a track name in MusicChunk and MusicFrame.
     */
    public static final int MUSIC_NAME = 96;
    /**
     * Status codes 0 to 4 carried by MusicStatus; its decoder rejects any code outside this range.
     */
    public static final int MUSIC_STATUS_ACTIVE = 0;
    public static final int MUSIC_STATUS_DISABLED = 1;
    public static final int MUSIC_STATUS_REMOTE_DISABLED = 2;
    public static final int MUSIC_STATUS_LIMIT = 3;
    public static final int MUSIC_STATUS_DEVICE_MISSING = 4;

    private TerminalMediaNetwork() {}

    /**
     * Discriminators 3 to 14 must stay unique on TerminalNetwork.CHANNEL and match on both ends,
     * since a changed number makes the peer decode the wrong record.
     */
    public static void register() {
        SimpleChannel c = TerminalNetwork.CHANNEL;
        c.registerMessage(3, Text.class, Text::encode, Text::decode, Text::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        c.registerMessage(4, Upload.class, Upload::encode, Upload::decode, Upload::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        c.registerMessage(5, Delivery.class, Delivery::encode, Delivery::decode, Delivery::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        c.registerMessage(6, Photo.class, Photo::encode, Photo::decode, Photo::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        c.registerMessage(7, Result.class, Result::encode, Result::decode, Result::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        c.registerMessage(8, Visual.class, Visual::encode, Visual::decode, Visual::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        c.registerMessage(9, Appearance.class, Appearance::encode, Appearance::decode, Appearance::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        c.registerMessage(10, MusicChunk.class, MusicChunk::encode, MusicChunk::decode, MusicChunk::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        c.registerMessage(11, MusicStop.class, MusicStop::encode, MusicStop::decode, MusicStop::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        c.registerMessage(12, MusicFrame.class, MusicFrame::encode, MusicFrame::decode, MusicFrame::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        c.registerMessage(13, MusicEnd.class, MusicEnd::encode, MusicEnd::decode, MusicEnd::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        c.registerMessage(14, MusicStatus.class, MusicStatus::encode, MusicStatus::decode, MusicStatus::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Client to server.
     */
    public static void send(Object packet) { TerminalNetwork.CHANNEL.sendToServer(packet); }
    public static void to(ServerPlayer player, Object packet) {
        TerminalNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Reaches every player tracking this player's entity and the player as well.
     */
    public static void tracking(ServerPlayer player, Object packet) {
        TerminalNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            packet
        );
    }

    /**
     * Packet is marked handled at once while the action is queued for the main thread; the sender
     * is read inside the queued task and a null sender drops the packet silently.
     */
    private static void server(Supplier<NetworkEvent.Context> source, Consumer<ServerPlayer> action) {
        NetworkEvent.Context ctx = source.get();
        ctx.enqueueWork(() -> {
            if (ctx.getSender() != null) action.accept(ctx.getSender());
        });
        ctx.setPacketHandled(true);
    }

    /**
     * The action runs only on Dist.CLIENT, so a dedicated server never loads the client classes
     * named in the lambdas.
     */
    private static void client(Supplier<NetworkEvent.Context> source, Runnable action) {
        NetworkEvent.Context ctx = source.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> action.run()));
        ctx.setPacketHandled(true);
    }

    /**
     * Client request to send a text; the request id lets the later Result or Delivery be matched
     * to it.
     */
    public record Text(UUID request, UUID recipient, String text) {
        static void encode(Text p, FriendlyByteBuf b) {
            b.m_130077_(p.request); b.m_130077_(p.recipient); b.m_130072_(p.text, TEXT_LIMIT);
        }
        static Text decode(FriendlyByteBuf b) {
            return new Text(b.m_130259_(), b.m_130259_(), b.m_130136_(TEXT_LIMIT));
        }
        static void handle(Text p, Supplier<NetworkEvent.Context> ctx) {
            server(ctx, s -> TerminalCommsServer.text(s, p));
        }
    }

    /**
     * One chunk of a photo sent from a client; a photo is split into total chunks and index says
     * which one this is.
     */
    public record Upload(UUID request, UUID recipient, int total, int index, byte[] bytes) {
        static void encode(Upload p, FriendlyByteBuf b) {
            b.m_130077_(p.request); b.m_130077_(p.recipient); b.m_130130_(p.total);
            b.m_130130_(p.index); b.m_130087_(p.bytes);
        }
        static Upload decode(FriendlyByteBuf b) {
            UUID id = b.m_130259_(), to = b.m_130259_();
            int total = b.m_130242_(), index = b.m_130242_();
            // The read caps the array at PhotoCodec.CHUNK bytes before the count, index and length
            // are checked together.
            byte[] data = b.m_130101_(PhotoCodec.CHUNK);
            if (!PhotoCodec.validChunk(total, index, data.length))
                throw new IllegalArgumentException("Invalid terminal photo chunk");
            return new Upload(id, to, total, index, data);
        }
        static void handle(Upload p, Supplier<NetworkEvent.Context> ctx) {
            server(ctx, s -> TerminalCommsServer.upload(s, p));
        }
    }

    /**
     * Server to client record of a message; names are capped at 64 characters on both sides, and
     * photo marks whether image chunks belong to it.
     */
    public record Delivery(UUID request, UUID id, UUID sender, UUID recipient, String senderName,
                           String recipientName, long time, String text, boolean photo) {
        static void encode(Delivery p, FriendlyByteBuf b) {
            b.m_130077_(p.request); b.m_130077_(p.id); b.m_130077_(p.sender); b.m_130077_(p.recipient);
            b.m_130072_(p.senderName, 64); b.m_130072_(p.recipientName, 64); b.writeLong(p.time);
            b.m_130072_(p.text, TEXT_LIMIT); b.writeBoolean(p.photo);
        }
        static Delivery decode(FriendlyByteBuf b) {
            return new Delivery(b.m_130259_(), b.m_130259_(), b.m_130259_(), b.m_130259_(),
                b.m_130136_(64), b.m_130136_(64), b.readLong(),
                b.m_130136_(TEXT_LIMIT), b.readBoolean());
        }
        static void handle(Delivery p, Supplier<NetworkEvent.Context> ctx) {
            client(ctx, () -> TerminalMessenger.receive(p));
        }
    }

    /**
     * Server to client photo chunk with the same checks as Upload, keyed by the message id instead
     * of request and recipient.
     */
    public record Photo(UUID id, int total, int index, byte[] bytes) {
        static void encode(Photo p, FriendlyByteBuf b) {
            b.m_130077_(p.id); b.m_130130_(p.total); b.m_130130_(p.index); b.m_130087_(p.bytes);
        }
        static Photo decode(FriendlyByteBuf b) {
            UUID id = b.m_130259_();
            int total = b.m_130242_(), index = b.m_130242_();
            byte[] data = b.m_130101_(PhotoCodec.CHUNK);
            if (!PhotoCodec.validChunk(total, index, data.length))
                throw new IllegalArgumentException("Invalid terminal photo chunk");
            return new Photo(id, total, index, data);
        }
        static void handle(Photo p, Supplier<NetworkEvent.Context> ctx) {
            client(ctx, () -> TerminalMessenger.photo(p));
        }
    }

    /**
     * Server reply to a request carrying a key of at most 96 characters.
     */
    public record Result(UUID request, String key) {
        static void encode(Result p, FriendlyByteBuf b) { b.m_130077_(p.request); b.m_130072_(p.key, 96); }
        static Result decode(FriendlyByteBuf b) { return new Result(b.m_130259_(), b.m_130136_(96)); }
        static void handle(Result p, Supplier<NetworkEvent.Context> ctx) {
            client(ctx, () -> TerminalMessenger.result(p));
        }
    }

    /**
     * Reads exactly VisualPayload.LENGTH floats and then checks them as a whole.
     */
    private static float[] readPose(FriendlyByteBuf b) {
        float[] v = new float[VisualPayload.LENGTH];
        for (int i = 0; i < v.length; i++) v[i] = b.readFloat();
        if (!VisualPayload.valid(v)) throw new IllegalArgumentException("Invalid terminal pose");
        return v;
    }

    /**
     * Writes every float in the array with no length prefix, so senders must pass exactly
     * VisualPayload.LENGTH values or the reader misaligns every later field.
     */
    private static void writePose(FriendlyByteBuf b, float[] values) {
        for (float value : values) b.writeFloat(value);
    }

    /**
     * Client report of its tablet draw state and pose; mode and variant go out as single bytes and
     * come back unsigned, so only the low 8 bits survive, for example 300 becomes 44.
     */
    public record Visual(long nonce, int mode, int drawMs, int stowMs, int variant, float[] poses) {
        static void encode(Visual p, FriendlyByteBuf b) {
            b.writeLong(p.nonce); b.writeByte(p.mode); b.m_130130_(p.drawMs);
            b.m_130130_(p.stowMs); b.writeByte(p.variant); writePose(b, p.poses);
        }
        /**
         * Argument order equals read order, and it matches the order encode writes.
         */
        static Visual decode(FriendlyByteBuf b) {
            return new Visual(b.readLong(), b.readUnsignedByte(), b.m_130242_(),
                b.m_130242_(), b.readUnsignedByte(), readPose(b));
        }
        static void handle(Visual p, Supplier<NetworkEvent.Context> ctx) {
            server(ctx, s -> TerminalVisualServer.accept(s, p));
        }
    }

    /**
     * Server broadcast of one player's tablet pose, with elapsedMs giving how far the draw or stow
     * has progressed when it is sent.
     */
    public record Appearance(UUID player, int mode, int elapsedMs, int drawMs,
                             int stowMs, int variant, float[] poses) {
        static void encode(Appearance p, FriendlyByteBuf b) {
            b.m_130077_(p.player); b.writeByte(p.mode); b.m_130130_(p.elapsedMs);
            b.m_130130_(p.drawMs); b.m_130130_(p.stowMs); b.writeByte(p.variant); writePose(b, p.poses);
        }
        static Appearance decode(FriendlyByteBuf b) {
            return new Appearance(b.m_130259_(), b.readUnsignedByte(), b.m_130242_(),
                b.m_130242_(), b.m_130242_(), b.readUnsignedByte(), readPose(b));
        }
        static void handle(Appearance p, Supplier<NetworkEvent.Context> ctx) {
            client(ctx, () -> TerminalThirdPersonPose.receive(p));
        }
    }

    /**
     * One slice of client audio for a device's stream, tagged with a sequence number and its
     * format.
     */
    public record MusicChunk(UUID device, UUID stream, int sequence, float sampleRate,
                             int channels, String name, float volume, byte[] bytes) {
        static void encode(MusicChunk p, FriendlyByteBuf b) {
            b.m_130077_(p.device); b.m_130077_(p.stream); b.m_130130_(p.sequence);
            b.writeFloat(p.sampleRate); b.writeByte(p.channels);
            b.m_130072_(p.name, MUSIC_NAME); b.writeFloat(p.volume); b.m_130087_(p.bytes);
        }
        static MusicChunk decode(FriendlyByteBuf b) {
            UUID device = b.m_130259_();
            UUID stream = b.m_130259_();
            int sequence = b.m_130242_();
            float rate = b.readFloat();
            int channels = b.readUnsignedByte();
            String name = b.m_130136_(MUSIC_NAME);
            float volume = b.readFloat();
            // The payload is capped at MUSIC_CHUNK bytes while it is read, before the volume
            // check.
            byte[] bytes = b.m_130101_(MUSIC_CHUNK);
            // NaN and infinities fail isFinite, and finite values outside 0 to 1, such as 1.5 or
            // -0.1, are rejected; sample rate and channels are not checked here.
            if (!Float.isFinite(volume) || volume < 0 || volume > 1) {
                throw new IllegalArgumentException("Invalid tablet music volume");
            }
            return new MusicChunk(device, stream, sequence, rate, channels, name, volume, bytes);
        }
        static void handle(MusicChunk p, Supplier<NetworkEvent.Context> ctx) {
            server(ctx, s -> TerminalMusicServer.chunk(s, p));
        }
    }

    public record MusicStop(UUID stream) {
        static void encode(MusicStop p, FriendlyByteBuf b) { b.m_130077_(p.stream); }
        static MusicStop decode(FriendlyByteBuf b) { return new MusicStop(b.m_130259_()); }
        static void handle(MusicStop p, Supplier<NetworkEvent.Context> ctx) {
            server(ctx, s -> TerminalMusicServer.stop(s, p.stream));
        }
    }

    /**
     * Server to client audio slice that adds the source player and a world position to the chunk
     * fields.
     */
    public record MusicFrame(UUID source, UUID device, UUID stream, int sequence,
                             float sampleRate, int channels, String name, float volume,
                             double x, double y, double z, byte[] bytes) {
        static void encode(MusicFrame p, FriendlyByteBuf b) {
            b.m_130077_(p.source); b.m_130077_(p.device); b.m_130077_(p.stream);
            b.m_130130_(p.sequence); b.writeFloat(p.sampleRate); b.writeByte(p.channels);
            b.m_130072_(p.name, MUSIC_NAME); b.writeFloat(p.volume);
            b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z);
            b.m_130087_(p.bytes);
        }
        static MusicFrame decode(FriendlyByteBuf b) {
            UUID source = b.m_130259_();
            UUID device = b.m_130259_();
            UUID stream = b.m_130259_();
            int sequence = b.m_130242_();
            float rate = b.readFloat();
            int channels = b.readUnsignedByte();
            String name = b.m_130136_(MUSIC_NAME);
            float volume = b.readFloat();
            double x = b.readDouble(), y = b.readDouble(), z = b.readDouble();
            byte[] bytes = b.m_130101_(MUSIC_CHUNK);
            if (!Float.isFinite(volume) || volume < 0 || volume > 1) {
                throw new IllegalArgumentException("Invalid tablet music volume");
            }
            // Each coordinate must be finite or the whole frame is rejected.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                throw new IllegalArgumentException("Invalid tablet music position");
            }
            return new MusicFrame(source, device, stream, sequence, rate, channels, name,
                volume, x, y, z, bytes);
        }
        /**
         * Unlike the other handlers, enqueueFrame is called directly on the thread that delivers
         * the packet, with no enqueueWork, so it must cope with being called off the main thread.
         */
        static void handle(MusicFrame p, Supplier<NetworkEvent.Context> source) {
            NetworkEvent.Context ctx = source.get();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> TerminalMusicClient.enqueueFrame(p));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Tells a client that the stream from the source player has finished.
     */
    public record MusicEnd(UUID source, UUID stream) {
        static void encode(MusicEnd p, FriendlyByteBuf b) {
            b.m_130077_(p.source); b.m_130077_(p.stream);
        }
        static MusicEnd decode(FriendlyByteBuf b) {
            return new MusicEnd(b.m_130259_(), b.m_130259_());
        }
        static void handle(MusicEnd p, Supplier<NetworkEvent.Context> ctx) {
            client(ctx, () -> TerminalMusicClient.ended(p.source, p.stream));
        }
    }

    /**
     * Server feedback on a stream: one of the MUSIC_STATUS codes, a privacy value and a listener
     * count.
     */
    public record MusicStatus(UUID stream, int code, int privacy, int listeners) {
        static void encode(MusicStatus p, FriendlyByteBuf b) {
            b.m_130077_(p.stream); b.writeByte(p.code);
            b.writeByte(p.privacy); b.m_130130_(p.listeners);
        }
        static MusicStatus decode(FriendlyByteBuf b) {
            UUID stream = b.m_130259_();
            int code = b.readUnsignedByte();
            int privacy = b.readUnsignedByte();
            int listeners = b.m_130242_();
            // Accepted ranges are code 0 to 4, privacy 0 to 2 and listeners -1 to 128; for example
            // listeners 129 or privacy 3 throws.
            if (code < MUSIC_STATUS_ACTIVE || code > MUSIC_STATUS_DEVICE_MISSING
                || privacy < 0
                || privacy > 2
                || listeners < -1 || listeners > 128) {
                throw new IllegalArgumentException("Invalid tablet music status");
            }
            return new MusicStatus(stream, code, privacy, listeners);
        }
        static void handle(MusicStatus p, Supplier<NetworkEvent.Context> ctx) {
            client(ctx, () -> TerminalMusicClient.status(p));
        }
    }
}

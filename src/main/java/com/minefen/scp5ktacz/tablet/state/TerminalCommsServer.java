/*
 * Relays terminal chat on the server: text messages and chunked photo uploads go from one
 * equipped, parked player to another, and every accepted message is echoed back to the sender too.
 * Per-sender counter stamps in TEXT_TIME and PHOTO_TIME throttle sends. PENDING holds at most one
 * in-progress photo per sender until all chunks arrive, a chunk is rejected, or the tick handler
 * expires it. Rejections return Result packets carrying a chat key; successes go out as Delivery
 * packets, which for photos follow re-chunked Photo packets under one new message id. The maps are
 * cleared per player on logout and entirely on server stop.
 */
package com.minefen.scp5ktacz.tablet.state;

import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.minefen.scp5ktacz.tablet.core.PhotoAssembly;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class TerminalCommsServer {
    private static final Map<UUID, Integer> TEXT_TIME = new HashMap<>();
    private static final Map<UUID, Integer> PHOTO_TIME = new HashMap<>();
    /**
     * One photo upload in progress per sender id; its size is also capped globally at 64 in
     * upload.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private TerminalCommsServer() {
    }

    private static ServerPlayer target(ServerPlayer sender, UUID id) {
        // Null unless the sender passes every check (m_6084_ true, m_5833_ false, parked session,
        // tablet equipped), is not messaging themselves, and the recipient is online with a tablet
        // equipped.
        if (!sender.m_6084_() || sender.m_5833_() || !TerminalSessions.parked(sender)
                || !FoundationTabletAccess.equipped(sender) || id.equals(sender.m_20148_())) {
            return null;
        }
        ServerPlayer recipient = sender.f_8924_.m_6846_().m_11259_(id);
        return recipient == null || !FoundationTabletAccess.equipped(recipient) ? null : recipient;
    }

    private static void fail(ServerPlayer player, UUID request, String key) {
        // Keys are prefixed into the client's translation namespace, so "rate" becomes
        // "pneuma.tablet.chat.rate".
        TerminalMediaNetwork.to(player, new TerminalMediaNetwork.Result(request, "pneuma.tablet.chat." + key));
    }

    public static void text(ServerPlayer sender, TerminalMediaNetwork.Text packet) {
        int now = sender.f_8924_.m_129921_();
        UUID id = sender.m_20148_();
        // The default of now - 5 lets a first message through; after a message at 100, one at 104
        // gives 4 < 5 and is rejected, while 105 passes.
        if (now - TEXT_TIME.getOrDefault(id, now - 5) < 5) {
            fail(sender, packet.request(), "rate");
            return;
        }
        // The stamp is stored before the target and text checks, so a rejected message still uses
        // up the sender's window.
        TEXT_TIME.put(id, now);
        ServerPlayer recipient = target(sender, packet.recipient());
        if (recipient == null) {
            fail(sender, packet.request(), "unavailable");
            return;
        }
        // Control characters and the section sign are removed before trimming, so text made only
        // of those becomes empty and fails the next check.
        String text = packet.text().replaceAll("[\\p{Cntrl}§]", "").strip();
        if (text.isEmpty() || text.length() > TerminalMediaNetwork.TEXT_LIMIT) {
            fail(sender, packet.request(), "empty");
            return;
        }
        deliver(sender, recipient, packet.request(), UUID.randomUUID(), text, false);
    }

    public static void upload(ServerPlayer sender, TerminalMediaNetwork.Upload packet) {
        int now = sender.f_8924_.m_129921_();
        UUID id = sender.m_20148_();
        ServerPlayer recipient = target(sender, packet.recipient());
        if (recipient == null) {
            PENDING.remove(id);
            // The sender gets the "unavailable" reply only on chunk 0, not once for every later
            // chunk.
            if (packet.index() == 0) {
                fail(sender, packet.request(), "unavailable");
            }
            return;
        }
        Pending pending = PENDING.get(id);
        if (pending == null) {
            // A later chunk with no upload in progress, for example after a timeout or a failed
            // chunk, is ignored without a reply.
            if (packet.index() != 0) {
                return;
            }
            // Same scheme as text with a 60-unit window, plus a cap of 64 uploads in progress
            // server-wide.
            if (now - PHOTO_TIME.getOrDefault(id, now - 60) < 60 || PENDING.size() >= 64) {
                fail(sender, packet.request(), "rate");
                return;
            }
            // The photo stamp is taken before Pending is built, so an upload whose header fails
            // with IOException still starts the cooldown.
            PHOTO_TIME.put(id, now);
            try {
                pending = new Pending(packet, now);
                PENDING.put(id, pending);
            } catch (IOException ex) {
                fail(sender, packet.request(), "bad_photo");
                return;
            }
        }
        // Chunks from a different request or recipient are dropped while the current upload keeps
        // waiting.
        if (!pending.request.equals(packet.request()) || !pending.target.equals(packet.recipient())) {
            return;
        }
        // A chunk refused by the assembly discards the whole upload; the sender must start again
        // from chunk 0.
        if (!pending.assembly.add(packet.total(), packet.index(), packet.bytes())) {
            PENDING.remove(id);
            fail(sender, packet.request(), "bad_photo");
            return;
        }
        if (!pending.assembly.complete()) {
            return;
        }
        PENDING.remove(id);
        byte[] image = pending.assembly.bytes();
        try {
            // The assembled bytes are decoded only to check they form a valid photo; any
            // IOException or runtime failure rejects it and nothing reaches the recipient.
            PhotoCodec.decode(image);
        } catch (IOException | RuntimeException ex) {
            fail(sender, packet.request(), "bad_photo");
            return;
        }
        UUID message = UUID.randomUUID();
        // Re-splits at PhotoCodec.CHUNK; the last part is clipped to the image end, so an image of
        // 2.5 chunks sends its index 2 as bytes from 2 × CHUNK to the end.
        for (int i = 0; i < PhotoCodec.chunks(image.length); i++) {
            byte[] part = Arrays.copyOfRange(image, i * PhotoCodec.CHUNK,
                    Math.min(image.length, (i + 1) * PhotoCodec.CHUNK));
            TerminalMediaNetwork.Photo photo = new TerminalMediaNetwork.Photo(
                    message, image.length, i, part);
            TerminalMediaNetwork.to(recipient, photo);
            TerminalMediaNetwork.to(sender, photo);
        }
        // The Delivery reuses the Photo packets' message id with empty text and the photo flag
        // set, which links it to those chunks.
        deliver(sender, recipient, packet.request(), message, "", true);
    }

    private static void deliver(ServerPlayer sender, ServerPlayer recipient, UUID request,
                                UUID message, String text, boolean photo) {
        // Carries both players' ids and profile names plus the wall-clock send time; identical
        // copies go to the recipient and the sender.
        TerminalMediaNetwork.Delivery delivery = new TerminalMediaNetwork.Delivery(request,
                message, sender.m_20148_(), recipient.m_20148_(), sender.m_36316_().getName(),
                recipient.m_36316_().getName(), System.currentTimeMillis(), text, photo);
        TerminalMediaNetwork.to(recipient, delivery);
        TerminalMediaNetwork.to(sender, delivery);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only at the end phase, and nothing to scan when no uploads are pending.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        int now = server.m_129921_();
        PENDING.entrySet().removeIf(entry -> {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // An upload expires when its sender is offline or no longer parked, or 400 units after
            // its first chunk.
            boolean expired = player == null || !TerminalSessions.parked(player)
                    || now - entry.getValue().start > 400;
            // A timeout reply is sent only to senders still online; offline ones are just removed.
            if (expired && player != null) {
                fail(player, entry.getValue().request, "timeout");
            }
            return expired;
        });
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        PENDING.remove(id);
        TEXT_TIME.remove(id);
        PHOTO_TIME.remove(id);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        PENDING.clear();
        TEXT_TIME.clear();
        PHOTO_TIME.clear();
    }

    /**
     * Per-upload state: the request and recipient that all later chunks must match, the assembly
     * buffer sized from the first chunk's total, and the start stamp used for expiry.
     */
    private static final class Pending {
        final UUID request;
        final UUID target;
        final PhotoAssembly assembly;
        final int start;

        Pending(TerminalMediaNetwork.Upload upload, int now) throws IOException {
            this.request = upload.request();
            this.target = upload.recipient();
            // Built from chunk 0's total; the IOException this may throw is reported by upload as
            // "bad_photo".
            this.assembly = new PhotoAssembly(upload.total());
            this.start = now;
        }
    }
}

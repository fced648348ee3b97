/*
 * Keeps the client's private-message history and handles photo transfer in both directions.
 * History and unread markers load lazily from messages.json on first use and are rewritten
 * atomically after each change. Only one outgoing request is in flight at a time: sendText sends
 * at once, while sendPhoto splits a stored photo into chunks that tick sends two per call. The
 * request is cleared when receive sees the server's delivery of it, when result reports an
 * outcome, or after a 20-second timeout. Inbound photo chunks are gathered per photo id in photo
 * until complete, then handed to the photo store.
 */
package com.minefen.scp5ktacz.tablet.client.media;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.core.PhotoAssembly;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/** Client private-message state and photo chunk transfer for the tablet. */
public final class TerminalMessenger {
    /** One persisted conversation line. Text and captured photos are both represented. */
    public record Message(UUID id, UUID sender, UUID recipient, String senderName,
                          String recipientName, long time, String text, boolean photo) {}

    /** Upper bound on kept history, applied when parsing and when new messages arrive. */
    public static final int MAX_HISTORY = 200;

    /**
     * One in-progress inbound photo with the time its first chunk arrived, used by tick to expire
     * it after 20 seconds.
     */
    private record Incoming(PhotoAssembly assembly, long time) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Message> HISTORY = new ArrayList<>();
    private static final Set<UUID> UNREAD = new HashSet<>();
    /**
     * Keyed by photo id; capped at 16 concurrent assemblies by photo.
     */
    private static final Map<UUID, Incoming> INCOMING = new HashMap<>();
    private static final ArrayDeque<TerminalMediaNetwork.Upload> OUTGOING = new ArrayDeque<>();
    /**
     * Insertion order lets receive evict the oldest ids once more than 32 are kept.
     */
    private static final Set<UUID> COMPLETED = new LinkedHashSet<>();
    private static boolean loaded;
    private static UUID viewed;
    /**
     * Request id of the single in-flight text or photo send, or null when idle; sendText and
     * sendPhoto refuse new requests while it is set.
     */
    private static UUID pending;
    private static long pendingSince;
    private static String status = "";

    private TerminalMessenger() {}

    private static void load() {
        if (loaded) return;
        // Marked loaded before reading, so a failed read is not retried until disconnect resets
        // the flag; messages parsed before the failure stay in memory.
        loaded = true;
        try {
            Path file = TerminalMediaFiles.root().resolve("messages.json");
            if (!Files.isRegularFile(file)) return;
            // Files over 2,000,000 bytes are treated as unreadable and end up in the backup path
            // below.
            if (Files.size(file) > 2_000_000L) throw new IOException("Chat history too large");
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray messages = root.getAsJsonArray("messages");
            if (messages != null) {
                for (JsonElement e : messages) {
                    Message m = GSON.fromJson(e, Message.class);
                    // Entries with missing fields or over-long text or names are skipped silently
                    // rather than failing the whole load.
                    if (m != null && m.id() != null && m.sender() != null && m.recipient() != null
                            && m.text() != null && m.text().length() <= TerminalMediaNetwork.TEXT_LIMIT
                            && m.senderName() != null && m.recipientName() != null
                            && m.senderName().length() <= 64 && m.recipientName().length() <= 64) {
                        HISTORY.add(m);
                    }
                    // Stops after MAX_HISTORY valid messages; remaining entries in the file are
                    // ignored and disappear on the next save.
                    if (HISTORY.size() >= MAX_HISTORY) break;
                }
            }
            JsonArray unread = root.getAsJsonArray("unread");
            if (unread != null) {
                for (JsonElement e : unread) {
                    if (UNREAD.size() >= MAX_HISTORY) break;
                    UNREAD.add(UUID.fromString(e.getAsString()));
                }
            }
        } catch (Exception e) {
            // Copies the unreadable file aside because the next save would overwrite it with
            // whatever partial state loaded.
            FoundationTabletModule.LOG.warn("Cannot read terminal private messages; backing up original", e);
            try {
                Path file = TerminalMediaFiles.root().resolve("messages.json");
                if (Files.isRegularFile(file)) {
                    Files.copy(file, file.resolveSibling("messages.json.read_error.bak"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException backup) {
                FoundationTabletModule.LOG.warn("Cannot back up unreadable terminal history", backup);
            }
        }
    }

    private static void save() {
        try {
            JsonObject root = new JsonObject();
            // Written as a format marker; load does not read it.
            root.addProperty("version", 1);
            root.add("messages", GSON.toJsonTree(HISTORY));
            root.add("unread", GSON.toJsonTree(UNREAD));
            TerminalMediaFiles.atomic(TerminalMediaFiles.root().resolve("messages.json"),
                    GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = "pneuma.tablet.chat.save_error";
            FoundationTabletModule.LOG.warn("Cannot save terminal private messages", e);
        }
    }

    /** Copy of the loaded private message history. */
    public static List<Message> history() { load(); return List.copyOf(HISTORY); }

    /** Returns true when an unopened private message is waiting for this tablet. */
    public static boolean unread() { load(); return !UNREAD.isEmpty(); }

    /** Returns whether the given contact has an unread private message. */
    public static boolean unread(UUID id) { load(); return UNREAD.contains(id); }

    /** Localisation key for the most recent send/receive condition shown by the interface. */
    public static String status() { return status; }

    /** True while a text or photo request is waiting for the server's authoritative result. */
    public static boolean busy() { return pending != null; }

    /** Whether a request produced by this client was confirmed by the server's delivery. */
    public static boolean accepted(UUID request) { return request != null && COMPLETED.contains(request); }

    /** Tracks the open chat, opening its conversation removes its unread marker. */
    public static void viewed(UUID id) {
        if (id == null) { viewed = null; return; }
        load();
        viewed = id;
        // Saves only when a marker was actually removed, avoiding a disk write for every view of
        // an already-read chat.
        if (id != null && UNREAD.remove(id)) save();
    }

    /** Sends one private text message and returns its request identifier, or null when it cannot be sent. */
    public static UUID sendText(UUID to, String text) {
        // Blank or over-long text is rejected before a request id is allocated, so a null return
        // leaves no pending state.
        if (pending != null || to == null || text == null || text.strip().isEmpty()
                || text.length() > TerminalMediaNetwork.TEXT_LIMIT) return null;
        pending = UUID.randomUUID();
        pendingSince = System.nanoTime();
        status = "pneuma.tablet.chat.sending";
        TerminalMediaNetwork.send(new TerminalMediaNetwork.Text(pending, to, text));
        return pending;
    }

    /** Validates a stored photo and queues its chunks for paced upload. */
    public static boolean sendPhoto(UUID to, UUID photo) {
        if (pending != null || to == null) return false;
        try {
            byte[] bytes = TerminalPhotoStore.bytes(photo, false);
            // Decoding is only a validity check before sending; the raw bytes are what get
            // chunked.
            PhotoCodec.decode(bytes);
            pending = UUID.randomUUID();
            pendingSince = System.nanoTime();
            status = "pneuma.tablet.chat.sending";
            // Each chunk covers CHUNK bytes starting at i times CHUNK, and the last one is cut at
            // the array end; a photo of two and a half chunks yields three uploads, the third half
            // size.
            for (int i = 0; i < PhotoCodec.chunks(bytes.length); i++) {
                OUTGOING.add(new TerminalMediaNetwork.Upload(pending, to, bytes.length, i,
                        Arrays.copyOfRange(bytes, i * PhotoCodec.CHUNK,
                                Math.min(bytes.length, (i + 1) * PhotoCodec.CHUNK))));
            }
            return true;
        } catch (IOException ex) {
            status = "pneuma.tablet.chat.bad_photo";
            return false;
        }
    }

    /** Adds the server-authoritative copy received by sender or intended recipient. */
    public static void receive(TerminalMediaNetwork.Delivery p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID self = mc.f_91074_.m_20148_();
        if (!self.equals(p.sender()) && !self.equals(p.recipient())) return;
        load();
        // Duplicate deliveries with an already-stored message id are ignored entirely, so the
        // pending request is not cleared by them.
        if (HISTORY.stream().anyMatch(message -> message.id.equals(p.id()))) return;
        HISTORY.add(new Message(p.id(), p.sender(), p.recipient(), p.senderName(), p.recipientName(),
                p.time(), p.text(), p.photo()));
        // Only the delivery echoing this client's own pending request completes it and drops any
        // chunks still queued.
        if (self.equals(p.sender()) && p.request().equals(pending)) {
            COMPLETED.add(pending);
            while (COMPLETED.size() > 32) COMPLETED.remove(COMPLETED.iterator().next());
            pending = null;
            status = "";
            OUTGOING.clear();
        }
        // A message from someone else counts as unread unless that sender's chat is open while the
        // tablet is in interactive first-person view.
        if (!self.equals(p.sender()) && (!p.sender().equals(viewed)
                || !TerminalController.firstPersonView() || !TerminalController.interactive())) {
            UNREAD.add(p.sender());
        }
        while (HISTORY.size() > MAX_HISTORY) HISTORY.remove(0);
        save();
        // Keeps received photo files that are still referenced by a history message or still being
        // assembled, and lets the photo store prune the rest.
        Set<UUID> photos = new HashSet<>();
        for (Message m : HISTORY) if (m.photo) photos.add(m.id);
        photos.addAll(INCOMING.keySet());
        TerminalPhotoStore.pruneReceived(photos);
    }

    /** Assembles one inbound photo from its chunks and stores it once complete. */
    public static void photo(TerminalMediaNetwork.Photo p) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        try {
            Incoming in = INCOMING.get(p.id());
            if (in == null) {
                // With 16 assemblies already open, chunks for a new photo id are dropped.
                if (INCOMING.size() >= 16) return;
                in = new Incoming(new PhotoAssembly(p.total()), System.nanoTime());
                INCOMING.put(p.id(), in);
            }
            // A chunk the assembly rejects discards the whole photo, so later chunks start a fresh
            // assembly.
            if (!in.assembly.add(p.total(), p.index(), p.bytes())) {
                INCOMING.remove(p.id());
                return;
            }
            // The entry is removed once stored, so a repeated chunk for the same id would begin a
            // new assembly.
            if (in.assembly.complete()) {
                TerminalPhotoStore.receive(p.id(), in.assembly.bytes());
                INCOMING.remove(p.id());
            }
        } catch (IOException | RuntimeException ex) {
            // Storage or assembly errors drop the partial photo and surface a bad-photo message.
            INCOMING.remove(p.id());
            status = "pneuma.tablet.chat.bad_photo";
        }
    }

    /** Clears the progress lock after the server accepted or rejected one outgoing request. */
    public static void result(TerminalMediaNetwork.Result result) {
        // Results for any other request, such as one already timed out, are ignored.
        if (result.request().equals(pending)) {
            pending = null;
            OUTGOING.clear();
            status = result.key();
        }
    }

    /** Expires stale transfers and sends up to two queued upload chunks per tick. */
    public static void tick() {
        long now = System.nanoTime();
        // Inbound photos not completed within 20 seconds of their first chunk are discarded.
        INCOMING.entrySet().removeIf(e -> now - e.getValue().time > 20_000_000_000L);
        // A request with no server answer after 20 seconds is abandoned, freeing the client to
        // send again.
        if (pending != null && now - pendingSince > 20_000_000_000L) {
            pending = null;
            OUTGOING.clear();
            status = "pneuma.tablet.chat.timeout";
        }
        // Leaving the interactive tablet view cancels an unfinished photo upload and its pending
        // request.
        if (!OUTGOING.isEmpty() && !TerminalController.interactive()) {
            OUTGOING.clear(); pending = null; status = "pneuma.tablet.chat.cancelled"; return;
        }
        // Sending at most two chunks per call paces photo uploads across ticks.
        for (int i = 0; i < 2 && !OUTGOING.isEmpty(); i++) {
            TerminalMediaNetwork.send(OUTGOING.removeFirst());
        }
    }

    /** Drops all client messenger state when leaving a world. */
    public static void disconnect() {
        HISTORY.clear(); UNREAD.clear(); INCOMING.clear(); OUTGOING.clear(); COMPLETED.clear();
        // Resetting loaded makes the next access reread history from disk for the new session.
        loaded = false; viewed = null; pending = null; status = "";
    }
}

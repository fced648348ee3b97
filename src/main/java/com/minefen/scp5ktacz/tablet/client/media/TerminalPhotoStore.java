/*
 * Keeps the client's photo album and received photos as ".lttp" files under
 * TerminalMediaFiles.root(), in a "photos" and a "received" folder, and turns their pixels into
 * textures for drawing. The album list is read from disk on the first album() call, sorted newest
 * first, and then kept up to date in memory by capture and delete until disconnect resets it.
 * Textures live in an access-ordered cache of at most 8 entries keyed by folder and id, and a
 * failed load blocks retries for that key for 10 seconds. Every write goes through
 * TerminalMediaFiles.atomic and then invalidate, so the next draw decodes the new bytes.
 */
package com.minefen.scp5ktacz.tablet.client.media;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class TerminalPhotoStore {
    /**
     * time is the file's last-modified millis when read from disk, or the wall-clock millis at
     * capture.
     */
    public record Photo(UUID id, long time) {}
    private record Texture(ResourceLocation location) {}

    private static final List<Photo> ALBUM = new ArrayList<>();
    /**
     * Access order (third argument true) moves each read entry to the end, so the iterator's first
     * key is always the least recently used one, which the eviction loop in texture relies on.
     */
    private static final LinkedHashMap<String, Texture> CACHE = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Cache key to a System.nanoTime deadline; until it passes, texture() returns null without
     * touching the disk.
     */
    private static final Map<String, Long> RETRY_AFTER = new HashMap<>();
    private static boolean loaded;

    /**
     * Enforced only by capture; files already on disk are listed up to 512 regardless.
     */
    public static final int ALBUM_LIMIT = 64;

    private TerminalPhotoStore() {}

    private static Path file(UUID id, boolean received) {
        return TerminalMediaFiles.root().resolve(received ? "received" : "photos").resolve(id + ".lttp");
    }

    public static List<Photo> album() {
        if (!loaded) {
            loaded = true;
            try {
                Path dir = TerminalMediaFiles.root().resolve("photos");
                if (Files.isDirectory(dir)) {
                    try (var paths = Files.list(dir)) {
                        // Only the first 512 ".lttp" entries the directory listing yields are
                        // read, in the filesystem's order, not by date.
                        for (var p : paths.filter(f -> f.getFileName().toString().endsWith(".lttp")).limit(512).toList()) {
                            try {
                                String n = p.getFileName().toString();
                                // Strips the 5-character ".lttp" suffix; a stem that is not a
                                // UUID, such as "notes.lttp", throws and the file is skipped.
                                UUID id = UUID.fromString(n.substring(0, n.length() - 5));
                                ALBUM.add(new Photo(id, Files.getLastModifiedTime(p).toMillis()));
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                    }
                }
                // Newest first, matching capture, which inserts at index 0.
                ALBUM.sort(Comparator.comparingLong(Photo::time).reversed());
            } catch (Exception exception) {
                // loaded is already true here, so after a read error the album stays partial until
                // disconnect.
                FoundationTabletModule.LOG.warn("Cannot read terminal photo album", exception);
            }
        }
        return List.copyOf(ALBUM);
    }

    public static UUID capture(int[] pixels) throws IOException {
        // Calls album() so the limit also counts photos on disk that were not loaded yet.
        if (album().size() >= ALBUM_LIMIT) throw new IOException("Album full");
        UUID id = UUID.randomUUID();
        // The file is written before the album entry is added, so a failed write leaves the album
        // unchanged.
        TerminalMediaFiles.atomic(file(id, false), PhotoCodec.encode(pixels));
        ALBUM.add(0, new Photo(id, System.currentTimeMillis()));
        return id;
    }

    public static byte[] bytes(UUID id, boolean received) throws IOException {
        Path p = file(id, received);
        // The size check comes before readAllBytes so an oversized file is never read into memory.
        if (!Files.isRegularFile(p) || Files.size(p) > PhotoCodec.MAX_BYTES) throw new IOException("Missing or oversized photo");
        return Files.readAllBytes(p);
    }

    public static int[] pixels(UUID id, boolean received) throws IOException {
        return PhotoCodec.decode(bytes(id, received));
    }

    public static void save(UUID id, int[] pixels) throws IOException {
        // Only ids present in the in-memory album can be saved.
        if (ALBUM.stream().noneMatch(p -> p.id().equals(id))) throw new IOException("Photo no longer exists");
        Path original = file(id, false);
        // Keeps one backup, "<id>.lttp.bak", replaced on every save; delete removes it too.
        if (Files.isRegularFile(original)) Files.copy(original, original.resolveSibling(original.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        TerminalMediaFiles.atomic(original, PhotoCodec.encode(pixels));
        invalidate(id, false);
    }

    public static void receive(UUID id, byte[] payload) throws IOException {
        // Validates the payload before it is written.
        PhotoCodec.decode(payload);
        Path target = file(id, true);
        Path dir = target.getParent();
        // The quota applies only to new ids: overwriting an existing received file, or writing
        // into a missing directory, skips the count.
        if (Files.isDirectory(dir) && !Files.isRegularFile(target)) {
            try (var files = Files.list(dir)) {
                // limit(257) stops the count early; the write is refused once 256 or more received
                // files exist.
                if (files.filter(f -> f.getFileName().toString().endsWith(".lttp")).limit(257L).count() >= 256L) throw new IOException("Received photo quota reached");
            }
        }
        TerminalMediaFiles.atomic(target, payload);
        invalidate(id, true);
    }

    /**
     * Returns true even when no such photo existed; false only when a delete throws.
     */
    public static boolean delete(UUID id) {
        try {
            Files.deleteIfExists(file(id, false));
            Files.deleteIfExists(file(id, false).resolveSibling(id + ".lttp.bak"));
            ALBUM.removeIf(p -> p.id().equals(id));
            invalidate(id, false);
            return true;
        } catch (IOException exception) {
            FoundationTabletModule.LOG.warn("Cannot delete terminal photo", exception);
            return false;
        }
    }

    /**
     * Deletes each received photo whose id is not in keep, reading at most 1024 listing entries
     * per call.
     */
    public static void pruneReceived(Set<UUID> keep) {
        try {
            Path dir = TerminalMediaFiles.root().resolve("received");
            if (!Files.isDirectory(dir)) return;
            try (var paths = Files.list(dir)) {
                for (var p : paths.filter(f -> f.getFileName().toString().endsWith(".lttp")).limit(1024L).toList()) {
                    String name = p.getFileName().toString();
                    UUID id;
                    try {
                        id = UUID.fromString(name.substring(0, name.length() - 5));
                    } catch (IllegalArgumentException ignored) {
                        continue;
                    }
                    if (!keep.contains(id)) {
                        Files.deleteIfExists(p);
                        invalidate(id, true);
                    }
                }
            }
        } catch (IOException exception) {
            FoundationTabletModule.LOG.warn("Cannot prune received terminal photos", exception);
        }
    }

    /**
     * The "a/" and "r/" prefixes keep an album photo and a received photo with the same id in
     * separate cache and retry slots.
     */
    private static String key(UUID id, boolean received) { return (received ? "r/" : "a/") + id; }

    public static void invalidate(UUID id, boolean received) {
        // Clearing the backoff lets the next texture() call reload at once.
        RETRY_AFTER.remove(key(id, received));
        Texture t = CACHE.remove(key(id, received));
        if (t != null) Minecraft.m_91087_().m_91097_().m_118513_(t.location);
    }

    /**
     * Returns null while a backoff is pending or when the file cannot be read or decoded; draw
     * paints a placeholder then.
     */
    public static ResourceLocation texture(UUID id, boolean received) {
        String key = key(id, received);
        Texture cached = CACHE.get(key);
        if (cached != null) return cached.location;
        if (System.nanoTime() < RETRY_AFTER.getOrDefault(key, 0L)) return null;
        try {
            int[] pixels = pixels(id, received);
            var texture = new DynamicTexture(image(pixels));
            ResourceLocation location = Minecraft.m_91087_().m_91097_().m_118490_("terminal_photo", texture);
            CACHE.put(key, new Texture(location));
            // The entry just added is the most recently used, so only older ones are removed until
            // 8 remain.
            while (CACHE.size() > 8) {
                String oldest = CACHE.keySet().iterator().next();
                Texture old = CACHE.remove(oldest);
                Minecraft.m_91087_().m_91097_().m_118513_(old.location);
            }
            return location;
        } catch (IOException | RuntimeException exception) {
            // At 256 pending backoffs the whole map is cleared instead of trimming one, which also
            // resets every other key's wait.
            if (RETRY_AFTER.size() >= 256) RETRY_AFTER.clear();
            // 10_000_000_000 ns is 10 seconds.
            RETRY_AFTER.put(key, System.nanoTime() + 10_000_000_000L);
            return null;
        }
    }

    /**
     * pixels must hold at least WIDTH * HEIGHT values, read row by row.
     */
    public static NativeImage image(int[] pixels) {
        var image = new NativeImage(PhotoCodec.WIDTH, PhotoCodec.HEIGHT, false);
        for (int y = 0; y < PhotoCodec.HEIGHT; y++) {
            for (int x = 0; x < PhotoCodec.WIDTH; x++) {
                int c = pixels[y * PhotoCodec.WIDTH + x];
                // Swaps bits 16–23 with bits 0–7 and keeps the other two bytes: 0xFF112233 becomes
                // 0xFF332211. The mask after >> removes any sign bits.
                image.m_84988_(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }
        return image;
    }

    public static void draw(GuiGraphics g, UUID id, boolean received, int x, int y, int w, int h) {
        ResourceLocation texture = texture(id, received);
        if (texture != null) {
            // The full WIDTH by HEIGHT texture is stretched into the w by h box.
            g.m_280411_(texture, x, y, w, h, 0.0F, 0.0F, PhotoCodec.WIDTH, PhotoCodec.HEIGHT, PhotoCodec.WIDTH, PhotoCodec.HEIGHT);
        } else {
            g.m_280509_(x, y, x + w, y + h, 0xFF30363A);
            // The dash is drawn starting at the box centre on a dark fill.
            g.m_280056_(Minecraft.m_91087_().f_91062_, "—", x + w / 2, y + h / 2, 0xFFEEEEEE, false);
        }
    }

    /**
     * Resetting loaded makes the next album() call read the folder again.
     */
    public static void disconnect() {
        for (Texture t : CACHE.values()) Minecraft.m_91087_().m_91097_().m_118513_(t.location);
        CACHE.clear();
        RETRY_AFTER.clear();
        ALBUM.clear();
        loaded = false;
    }
}

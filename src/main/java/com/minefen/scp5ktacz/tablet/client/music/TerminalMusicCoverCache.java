/*
 * draw looks up the normalized absolute path of a cover and, on a miss, paints a placeholder note
 * and queues a load on one low-priority daemon thread. That thread reads and decodes the file,
 * then passes the image to Minecraft's own executor, where register builds the texture and inserts
 * it into an access-ordered cache of at most 16 entries. LOADING, a concurrent set, keeps one load
 * in flight per path and is emptied on success or failure so a later draw can try again. CACHE is
 * reached only inside synchronized blocks.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Loads album covers away from the client thread and keeps decoded artwork in a
 * tiny LRU.
 */
final class TerminalMusicCoverCache {
    /**
     * Width and height are kept so draw can map the whole image into the box whatever its size.
     */
    private record Texture(ResourceLocation location, int width, int height) {}

    private static final LinkedHashMap<Path, Texture> CACHE = new LinkedHashMap<>(16, 0.75f, true);
    private static final Set<Path> LOADING = ConcurrentHashMap.newKeySet();
    /**
     * A single thread runs loads one at a time; as a daemon it does not hold the JVM open.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Pneuma-Tablet-Cover-IO");
        t.setDaemon(true);
        try { t.setPriority(Thread.MIN_PRIORITY); } catch (Throwable ignored) {}
        return t;
    });

    private TerminalMusicCoverCache() {}

    static void draw(GuiGraphics g, Path path, int x, int y, int w, int h, int fallback) {
        // Normalizing lets different spellings of the same file share one cache entry.
        Path key = path == null ? null : path.toAbsolutePath().normalize();
        Texture texture;
        synchronized (CACHE) {
            texture = key == null ? null : CACHE.get(key);
        }
        if (texture == null) {
            g.m_280509_(x, y, x + w, y + h, fallback);
            g.m_280056_(Minecraft.m_91087_().f_91062_, "♪", x + (w / 2) - 3, y + (h / 2) - 4,
                    0xFFD8DEE6, false);
            // Checked on every draw while missing, so a cover file that appears later is picked
            // up.
            if (key != null && Files.isRegularFile(key)) request(key);
            return;
        }
        g.m_280411_(texture.location, x, y, w, h, 0.0F, 0.0F, texture.width, texture.height,
                texture.width, texture.height);
    }

    private static void request(Path key) {
        // add returns false when this path is already loading, so repeated draws queue nothing
        // more.
        if (!LOADING.add(key)) return;
        IO.execute(() -> {
            NativeImage image = null;
            try (InputStream in = Files.newInputStream(key)) {
                image = NativeImage.m_85058_(in);
                NativeImage ready = image;
                // Clearing image hands ownership to register, so the catch below never closes an
                // image that is already queued.
                image = null;
                Minecraft.m_91087_().execute(() -> register(key, ready));
            } catch (Throwable ignored) {
                // Removing the key lets the next draw request it again, so a file that keeps
                // failing is retried on each draw.
                LOADING.remove(key);
                if (image != null) try { image.close(); } catch (Throwable ignoredClose) {}
            }
        });
    }

    private static void register(Path key, NativeImage image) {
        try {
            int width = image.m_84982_();
            int height = image.m_85084_();
            DynamicTexture dynamic = new DynamicTexture(image);
            ResourceLocation location = Minecraft.m_91087_().m_91097_()
                    .m_118490_("tablet_music_cover", dynamic);
            synchronized (CACHE) {
                // An existing entry for the same path is replaced and its old location handed to
                // m_118513_.
                Texture previous = CACHE.put(key, new Texture(location, width, height));
                if (previous != null) Minecraft.m_91087_().m_91097_().m_118513_(previous.location);
                // Evicts least recently used entries until 16 remain; the one just added is newest
                // and stays.
                while (CACHE.size() > 16) {
                    var oldest = CACHE.entrySet().iterator().next();
                    CACHE.remove(oldest.getKey());
                    Minecraft.m_91087_().m_91097_().m_118513_(oldest.getValue().location);
                }
            }
        } catch (Throwable t) {
            // The image is closed only on failure; on success the DynamicTexture holds it.
            try { image.close(); } catch (Throwable ignored) {}
        } finally {
            LOADING.remove(key);
        }
    }

    static void disconnect() {
        synchronized (CACHE) {
            for (Texture texture : CACHE.values()) {
                Minecraft.m_91087_().m_91097_().m_118513_(texture.location);
            }
            CACHE.clear();
        }
        // Loads already in flight still reach register after this and refill the cache.
        LOADING.clear();
    }
}

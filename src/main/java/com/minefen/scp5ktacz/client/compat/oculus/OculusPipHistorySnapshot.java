/*
 * Saves GPU copies of a set of textures and buffers and later copies them back. capture, on the
 * render thread, copies each distinct texture with all its mip levels and each buffer into backup
 * objects; restore copies the backups onto the originals at most once. Both restore and close
 * return backups to static pools keyed by texture shape or buffer byte size, so later captures
 * reuse them instead of allocating. The pools are shared by all snapshots and capped at 128
 * textures and 64 buffers; purgePool deletes everything pooled.
 */
package com.minefen.scp5ktacz.client.compat.oculus;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;

/**
 * Copy of Oculus' PiP textures and buffers that can be restored later.
 */
public final class OculusPipHistorySnapshot implements AutoCloseable {
    /**
     * capture skips null refs and ids of 0 or below.
     */
    public record TextureRef(int id, int target) {
    }

    /**
     * size is the number of bytes copied from offset 0; capture skips sizes of 0 or below.
     */
    public record BufferRef(int id, long size) {
    }

    /**
     * A backup is reused only for an identical target, internal format, level count and size,
     * since storage from glTexStorage cannot be resized.
     */
    private record TextureKey(int target, int format, int levels, int width, int height, int depth) {
    }

    /**
     * Holds what restore needs to copy back and what recycleBackups needs to rebuild the pool key.
     */
    private record TextureCopy(int original, int backup, int target, int levels, int width, int height,
                               int depth, int format) {
    }

    private record BufferCopy(int original, int backup, long size) {
    }

    // Recycle backup textures and buffers between snapshots.
    private static final int MAX_POOLED_TEXTURES = 128;
    private static final int MAX_POOLED_BUFFERS = 64;
    /**
     * Free lists of GL names per key; a name in here belongs to the pool until acquired.
     */
    private static final Map<TextureKey, ArrayDeque<Integer>> TEXTURE_POOL = new HashMap<>();
    private static final Map<Long, ArrayDeque<Integer>> BUFFER_POOL = new HashMap<>();
    /**
     * Totals across all keys, kept in step with the deques so each cap covers its whole pool.
     */
    private static int pooledTextureCount;
    private static int pooledBufferCount;

    private final List<TextureCopy> textures = new ArrayList<>();
    private final List<BufferCopy> buffers = new ArrayList<>();
    /**
     * Set by the first restore or close; after that both do nothing and the lists are empty.
     */
    private boolean consumed;

    private OculusPipHistorySnapshot() {
    }

    /**
     * Duplicates are dropped before copying: textures by target and id together, buffers by id
     * alone. Null collections count as empty. If any copy throws, the partial snapshot's backups
     * go back to the pool before the throwable is rethrown.
     */
    public static OculusPipHistorySnapshot capture(
            Collection<TextureRef> textureRefs,
            Collection<BufferRef> bufferRefs
    ) {
        RenderSystem.assertOnRenderThread();
        OculusPipHistorySnapshot snapshot = new OculusPipHistorySnapshot();
        try {
            Set<Long> seenTextures = new HashSet<>();
            if (textureRefs != null) {
                for (TextureRef ref : textureRefs) {
                    if (ref == null || ref.id() <= 0) {
                        continue;
                    }
                    // Target in the high 32 bits, id masked as unsigned in the low 32 so sign
                    // extension cannot spill into the target; for example target 3 and id 5 give
                    // (3 << 32) | 5.
                    long key = ((long) ref.target() << 32) | (ref.id() & 0xffff_ffffL);
                    if (seenTextures.add(key)) {
                        snapshot.captureTexture(ref);
                    }
                }
            }
            Set<Integer> seenBuffers = new HashSet<>();
            if (bufferRefs != null) {
                for (BufferRef ref : bufferRefs) {
                    if (ref == null || ref.id() <= 0 || ref.size() <= 0L) {
                        continue;
                    }
                    if (seenBuffers.add(ref.id())) {
                        snapshot.captureBuffer(ref);
                    }
                }
            }
            return snapshot;
        } catch (Throwable throwable) {
            snapshot.close();
            throw throwable;
        } finally {
            // Reset texture and copy-buffer bindings.
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            // Runs on success and on failure, because captureTexture, captureBuffer and
            // acquireBuffer all change these bindings.
            RenderSystem.bindTexture(0);
            GL15.glBindBuffer(GL31.GL_COPY_READ_BUFFER, 0);
            GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, 0);
        }
    }

    /**
     * A level-0 width of 0 or less, or an internal format of 0, skips the texture without taking a
     * backup. Levels are counted while the next level reports a positive width, up to 16;
     * rectangle textures keep one. A 256 by 128 2D texture with 9 levels copies 256x128, 128x64
     * and so on down to 1x1 at level 8.
     */
    private void captureTexture(TextureRef ref) {
        // Bind so the level parameters can be queried.
        GL11.glBindTexture(ref.target(), ref.id());
        int width = GL11.glGetTexLevelParameteri(ref.target(), 0, GL11.GL_TEXTURE_WIDTH);
        if (width <= 0) {
            return;
        }
        // Only 1D skips the height query and only 3D reads depth; every other target uses depth 1.
        int height = ref.target() == GL11.GL_TEXTURE_1D
                ? 1 : GL11.glGetTexLevelParameteri(ref.target(), 0, GL11.GL_TEXTURE_HEIGHT);
        int depth = ref.target() == GL12.GL_TEXTURE_3D
                ? GL11.glGetTexLevelParameteri(ref.target(), 0, GL12.GL_TEXTURE_DEPTH) : 1;
        int internalFormat = GL11.glGetTexLevelParameteri(ref.target(), 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
        if (internalFormat == 0) {
            return;
        }
        int levels = 1;
        if (ref.target() != GL31.GL_TEXTURE_RECTANGLE) {
            while (levels < 16 && GL11.glGetTexLevelParameteri(
                    ref.target(), levels, GL11.GL_TEXTURE_WIDTH) > 0) {
                levels++;
            }
        }
        TextureKey key = new TextureKey(ref.target(), internalFormat, levels, width, height, depth);
        int backup = acquireTexture(key);
        for (int level = 0; level < levels; level++) {
            // Each level halves and is clamped at 1, the same sizes the backup storage was
            // allocated with.
            int w = Math.max(1, width >> level);
            int h = ref.target() == GL11.GL_TEXTURE_1D ? 1 : Math.max(1, height >> level);
            int d = ref.target() == GL12.GL_TEXTURE_3D ? Math.max(1, depth >> level) : 1;
            GL43.glCopyImageSubData(
                    ref.id(), ref.target(), level, 0, 0, 0,
                    backup, ref.target(), level, 0, 0, 0, w, h, d);
        }
        textures.add(new TextureCopy(ref.id(), backup, ref.target(), levels, width, height, depth, internalFormat));
    }

    /**
     * Copies size bytes from offset 0 into a backup of exactly that size, so the original must
     * hold at least size bytes.
     */
    private void captureBuffer(BufferRef ref) {
        int backup = acquireBuffer(ref.size());
        GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, backup);
        GL15.glBindBuffer(GL31.GL_COPY_READ_BUFFER, ref.id());
        GL31.glCopyBufferSubData(GL31.GL_COPY_READ_BUFFER, GL31.GL_COPY_WRITE_BUFFER, 0L, 0L, ref.size());
        buffers.add(new BufferCopy(ref.id(), backup, ref.size()));
    }

    /**
     * consumed is set before any GL work, so even a restore that throws never runs twice, and the
     * finally returns every backup to the pool either way. Textures are copied back level by level
     * with the same size rule as capture, then buffers.
     */
    public void restore() {
        if (consumed) {
            return;
        }
        consumed = true;
        RenderSystem.assertOnRenderThread();
        try {
            for (TextureCopy copy : textures) {
                for (int level = 0; level < copy.levels(); level++) {
                    int w = Math.max(1, copy.width() >> level);
                    int h = copy.target() == GL11.GL_TEXTURE_1D
                            ? 1 : Math.max(1, copy.height() >> level);
                    int d = copy.target() == GL12.GL_TEXTURE_3D
                            ? Math.max(1, copy.depth() >> level) : 1;
                    GL43.glCopyImageSubData(
                            copy.backup(), copy.target(), level, 0, 0, 0,
                            copy.original(), copy.target(), level, 0, 0, 0, w, h, d);
                }
            }
            for (BufferCopy copy : buffers) {
                GL15.glBindBuffer(GL31.GL_COPY_READ_BUFFER, copy.backup());
                GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, copy.original());
                GL31.glCopyBufferSubData(GL31.GL_COPY_READ_BUFFER, GL31.GL_COPY_WRITE_BUFFER,
                        0L, 0L, copy.size());
            }
        } finally {
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            RenderSystem.bindTexture(0);
            GL15.glBindBuffer(GL31.GL_COPY_READ_BUFFER, 0);
            GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, 0);
            recycleBackups();
        }
    }

    /**
     * After this the snapshot refers to no GL object; the pool or a deletion now owns every
     * backup.
     */
    private void recycleBackups() {
        for (TextureCopy copy : textures) {
            releaseTexture(new TextureKey(
                    copy.target(), copy.format(), copy.levels(), copy.width(), copy.height(), copy.depth()),
                    copy.backup());
        }
        for (BufferCopy copy : buffers) {
            releaseBuffer(copy.size(), copy.backup());
        }
        textures.clear();
        buffers.clear();
    }

    @Override
    public void close() {
        if (!consumed) {
            consumed = true;
            recycleBackups();
        }
    }

    /**
     * Reuses the most recently released backup for an identical key, else allocates immutable
     * storage: 1D and 3D have their own calls and every other target takes the 2D form. A new
     * texture is left bound to its target.
     */
    private static int acquireTexture(TextureKey key) {
        ArrayDeque<Integer> free = TEXTURE_POOL.get(key);
        if (free != null && !free.isEmpty()) {
            pooledTextureCount--;
            return free.removeFirst();
        }
        int backup = GL11.glGenTextures();
        GL11.glBindTexture(key.target(), backup);
        if (key.target() == GL11.GL_TEXTURE_1D) {
            GL42.glTexStorage1D(key.target(), key.levels(), key.format(), key.width());
        } else if (key.target() == GL12.GL_TEXTURE_3D) {
            GL42.glTexStorage3D(key.target(), key.levels(), key.format(), key.width(), key.height(), key.depth());
        } else {
            GL42.glTexStorage2D(key.target(), key.levels(), key.format(), key.width(), key.height());
        }
        return backup;
    }

    /**
     * Matches on exact byte size only; a new buffer is left bound to the copy-write target.
     */
    private static int acquireBuffer(long size) {
        ArrayDeque<Integer> free = BUFFER_POOL.get(size);
        if (free != null && !free.isEmpty()) {
            pooledBufferCount--;
            return free.removeFirst();
        }
        int backup = GL15.glGenBuffers();
        GL15.glBindBuffer(GL31.GL_COPY_WRITE_BUFFER, backup);
        GL15.glBufferData(GL31.GL_COPY_WRITE_BUFFER, size, GL15.GL_STREAM_COPY);
        return backup;
    }

    /**
     * At the cap the name is deleted at once; otherwise it goes to the front, so acquireTexture
     * hands it out next.
     */
    private static void releaseTexture(TextureKey key, int id) {
        if (pooledTextureCount >= MAX_POOLED_TEXTURES) {
            GL11.glDeleteTextures(id);
            return;
        }
        TEXTURE_POOL.computeIfAbsent(key, ignored -> new ArrayDeque<>()).addFirst(id);
        pooledTextureCount++;
    }

    private static void releaseBuffer(long size, int id) {
        if (pooledBufferCount >= MAX_POOLED_BUFFERS) {
            GL15.glDeleteBuffers(id);
            return;
        }
        BUFFER_POOL.computeIfAbsent(size, ignored -> new ArrayDeque<>()).addFirst(id);
        pooledBufferCount++;
    }

    /**
     * Deletes only pooled names and resets both counts; backups held by live snapshots are not in
     * the pool and are left alone.
     */
    public static void purgePool() {
        RenderSystem.assertOnRenderThread();
        for (ArrayDeque<Integer> free : TEXTURE_POOL.values()) {
            while (!free.isEmpty()) {
                GL11.glDeleteTextures(free.removeFirst());
            }
        }
        for (ArrayDeque<Integer> free : BUFFER_POOL.values()) {
            while (!free.isEmpty()) {
                GL15.glDeleteBuffers(free.removeFirst());
            }
        }
        TEXTURE_POOL.clear();
        BUFFER_POOL.clear();
        pooledTextureCount = 0;
        pooledBufferCount = 0;
    }
}

/*
 * Buffers audio chunks from append in a queue capped at eight seconds, dropping the oldest first.
 * The reader m_7118_ hands them out in whole frames and fills underruns with silence. head,
 * headOffset and primed are touched only by m_7118_. onPrimed runs once, on the first read that
 * returns real audio, and close runs onClosed once.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/** Live 16-bit PCM fed by the client thread and read by the sound thread; silence on underrun. */
final class TerminalPcmStream implements AudioStream {
    private final AudioFormat format;
    private final int frameBytes;
    private final int maxQueued;
    private final Runnable onPrimed;
    private final Runnable onClosed;
    private final ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger queued = new AtomicInteger();
    private final AtomicBoolean closed = new AtomicBoolean();
    private boolean primed;
    private byte[] head;
    private int headOffset;

    /**
     * For 48000 Hz stereo, frameBytes is 4 and maxQueued is 48000 × 4 × 8 = 1,536,000 bytes.
     */
    TerminalPcmStream(float sampleRate, int channels, Runnable onPrimed, Runnable onClosed) {
        format = new AudioFormat(sampleRate, 16, channels, true, false);
        frameBytes = channels * 2;
        // Keeps at most eight seconds when nothing reads the stream.
        maxQueued = (int) (sampleRate * frameBytes * 8);
        this.onPrimed = onPrimed;
        this.onClosed = onClosed;
    }

    /**
     * Null, empty, or after-close input is ignored.
     */
    void append(byte[] bytes) {
        if (closed.get() || bytes == null || bytes.length == 0) return;
        queue.add(bytes);
        int total = queued.addAndGet(bytes.length);
        // Trims from the front until the total fits; a single chunk larger than the cap is dropped
        // too, leaving the queue empty.
        while (total > maxQueued) {
            byte[] dropped = queue.poll();
            if (dropped == null) break;
            total = queued.addAndGet(-dropped.length);
        }
    }

    @Override
    public AudioFormat m_6206_() {
        return format;
    }

    @Override
    public ByteBuffer m_7118_(int size) {
        if (closed.get()) return null;
        // Rounds down to whole frames but never below one: with 4-byte frames, 4097 gives 4096 and
        // 2 gives 4.
        int want = Math.max(frameBytes, size - size % frameBytes);
        ByteBuffer out = ByteBuffer.allocateDirect(want).order(ByteOrder.LITTLE_ENDIAN);
        while (out.hasRemaining()) {
            // queued only counts bytes still in the queue, so a chunk's length is subtracted as it
            // becomes head.
            if (head == null || headOffset >= head.length) {
                head = queue.poll();
                headOffset = 0;
                if (head == null) break;
                queued.addAndGet(-head.length);
            }
            int n = Math.min(out.remaining(), head.length - headOffset);
            out.put(head, headOffset, n);
            headOffset += n;
        }
        if (out.position() == 0) {
            // Underrun: a tenth of a second of silence keeps the source playing.
            int silence = Math.min(want, Math.max(frameBytes, (int) (format.getSampleRate() / 10) * frameBytes));
            out.put(new byte[silence]);
        } else if (!primed) {
            primed = true;
            onPrimed.run();
        }
        out.flip();
        return out;
    }

    @Override
    public void close() {
        // compareAndSet lets only the first close clear the queue and run onClosed.
        if (!closed.compareAndSet(false, true)) return;
        queue.clear();
        queued.set(0);
        onClosed.run();
    }
}

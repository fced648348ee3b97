/*
 * Turns a fixed 480x300 ARGB image into a deflate-compressed stream: a magic int, width and height
 * shorts, then one RGB565 short per pixel. It decodes such a stream back to opaque ARGB.
 * Compressed size is capped at MAX_BYTES in both directions. chunks and validChunk define how a
 * payload is split into CHUNK-byte pieces for PhotoAssembly.
 */
package com.minefen.scp5ktacz.tablet.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class PhotoCodec {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 300;
    public static final int PIXELS = 144000;
    public static final int RAW_BYTES = 288000;
    public static final int MAX_BYTES = RAW_BYTES + 1024;
    public static final int CHUNK = 24576;
    private static final int MAGIC = 0x4C545031;

    private PhotoCodec() {}

    public static byte[] encode(int[] argb) throws IOException {
        if (argb == null || argb.length != PIXELS) {
            throw new IOException("Invalid photo dimensions");
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            out.writeInt(MAGIC);
            out.writeShort(WIDTH);
            out.writeShort(HEIGHT);
            // Keeps the top 5, 6 and 5 bits of red, green and blue; alpha is dropped.
            for (int c : argb) {
                // Pack each pixel as RGB565.
                out.writeShort(((c >> 19) & 31) << 11 | ((c >> 10) & 63) << 5 | ((c >> 3) & 31));
            }
        }
        final byte[] result = bytes.toByteArray();
        if (result.length > MAX_BYTES) {
            throw new IOException("Oversized photo");
        }
        return result;
    }

    public static int[] decode(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length < 12 || bytes.length > MAX_BYTES) {
            throw new IOException("Invalid photo payload");
        }
        try (DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(bytes)))) {
            // The header must match exactly, so streams of any other size fail here.
            if (in.readInt() != MAGIC || in.readUnsignedShort() != WIDTH || in.readUnsignedShort() != HEIGHT) {
                throw new IOException("Invalid photo header");
            }
            final int[] pixels = new int[PIXELS];
            for (int i = 0; i < pixels.length; i++) {
                final int c = in.readUnsignedShort();
                final int r = (c >> 11) & 31;
                final int g = (c >> 5) & 63;
                final int b = c & 31;
                // Widens each channel by repeating its high bits, so red 31 becomes 248|7 = 255
                // and green 63 becomes 252|3 = 255.
                pixels[i] = 0xFF000000
                        | (((r << 3) | (r >> 2)) << 16)
                        | (((g << 2) | (g >> 4)) << 8)
                        | ((b << 3) | (b >> 2));
            }
            // Reject any trailing data.
            if (in.read() != -1) {
                throw new IOException("Extra photo data");
            }
            return pixels;
        }
    }

    public static int chunks(int total) {
        // Ceiling division: a total of 50000 gives 3 chunks.
        return (total + CHUNK - 1) / CHUNK;
    }

    /**
     * Every chunk but the last is exactly CHUNK bytes, and the last holds the remainder. For total
     * 50000, index 2 must be 848 bytes long.
     */
    public static boolean validChunk(int total, int index, int length) {
        return total >= 12 && total <= MAX_BYTES
                && index >= 0 && index < chunks(total)
                && length == Math.min(CHUNK, total - index * CHUNK);
    }
}

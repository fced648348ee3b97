/*
 * Checks the photo rules on plain arrays with no game running: PhotoCodec encoding and its
 * rejections, chunk counting with PhotoAssembly rebuilding an encoded photo from chunks, and
 * PhotoDoodle strokes with undo. pixels(seed) builds a reproducible image whose colours survive
 * RGB565, so a round trip can be compared exactly. Every image and payload is built inside the
 * test.
 */
package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.tablet.core.PhotoAssembly;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.minefen.scp5ktacz.tablet.core.PhotoDoodle;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

/** The photo rules the camera and the transfers rest on: the .lttp codec, chunk assembly and doodles. */
class PhotoRulesTest {
    static int[] pixels(long seed) {
        int[] argb = new int[PhotoCodec.PIXELS];
        Random random = new Random(seed);
        // colours RGB565 holds exactly: 5/6/5 bits, the low bits copied from the high ones
        for (int i = 0; i < argb.length; i++) {
            int r = random.nextInt(32), g = random.nextInt(64), b = random.nextInt(32);
            // Each channel widens to 8 bits by repeating its top bits: r = 31 gives 248 | 7 = 255,
            // r = 16 gives 128 | 4 = 132; alpha is always 0xFF.
            argb[i] = 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
        }
        return argb;
    }

    @Test
    void codecRoundTripsAndRejectsBadPayloads() throws IOException {
        int[] argb = pixels(1);
        byte[] bytes = PhotoCodec.encode(argb);
        assertArrayEquals(argb, PhotoCodec.decode(bytes));
        // An all-zero input decodes with alpha 0xFF, so the codec does not keep the alpha it was
        // given.
        assertEquals(0xFF000000, PhotoCodec.decode(PhotoCodec.encode(new int[PhotoCodec.PIXELS]))[7]);
        // A pixel count of PIXELS − 1 is refused by encode itself, with an IOException rather than
        // an unchecked exception.
        assertThrows(IOException.class, () -> PhotoCodec.encode(new int[PhotoCodec.PIXELS - 1]));
        assertThrows(IOException.class, () -> PhotoCodec.decode(Arrays.copyOf(bytes, bytes.length / 2)));
        assertThrows(IOException.class, () -> PhotoCodec.decode(new byte[100]));
        assertThrows(IOException.class, () -> PhotoCodec.decode(new byte[PhotoCodec.MAX_BYTES + 1]));
        byte[] other = PhotoCodec.encode(pixels(2));
        // Flipping bit 0x40 five bytes from the end must still be caught on decode.
        other[other.length - 5] ^= 0x40;   // a damaged deflate stream or checksum
        assertThrows(IOException.class, () -> PhotoCodec.decode(other));
    }

    @Test
    void chunksAssembleInAnyOrderAndOnlyWhenValid() throws IOException {
        byte[] bytes = PhotoCodec.encode(pixels(3));
        int n = PhotoCodec.chunks(bytes.length);
        // More than two chunks means the loop covers a first, at least one middle and a last
        // chunk.
        assertTrue(n > 2);
        PhotoAssembly assembly = new PhotoAssembly(bytes.length);
        // Chunks arrive from last to first; until the final one lands the assembly is incomplete
        // and bytes() throws IllegalStateException.
        for (int i = n - 1; i >= 0; i--) {
            assertFalse(assembly.complete());
            assertThrows(IllegalStateException.class, assembly::bytes);
            // Chunk i covers [i × CHUNK, min(length, (i + 1) × CHUNK)), so only the last chunk may
            // be shorter.
            int from = i * PhotoCodec.CHUNK, to = Math.min(bytes.length, from + PhotoCodec.CHUNK);
            assertTrue(assembly.add(bytes.length, i, Arrays.copyOfRange(bytes, from, to)));
            if (i == n - 1) assertTrue(assembly.add(bytes.length, i, Arrays.copyOfRange(bytes, from, to)), "a repeat is harmless");
        }
        assertTrue(assembly.complete());
        assertArrayEquals(bytes, assembly.bytes());

        // A total of 30000 gives two chunks here, index 0 of exactly CHUNK bytes and index 1 of
        // 30000 − CHUNK; each add below breaks one of those rules and must return false.
        PhotoAssembly other = new PhotoAssembly(30000);
        assertFalse(other.add(30001, 0, new byte[PhotoCodec.CHUNK]), "another total");
        assertFalse(other.add(30000, 2, new byte[1]), "past the last chunk");
        assertFalse(other.add(30000, 0, new byte[PhotoCodec.CHUNK - 1]), "a short middle chunk");
        assertFalse(other.add(30000, 1, new byte[30000 - PhotoCodec.CHUNK + 1]), "a long last chunk");
        assertFalse(other.add(30000, 1, null));
        // After all those refusals the correct last chunk is still accepted, so a bad chunk does
        // not spoil the assembly.
        assertTrue(other.add(30000, 1, new byte[30000 - PhotoCodec.CHUNK]));
        // A total of 11 is too small and MAX_BYTES + 1 too large; both are refused by the
        // constructor.
        assertThrows(IOException.class, () -> new PhotoAssembly(11));
        assertThrows(IOException.class, () -> new PhotoAssembly(PhotoCodec.MAX_BYTES + 1));
    }

    @Test
    void doodleStrokesUndoToTheOriginal() {
        int[] photo = pixels(4);
        PhotoDoodle doodle = new PhotoDoodle(photo);
        // A green stroke of width 2 from (10, 10) to (30, 10); the colour is given without alpha
        // and comes back with 0xFF alpha.
        doodle.begin(10, 10, 0x00FF00, 2);
        doodle.point(30, 10);
        doodle.end();
        int[] one = doodle.pixels().clone();
        assertEquals(0xFF00FF00, one[10 * PhotoCodec.WIDTH + 20]);
        // Row 12 under the end point is painted but row 13 is not, so this brush reaches two rows
        // from the line.
        assertEquals(0xFF00FF00, one[12 * PhotoCodec.WIDTH + 30]);
        assertEquals(photo[13 * PhotoCodec.WIDTH + 30], one[13 * PhotoCodec.WIDTH + 30]);
        // The start point clamps to x 0 and the last row; the pixels are read before end(), so an
        // open stroke is already painted, and the widest brush reaches x 12 but not x 13.
        doodle.begin(-50, 900, 0xFF0000, 40);   // clamped to the photo and to the widest brush
        assertEquals(0xFFFF0000, doodle.pixels()[(PhotoCodec.HEIGHT - 1) * PhotoCodec.WIDTH + 12]);
        assertEquals(photo[(PhotoCodec.HEIGHT - 1) * PhotoCodec.WIDTH + 13], doodle.pixels()[(PhotoCodec.HEIGHT - 1) * PhotoCodec.WIDTH + 13]);
        // The first undo removes the unfinished second stroke, the second undo returns to the
        // untouched photo.
        doodle.undo();
        assertArrayEquals(one, doodle.pixels());
        doodle.undo();
        assertArrayEquals(photo, doodle.pixels());
        // A wrong-sized array is refused here with IllegalArgumentException, unlike the codec's
        // IOException.
        assertThrows(IllegalArgumentException.class, () -> new PhotoDoodle(new int[5]));
    }
}

/*
 * Rebuilds a payload of known length from CHUNK-sized pieces that may arrive in any order or more
 * than once. Each chunk is copied to offset index * CHUNK, and a BitSet tracks which slots are
 * filled. bytes() hands out the buffer only once every slot is present.
 */
package com.minefen.scp5ktacz.tablet.core;

import java.io.IOException;
import java.util.BitSet;

public final class PhotoAssembly {
    private final byte[] data;
    private final BitSet received = new BitSet();

    public PhotoAssembly(int total) throws IOException {
        if (total < 12 || total > PhotoCodec.MAX_BYTES) {
            throw new IOException("Invalid photo transfer length");
        }
        data = new byte[total];
    }

    public boolean add(int total, int index, byte[] chunk) {
        if (total != data.length
                || chunk == null
                || !PhotoCodec.validChunk(total, index, chunk.length)) {
            return false;
        }
        // The first copy of a chunk wins; repeats still return true but change nothing.
        if (!received.get(index)) {
            System.arraycopy(chunk, 0, data, index * PhotoCodec.CHUNK, chunk.length);
            received.set(index);
        }
        return true;
    }

    public boolean complete() {
        return received.cardinality() == PhotoCodec.chunks(data.length);
    }

    public byte[] bytes() {
        if (!complete()) {
            throw new IllegalStateException("Incomplete photo");
        }
        // Returns the internal array itself.
        return data;
    }
}

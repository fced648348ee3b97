// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.audio.OggAudioStream (SRG names): decodes .ogg with stb_vorbis into 16-bit little-endian PCM.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class OggAudioStream implements AudioStream {
    private final ByteBuffer encoded;
    private final AudioFormat audioFormat;
    private final int channels;
    private long handle;

    public OggAudioStream(InputStream input) throws IOException {
        // The whole input is read into native memory up front and decoded from memory. Minecraft's
        // class instead pushes the stream to stb_vorbis in chunks as it decodes.
        byte[] bytes = input.readAllBytes();
        encoded = MemoryUtil.memAlloc(Math.max(1, bytes.length));
        encoded.put(bytes).flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            handle = STBVorbis.stb_vorbis_open_memory(encoded, error, null);
            if (handle == 0L) {
                MemoryUtil.memFree(encoded);
                throw new IOException("Failed to read Ogg file, error " + error.get(0));
            }
            STBVorbisInfo info = STBVorbisInfo.malloc(stack);
            STBVorbis.stb_vorbis_get_info(handle, info);
            channels = info.channels();
            audioFormat = new AudioFormat(info.sample_rate(), 16, channels, true, false);
        }
    }

    @Override
    public AudioFormat m_6206_() {
        return audioFormat;
    }

    /** Decodes about {@code size} bytes; an empty buffer at the end of the stream. */
    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        if (handle == 0L) throw new IOException("Stream is closed");
        int frames = Math.max(1, size / (2 * channels));
        ShortBuffer samples = MemoryUtil.memAllocShort(frames * channels);
        try {
            int done = 0;
            while (done < frames) {
                samples.position(done * channels);
                int got = STBVorbis.stb_vorbis_get_samples_short_interleaved(handle, channels, samples);
                if (got <= 0) break;
                done += got;
            }
            ByteBuffer out = ByteBuffer.allocate(done * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < done * channels; i++) out.putShort(samples.get(i));
            return out.flip();
        } finally {
            MemoryUtil.memFree(samples);
        }
    }

    /**
     * Frees only the decoder and its native buffer. The InputStream given to the constructor is
     * not closed here, whereas Minecraft's class closes it.
     */
    @Override
    public void close() {
        if (handle != 0L) {
            STBVorbis.stb_vorbis_close(handle);
            handle = 0L;
            MemoryUtil.memFree(encoded);
        }
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.LoopingAudioStream (SRG names): reopens the decoded file each time it ends.
package net.minecraft.client.sounds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public class LoopingAudioStream implements AudioStream {
    private final AudioStreamProvider f_120157_;
    private final byte[] f_120159_;
    private AudioStream f_120158_;

    public LoopingAudioStream(AudioStreamProvider provider, InputStream in) throws IOException {
        f_120157_ = provider;
        try (in) {
            // The whole file is held in memory here; Minecraft rewinds a buffered stream with mark
            // and reset instead.
            f_120159_ = in.readAllBytes();
        }
        f_120158_ = provider.m_120167_(new ByteArrayInputStream(f_120159_));
    }

    @Override
    public AudioFormat m_6206_() {
        return f_120158_.m_6206_();
    }

    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        ByteBuffer data = f_120158_.m_7118_(size);
        if (data == null || !data.hasRemaining()) {
            f_120158_.close();
            f_120158_ = f_120157_.m_120167_(new ByteArrayInputStream(f_120159_));
            data = f_120158_.m_7118_(size);
        }
        return data;
    }

    @Override
    public void close() throws IOException {
        f_120158_.close();
    }

    @FunctionalInterface
    public interface AudioStreamProvider {
        AudioStream m_120167_(InputStream in) throws IOException;
    }
}

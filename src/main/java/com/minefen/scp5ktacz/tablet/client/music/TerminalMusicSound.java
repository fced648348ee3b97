/*
 * Plays streamed PCM audio from another player as a positional sound. Each push() moves the sound,
 * sets its volume and appends bytes to the one TerminalPcmStream that getStream returns. Each
 * m_7788_ call follows the source player if they are in the level, and stops the sound once
 * packets stop arriving. The volatile fields let stop requests and packet times set in one place
 * be seen by the checks in another.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.block.PneumaSounds;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class TerminalMusicSound extends SimpleSoundInstance implements TickableSoundInstance {
    private final UUID sourcePlayer;
    private final TerminalPcmStream stream;
    private volatile boolean stopped;
    private volatile long lastPacketNanos = System.nanoTime();

    TerminalMusicSound(UUID sourcePlayer, UUID streamId, Vec3 pos, float sampleRate, int channels, float gain) {
        // Gain is clamped to 0–1 and then scaled by 1.25, so a gain of 0.8 gives volume 1.0 and
        // any gain above 1 gives 1.25.
        super(PneumaSounds.TABLET_MUSIC_STREAM.get(), SoundSource.RECORDS, 1.25F * Math.max(0.0F, Math.min(1.0F, gain)),
                1.0F, RandomSource.m_216327_(), pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.sourcePlayer = sourcePlayer;
        // When the stream is closed from outside, the callback marks this sound stopped, so
        // m_7801_ reports it finished.
        this.stream = new TerminalPcmStream(sampleRate, channels, () -> TerminalMusicClient.playbackPrimed(streamId), this::streamClosedByMinecraft);
    }

    private void streamClosedByMinecraft() {
        stopped = true;
    }

    void push(Vec3 pos, float gain, byte[] bytes) {
        f_119575_ = pos.f_82479_;
        f_119576_ = pos.f_82480_;
        f_119577_ = pos.f_82481_;
        f_119573_ = 1.25F * Math.max(0.0F, Math.min(1.0F, gain));
        // Refreshing this timestamp keeps the 2.5-second silence check in m_7788_ from stopping
        // the sound.
        lastPacketNanos = System.nanoTime();
        stream.append(bytes);
    }

    void stopNow() {
        stopped = true;
        stream.close();
    }

    @Override
    public boolean m_7801_() {
        return stopped;
    }

    @Override
    public void m_7788_() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            Player source = mc.f_91073_.m_46003_(sourcePlayer);
            if (source != null) {
                f_119575_ = source.m_20185_();
                f_119576_ = source.m_20186_() + source.m_20206_() * 0.55D;
                f_119577_ = source.m_20189_();
            }
        }
        // Stop when no audio packet has arrived for 2.5 seconds
        if (System.nanoTime() - lastPacketNanos > 2_500_000_000L)
            stopNow();
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // The same stream instance is returned on every call, whatever the looping flag says.
        return CompletableFuture.completedFuture(stream);
    }
}

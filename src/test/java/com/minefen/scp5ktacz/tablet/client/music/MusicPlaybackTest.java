/*
 * Plays library tracks through the tablet's LOCAL output and checks what the client sound engine
 * receives. Before any test runs, the class writes one ogg and two stereo wav files, opens the
 * PLAYER page and switches the output to local. The started helper ties a page action to the next
 * TerminalMusicSound recorded by the shared sound listener, then waits until the broadcaster
 * reports local playback. The last test drives TerminalPcmStream directly: appended PCM is served
 * in whole frames, silence fills the gaps, a prime callback fires on the first real audio, and
 * close runs its callback once.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.block.PneumaSounds;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import javax.sound.sampled.AudioFormat;

import static com.minefen.scp5ktacz.tablet.client.music.MusicTesting.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Local playback, decoded by the tablet and played by the sound engine over the PCM stream. */
class MusicPlaybackTest {
    /**
     * These are set once in open and shared by every test. The row numbers used later depend on
     * the name sort listing a, b and then the ogg.
     */
    private static Path ogg, a, b;

    @BeforeAll
    static void open() throws Exception {
        giveTablet(game.player, 0);
        ticks(3);
        ogg = ogg("signal.ogg");
        a = wav("a one.wav", 22050, 2, 0.4);
        b = wav("b two.wav", 22050, 2, 0.4);
        listed(ogg, a, b);
        openPlayer();
        click(120, 296); // output: local
        assertEquals(TerminalMusicDeviceState.OutputMode.LOCAL, TerminalMusicBroadcaster.outputMode());
    }

    /** Waits for the next stream sound, until the sound engine has read real audio from it. */
    private static TerminalMusicSound started(Runnable action) {
        // The recorded sound list only grows, so the first sound started after the action sits at
        // index before.
        int before = music().size();
        action.run();
        until("the sound engine reads real audio", () -> music().size() > before
                && "pneuma.tablet.player.local_playing".equals(TerminalMusicBroadcaster.statusKey()));
        TerminalMusicSound sound = music().get(before);
        assertTrue(playing(sound));
        return sound;
    }

    @Test
    void theOggPlaysOnTheTabletStreamUntilItEnds() {
        row(2); // a one, b two, Signal Fire
        assertEquals(ogg, TerminalMusicBroadcaster.selected());
        TerminalMusicSound sound = started(() -> play());
        // The new sound must carry the same identifier as the registered TABLET_MUSIC_STREAM
        // event, so playback goes through the tablet's stream sound.
        assertEquals(PneumaSounds.TABLET_MUSIC_STREAM.get().m_11660_(), sound.m_7904_());
        assertTrue(sound.m_5891_().m_119797_(), "a stream sound");
        // The ogg lasts 0.25 s, so the broadcaster finishes it by itself well inside the 10 s
        // wait.
        until("the track ends", () -> !TerminalMusicBroadcaster.broadcasting());
        assertEquals("pneuma.tablet.player.finished", TerminalMusicBroadcaster.statusKey());
        until("its sound stops", () -> !playing(sound));
    }

    // Stop forgets the active tablet (settings changed after it go elsewhere): every setting is made before it
    @Test
    void controlsFavouriteQueueModeVolumeNextPreviousAndStop() {
        row(1);
        click(350, 296); // favourite b
        for (int i = 0; i < 3; i++) click(400, 88); // sort: favourites first
        row(0);
        assertEquals(b, TerminalMusicBroadcaster.selected());
        click(400, 88); // sort: name
        click(430, 296); // enqueue b
        // Row 0 selects a, so play starts a while b waits in the queue.
        row(0);
        click(400, 270);
        click(400, 270); // mode: loop all, loop one
        assertEquals(TerminalMusicBroadcaster.PlayMode.LOOP_ONE, TerminalMusicBroadcaster.playMode());
        click(210, 296); // volume -10 %

        TerminalMusicSound first = started(() -> play());
        assertEquals(a, TerminalMusicBroadcaster.selected());
        // One volume step down scales the sound's value from 1.25 to 1.25 × 0.9 = 1.125.
        assertEquals(1.25F * 0.9F, first.m_7769_(), 1e-4);
        // Null arguments are enough to join the stream and read its format. Both wav files were
        // written with two channels.
        assertEquals(2, first.getStream(null, null, false).join().m_6206_().getChannels(), "local playback keeps stereo");
        click(310, 296);
        // The empty action waits for the sound that the broadcaster starts by itself when a
        // finishes. The queued b must come before anything the play mode would pick.
        started(() -> {});
        assertEquals(b, TerminalMusicBroadcaster.selected(), "the queued track follows");
        assertTrue(TerminalMusicBroadcaster.queue().isEmpty());
        // The queue is now empty and loop one is set, so the end of b starts b again as a new
        // sound.
        TerminalMusicSound looped = started(() -> {});
        assertEquals(b, TerminalMusicBroadcaster.selected(), "loop one plays it again");
        click(400, 270);
        click(400, 270); // mode: shuffle, stop after track

        started(() -> click(330, 270)); // next
        assertEquals(ogg, TerminalMusicBroadcaster.selected());
        // Moving to the next track replaces the looping b sound, so the old sound must stop.
        until("the replaced stream stops", () -> !playing(looped));
        // The control at 120,270 returns to b, the track that played before the ogg.
        TerminalMusicSound previous = started(() -> click(120, 270));
        assertEquals(b, TerminalMusicBroadcaster.selected());
        click(280, 270); // stop
        assertEquals("pneuma.tablet.player.stopped", TerminalMusicBroadcaster.statusKey());
        assertFalse(TerminalMusicBroadcaster.broadcasting());
        until("its sound stops", () -> !playing(previous));

        row(0); // picked after the stop, while the tablet's own last pick is b
        assertEquals(a, TerminalMusicBroadcaster.selected());
        started(() -> play());
        assertEquals(a, TerminalMusicBroadcaster.selected(), "the picked track stays selected while it plays");
        // 0.4 s is the length both wav files were written with.
        assertEquals(0.4, TerminalMusicBroadcaster.durationSeconds(), 0.01);
        until("it ends", () -> !TerminalMusicBroadcaster.broadcasting());
    }

    @Test
    void pcmStreamGivesQueuedAudioSilenceOnUnderrunAndClosesOnce() throws Exception {
        // One-element arrays let the lambdas count how many times each callback runs.
        int[] primed = {0}, closed = {0};
        TerminalPcmStream stream = new TerminalPcmStream(8000F, 2, () -> primed[0]++, () -> closed[0]++);
        AudioFormat format = stream.m_6206_();
        // The formats are compared by their string: 8000 Hz, 16-bit signed little-endian, two
        // channels. One frame is therefore 4 bytes.
        assertEquals(new AudioFormat(8000F, 16, 2, true, false).toString(), format.toString());

        // Nothing has been appended yet, so the read returns zeros in a whole number of 4-byte
        // frames.
        ByteBuffer silence = stream.m_7118_(4000);
        assertTrue(silence.remaining() > 0 && silence.remaining() % 4 == 0, "silence keeps the source playing");
        while (silence.hasRemaining()) assertEquals(0, silence.get());
        assertEquals(0, primed[0], "silence does not prime");

        stream.append(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        stream.append(new byte[]{9, 10, 11, 12});
        // A request for 10 bytes gets two frames (8 bytes), which is the whole first chunk. The
        // second chunk is left for the next read.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, bytes(stream.m_7118_(10)), "whole frames, in order");
        // The prime callback fires on the first read that returns real audio.
        assertEquals(1, primed[0]);
        assertArrayEquals(new byte[]{9, 10, 11, 12}, bytes(stream.m_7118_(4000)));
        // Once the queue is drained, reads fall back to silence instead of ending.
        assertTrue(stream.m_7118_(4000).remaining() > 0);
        stream.append(new byte[]{1, 1, 1, 1});
        stream.m_7118_(4);
        assertEquals(1, primed[0], "primed once");

        stream.close();
        stream.close();
        // The second close must not run the close callback again.
        assertEquals(1, closed[0]);
        stream.append(new byte[]{1, 2, 3, 4});
        // After close, appended data is not served and the read returns null.
        assertNull(stream.m_7118_(4000), "a closed stream ends");
    }

    /**
     * Copies the buffer's remaining bytes, which moves its position to the end.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }
}

/*
 * Tests music broadcasting with the local player, Bob two blocks away and Carol out of range; the
 * helpers and the shared game come from MusicTesting. The local player broadcasts through the
 * client's player page. Bob has no client, so his chunks are fed straight to
 * TerminalMusicServer.chunk. mark records the size of the delivery list so that sent only looks at
 * messages delivered after it. The tests run in the declared order and share players, tablets and
 * config values; the last one logs the local player out.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.MusicChunk;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.MusicEnd;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.MusicFrame;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.MusicStatus;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;
import com.minefen.scp5ktacz.tablet.state.TerminalMusicServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.minefen.scp5ktacz.tablet.client.music.MusicTesting.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Broadcasting to the players in range, the relay's rules, and the ways a broadcast ends. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MusicBroadcastTest {
    private static ServerPlayer bob, carol;
    private static Path mono, stereo;

    @BeforeAll
    static void start() throws Exception {
        giveTablet(game.player, 0);
        bob = game.addPlayer("Bob"); // 2 blocks away
        carol = game.addPlayer("Carol");
        carol.m_6034_(100.5, 64, 0.5); // out of the 64 block range
        mono = wav("a tone.wav", 8000, 1, 3.0); // long enough to be ended by what each test does
        // One second of stereo at 22050 Hz. The second test expects it mixed down to 22050 samples
        // of 2 bytes, 44100 bytes in all.
        stereo = wav("b stereo.wav", 22050, 2, 1.0);
        // Row 0 of the player page is the mono tone and row 1 the stereo file, as start(row) uses
        // them.
        listed(mono, stereo);
    }

    /**
     * from is an index into the delivery list, normally a value taken from mark; players are
     * matched by identity.
     */
    private static List<Object> sent(ServerPlayer to, int from) {
        List<Object> out = new ArrayList<>();
        var all = TerminalNetwork.CHANNEL.remoteDeliveries();
        for (int i = from; i < all.size(); i++) if (all.get(i).player() == to) out.add(all.get(i).message());
        return out;
    }

    private static <T> List<T> sent(ServerPlayer to, int from, Class<T> type) {
        return sent(to, from).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static int mark() {
        return TerminalNetwork.CHANNEL.remoteDeliveries().size();
    }

    /** The local player starts broadcasting a track from the PLAYER page. */
    private static int start(int row) {
        // The tablet is given again because earlier tests clear slot 0. The mark is taken just
        // before play so the first frames are counted.
        giveTablet(game.player, 0);
        ticks(3);
        openPlayer();
        row(row);
        int mark = mark();
        play();
        return mark;
    }

    private static int broadcast(int row) {
        int mark = start(row);
        // The terminal is closed only after Bob's first frame, and the broadcast has to carry on
        // without the terminal open.
        until("Bob receives frames", () -> !sent(bob, mark, MusicFrame.class).isEmpty());
        closeTerminal();
        return mark;
    }

    /**
     * Checks that Bob gets a MusicEnd, the broadcaster stops with the expected status key, and ten
     * more ticks send Bob no frames after a fresh mark.
     */
    private static void ended(int mark, String status) {
        until("Bob is told the stream ended", () -> !sent(bob, mark, MusicEnd.class).isEmpty());
        until("the broadcast stops", () -> !TerminalMusicBroadcaster.broadcasting());
        assertEquals(status, TerminalMusicBroadcaster.statusKey());
        int after = mark();
        ticks(10);
        assertTrue(sent(bob, after, MusicFrame.class).isEmpty(), "no frames after the end");
    }

    @Test
    @Order(1)
    void aPlayerInRangeHearsTheBroadcastOneOutOfRangeDoesNotAndTossingTheTabletEndsIt() {
        int mark = broadcast(0);
        MusicFrame frame = sent(bob, mark, MusicFrame.class).get(0);
        assertEquals(game.player.m_20148_(), frame.source());
        until("the broadcaster hears itself", () -> "pneuma.tablet.player.broadcasting".equals(TerminalMusicBroadcaster.statusKey()));
        // The newest music sound is taken to be the broadcaster's own playback.
        TerminalMusicSound own = music().get(music().size() - 1);
        assertTrue(playing(own));

        game.press(81); // Q: drop the selected tablet
        game.release(81);
        ended(mark, "pneuma.tablet.player.tablet_removed");
        // Carol, 100 blocks out, gets neither frames nor the end message.
        assertTrue(sent(carol, mark, MusicFrame.class).isEmpty() && sent(carol, mark, MusicEnd.class).isEmpty(), "Carol is out of range");
        until("the broadcaster's own sound stops", () -> !playing(own));
    }

    @Test
    @Order(2)
    void broadcastFramesAreMonoWholeInSequenceAndPacedInRealTime() {
        int mark = start(1);
        List<Long> arrivals = new ArrayList<>();
        until("the track's end", () -> {
            while (arrivals.size() < sent(bob, mark, MusicFrame.class).size()) arrivals.add(System.nanoTime());
            return !sent(bob, mark, MusicEnd.class).isEmpty();
        });
        List<MusicFrame> frames = sent(bob, mark, MusicFrame.class);
        int total = 0;
        for (int i = 0; i < frames.size(); i++) {
            MusicFrame f = frames.get(i);
            // Sequence numbers start at 0 with no gaps; each frame is mono, at most 8192 bytes,
            // and of even length.
            assertEquals(i, f.sequence());
            assertEquals(1, f.channels(), "stereo is mixed down for broadcast");
            assertTrue(f.bytes().length <= 8192 && f.bytes().length % 2 == 0);
            total += f.bytes().length;
        }
        assertEquals(22050 * 2, total, "one second of mono audio");
        // Over 0.7 s must pass between the first and last arrival of the one-second track.
        assertTrue(arrivals.get(arrivals.size() - 1) - arrivals.get(0) > 700_000_000L, "a second of audio is not sent at once");
        closeTerminal();
    }

    @Test
    @Order(3)
    void takingTheTabletOutOfTheInventoryEndsTheBroadcast() {
        int mark = broadcast(0);
        // Emptying slot 0 ends the broadcast with the same status key as dropping the tablet.
        game.player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        ended(mark, "pneuma.tablet.player.tablet_removed");
    }

    // Bob has no client of his own: his chunks go straight to the server's handler for MusicChunk
    private static void chunk(UUID stream, int sequence) {
        TerminalMusicServer.chunk(bob, new MusicChunk(new UUID(0, 0), stream, sequence, 8000F, 1, "Bob's song", 1F, new byte[1600]));
    }

    private static MusicStatus lastStatus(int mark) {
        List<MusicStatus> statuses = sent(bob, mark, MusicStatus.class);
        // null when no status has been sent since the mark.
        return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
    }

    @Test
    @Order(4)
    void theRelayKeepsToRangeAndListenerLimitAndTellsOnlyWhatPrivacyAllows() {
        ServerPlayer dave = game.addPlayer("Dave"); // 4 blocks from Bob, the local player 2
        giveTablet(bob, 0);
        ticks(2);
        UUID stream = UUID.randomUUID();
        // With one listener allowed and EXACT privacy, only the local player, 2 blocks from Bob,
        // gets the frame; Dave, 4 blocks away, gets nothing. Bob also receives his own frame, and
        // the status is (stream, 0, 2, 1).
        Scp5kCommonConfig.TABLET_MUSIC_MAX_LISTENERS.set(1);
        Scp5kCommonConfig.TABLET_MUSIC_LISTENER_PRIVACY.set("EXACT");
        int mark = mark();
        int sounds = music().size();
        chunk(stream, 0);
        assertEquals(1, sent(bob, mark, MusicFrame.class).size(), "the sender hears itself");
        assertTrue(sent(dave, mark, MusicFrame.class).isEmpty(), "only the nearest listener");
        assertTrue(sent(carol, mark, MusicFrame.class).isEmpty());
        assertEquals(new MusicStatus(stream, 0, 2, 1), lastStatus(mark));
        until("the local player hears Bob", () -> music().size() > sounds);

        // With the limit at 0 Dave also receives the frame, so 0 does not block listeners here;
        // under BUCKETED the status becomes (stream, 0, 1, 2).
        Scp5kCommonConfig.TABLET_MUSIC_MAX_LISTENERS.set(0);
        Scp5kCommonConfig.TABLET_MUSIC_LISTENER_PRIVACY.set("BUCKETED");
        chunk(stream, 1);
        assertEquals(1, sent(dave, mark, MusicFrame.class).size());
        assertEquals(new MusicStatus(stream, 0, 1, 2), lastStatus(mark), "two listeners: the 'few' bucket");

        // Sequence 1 again is dropped. A chunk for a second stream while the first is live gets
        // code 3 with (0, -1).
        chunk(stream, 1);
        assertEquals(1, sent(dave, mark, MusicFrame.class).size(), "a repeated chunk is dropped");
        UUID second = UUID.randomUUID();
        chunk(second, 0);
        assertEquals(new MusicStatus(second, 3, 0, -1), lastStatus(mark), "one broadcast at a time");

        // Stopping the stream sends Dave one MusicEnd.
        TerminalMusicServer.stop(bob, stream);
        assertEquals(1, sent(dave, mark, MusicEnd.class).size());
        Scp5kCommonConfig.TABLET_MUSIC_LISTENER_PRIVACY.set("HIDDEN");
        // Under HIDDEN the status is (second, 0, 0, -1). Even after 1100 ms, chunk 1 adds no
        // further status.
        chunk(second, 0);
        assertEquals(new MusicStatus(second, 0, 0, -1), lastStatus(mark));
        int statuses = sent(bob, mark, MusicStatus.class).size();
        sleep(1100);
        chunk(second, 1);
        assertEquals(statuses, sent(bob, mark, MusicStatus.class).size(), "hidden is told once");
        TerminalMusicServer.stop(bob, second);
        // Dave is removed so that only Bob and Carol remain beside the local player for later
        // tests.
        game.server.m_6846_().m_11286_(dave);
    }

    @Test
    @Order(5)
    void aListenerWhoMutesBobStopsHearingHimUntilUnmuted() throws Exception {
        giveTablet(bob, 0);
        UUID stream = UUID.randomUUID();
        int sounds = music().size();
        chunk(stream, 0);
        until("Bob's stream plays", () -> music().size() > sounds);
        // The first music sound added after the count is Bob's stream.
        TerminalMusicSound heard = music().get(sounds);
        giveTablet(game.player, 0);
        ticks(2);
        openPlayer();
        click(290, 65); // Nearby
        click(420, 110); // mute Bob
        assertTrue(TerminalMusicPreferences.muted(bob.m_20148_()));
        // The mute list is written to music_muted.json under the config directory, and it must
        // contain Bob's UUID.
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma/music_muted.json")).contains(bob.m_20148_().toString()));
        until("Bob's sound stops", () -> !playing(heard));
        chunk(stream, 1);
        ticks(3);
        // While Bob is muted, chunk 1 creates no new sound, so the count stays at sounds + 1.
        assertEquals(sounds + 1, music().size(), "muted: nothing plays");

        click(420, 110); // unmute
        assertFalse(TerminalMusicPreferences.muted(bob.m_20148_()));
        chunk(stream, 2);
        // After unmuting, chunk 2 starts a new sound at index sounds + 1.
        until("Bob is heard again", () -> music().size() > sounds + 1 && playing(music().get(sounds + 1)));
        closeTerminal();

        // the sound system closing the stream ends that sound; Bob's next chunk starts a new one
        game.minecraft.m_91106_().m_120386_(null, null);
        until("the closed stream's sound stops", () -> !playing(music().get(sounds + 1)));
        chunk(stream, 3);
        until("a new sound takes over", () -> music().size() > sounds + 2);
        TerminalMusicServer.stop(bob, stream);
    }

    @Test
    @Order(6)
    void theServerRefusesChunksWithoutTabletOutOfOrderOrWhenBroadcastIsOff() {
        int mark = mark();
        // A new stream that starts at sequence 1 gets neither a frame nor a status.
        chunk(UUID.randomUUID(), 1);
        assertTrue(sent(bob, mark, MusicFrame.class).isEmpty() && lastStatus(mark) == null, "a stream starts at sequence 0");
        // Each setting is restored right after its case, so only the cleared tablet remains for
        // later tests. The codes are 1 for broadcast disabled, 2 for remote disallowed and 4 for
        // no tablet.
        Scp5kCommonConfig.TABLET_MUSIC_ENABLE_BROADCAST.set(false);
        chunk(UUID.randomUUID(), 0);
        assertEquals(1, lastStatus(mark).code(), "broadcast disabled");
        Scp5kCommonConfig.TABLET_MUSIC_ENABLE_BROADCAST.set(true);
        Scp5kCommonConfig.TABLET_MUSIC_ALLOW_REMOTE.set(false);
        chunk(UUID.randomUUID(), 0);
        assertEquals(2, lastStatus(mark).code(), "remote music disallowed");
        Scp5kCommonConfig.TABLET_MUSIC_ALLOW_REMOTE.set(true);
        // Bob keeps no tablet after this.
        bob.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        chunk(UUID.randomUUID(), 0);
        assertEquals(4, lastStatus(mark).code(), "no tablet");
        assertTrue(sent(bob, mark, MusicFrame.class).isEmpty());
    }

    @Test
    @Order(7)
    void theBroadcasterLoggingOutEndsTheBroadcast() {
        int mark = broadcast(0);
        // m_11286_ removes the local player, which is why this test runs last; Bob must still be
        // told that the stream ended.
        game.server.m_6846_().m_11286_(game.player);
        until("Bob is told the stream ended", () -> !sent(bob, mark, MusicEnd.class).isEmpty());
    }
}

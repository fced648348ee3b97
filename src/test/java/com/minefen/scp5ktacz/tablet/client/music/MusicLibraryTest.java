/*
 * Drives the shared client game through the music folder and the PLAYER page, which is opened once
 * for the whole class. Each test writes files into the library directory, waits for the library to
 * probe them, and checks the titles, tag lines, durations and cover images read from Vorbis and
 * ID3 tags. Selection is read back from TerminalMusicBroadcaster after clicking page rows, so the
 * row order shows the current sort and search filter. The page and its search field carry over
 * between tests, so each test presses key 259 once for every character it typed before ending.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static com.minefen.scp5ktacz.tablet.client.music.MusicTesting.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The music folder, found and watched, with tags and covers; search and sort on the PLAYER page. */
class MusicLibraryTest {

    @BeforeAll
    static void open() {
        giveTablet(game.player, 0);
        ticks(3);
        openPlayer();
    }

    @Test
    void filesDroppedInTheFolderAreListedSearchedAndSorted() throws Exception {
        ticks(30); // the first scan has run: what follows is seen by the folder watch
        Path ogg = ogg("signal.ogg");
        Path wav = wav("ambient hum.wav", 8000, 1, 0.5);
        long written = System.nanoTime();
        listed(ogg, wav);
        // The clock starts only after both files are written, so the 3 s bound covers their
        // discovery and the probing of both files.
        assertTrue(System.nanoTime() - written < 3_000_000_000L, "seen by the folder watch, not the 10 s rescan");
        TerminalMusicLibrary.Track tagged = TerminalMusicLibrary.find(ogg);
        assertEquals("Signal Fire", tagged.displayTitle());
        assertEquals("Area Twelve · Site Archive", tagged.metadataLine());
        assertEquals(0.25, tagged.durationSeconds(), 0.01);
        assertEquals(2, image(tagged.cover()).getWidth(), "the 2x2 cover of the Vorbis picture block");
        assertEquals("ambient hum", TerminalMusicLibrary.find(wav).displayTitle());
        assertEquals(0.5, TerminalMusicLibrary.find(wav).durationSeconds(), 0.01);

        row(0); // sorted by name
        assertEquals(wav, TerminalMusicBroadcaster.selected());
        // One click moves the sort from name to duration. The 0.25 s ogg then comes before the 0.5
        // s wav, the reverse of the name order, where "ambient hum" is first.
        click(400, 88); // sort: duration
        row(0);
        assertEquals(ogg, TerminalMusicBroadcaster.selected());

        click(150, 88); // search field
        type("hum");
        row(0);
        assertEquals(wav, TerminalMusicBroadcaster.selected());
        row(1);
        // Only one track matches, so row 1 is empty and the click leaves the earlier selection in
        // place.
        assertEquals(wav, TerminalMusicBroadcaster.selected(), "one match only");
        // There is one press of key 259 for each of the three letters of "hum" before the next
        // search is typed.
        for (int i = 0; i < 3; i++) key(259);
        type("twelve"); // matches the artist tag
        row(0);
        assertEquals(ogg, TerminalMusicBroadcaster.selected());
        for (int i = 0; i < 6; i++) key(259);

        Files.delete(wav);
        // The wait fails after 10 s, so the delete must be noticed by the watch or by a rescan
        // within that time.
        until("the deleted file leaves the list", () -> TerminalMusicLibrary.find(wav) == null);
    }

    @Test
    void id3TagsAndCoverAreReadButMp3WithoutItsDecoderIsSkipped() throws Exception {
        // Builds a minimal ID3v2.3 tag by hand: title and artist text frames, each with a leading
        // 0 byte that selects ISO-8859-1, and then a picture frame.
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", ("\0Night Shift").getBytes(StandardCharsets.ISO_8859_1));
        frame(frames, "TPE1", ("\0Dispatch").getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream apic = new ByteArrayOutputStream();
        // The APIC body holds text encoding 0, the MIME type ended by a zero byte, picture type 3,
        // and an empty description ended by a zero byte; a 3x1 PNG follows.
        apic.write("\0image/png\0\3\0".getBytes(StandardCharsets.ISO_8859_1));
        ImageIO.write(new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB), "png", apic);
        frame(frames, "APIC", apic.toByteArray());
        int size = frames.size();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The tag header is "ID3", version 3.0, no flags, then the frames' total size as four
        // 7-bit groups with the high group first. For example, a size of 300 gives 0, 0, 2, 44.
        file.write(new byte[]{'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 127), (byte) (size >> 14 & 127), (byte) (size >> 7 & 127), (byte) (size & 127)});
        frames.writeTo(file);
        Path mp3 = TerminalMusicLibrary.directory().resolve("night.mp3");
        Files.write(mp3, file.toByteArray());
        // The listed helper cannot be used here because it waits for a duration of zero or more,
        // and this mp3 keeps -1. The wait is for a probed title instead.
        until("the mp3 is probed", () -> TerminalMusicLibrary.find(mp3) != null && !TerminalMusicLibrary.find(mp3).title().isEmpty());
        TerminalMusicLibrary.Track track = TerminalMusicLibrary.find(mp3);
        assertEquals("Night Shift", track.displayTitle());
        assertEquals("Dispatch", track.metadataLine());
        assertEquals(3, image(track.cover()).getWidth());
        assertEquals(-1.0, track.durationSeconds());

        click(150, 88);
        type("night");
        row(0);
        assertEquals(mp3, TerminalMusicBroadcaster.selected());
        // Counting the stream sounds before play lets the last assertion prove that no sound was
        // started for the skipped file.
        int sounds = music().size();
        play();
        until("the mp3 is skipped", () -> !TerminalMusicBroadcaster.broadcasting());
        assertEquals("pneuma.tablet.player.mp3_dependency", TerminalMusicBroadcaster.statusKey(), "the missing decoder is named");
        assertEquals(sounds, music().size());
        for (int i = 0; i < 5; i++) key(259);
    }

    /**
     * Writes one ID3v2.3 frame: the four-letter id, the body length as four big-endian bytes, and
     * two zero flag bytes. Unlike the size in the tag header, this size is a plain 32-bit value.
     */
    private static void frame(ByteArrayOutputStream out, String id, byte[] data) {
        out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length, 0, 0});
        out.writeBytes(data);
    }

    private static BufferedImage image(Path file) throws Exception {
        return ImageIO.read(file.toFile());
    }
}

package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.TerminalPointer;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import host.Game;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The game the music tests share, and the player's hands on it. */
final class MusicTesting {
    /**
     * One game is started when the class loads and is shared by every music test.
     */
    static final Game game = Game.start();
    /** Every sound the client's sound engine was asked to play. */
    static final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    static {
        // The listener is registered when the class loads, so it sees every sound played from then
        // on. CopyOnWriteArrayList lets music() iterate a snapshot while sounds are still being
        // added.
        MinecraftForge.EVENT_BUS.addListener((PlaySoundEvent e) -> played.add(e.getSound()));
    }

    private MusicTesting() {}

    /**
     * Play order is kept, so indexes taken from this list stay stable.
     */
    static List<TerminalMusicSound> music() {
        return played.stream().filter(s -> s instanceof TerminalMusicSound).map(s -> (TerminalMusicSound) s).toList();
    }

    static boolean playing(SoundInstance sound) {
        return game.minecraft.m_91106_().m_120403_(sound);
    }

    /** Ticks the game at about 20 ticks a second until the condition holds (10 s at most). */
    static void until(String what, BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            // The failure message carries the player's status key, to show where playback stopped.
            assertTrue(System.nanoTime() < end, "timed out waiting: " + what + " (" + TerminalMusicBroadcaster.statusKey() + ")");
            game.tick();
            sleep(40);
        }
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
            sleep(40);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static void giveTablet(ServerPlayer player, int slot) {
        player.m_150109_().f_35974_.set(slot, new ItemStack(FoundationTabletModule.TABLET.get()));
    }

    /** A 16-bit tone in the music folder. */
    static Path wav(String name, int rate, int channels, double seconds) throws IOException {
        // The frame count is truncated, e.g. 22050 * 0.4 = 8820.
        int frames = (int) (rate * seconds);
        byte[] pcm = new byte[frames * channels * 2];
        for (int i = 0; i < frames * channels; i++) {
            // i / channels is integer division, so both channels of a frame get the same sample.
            // An amplitude of 6000 stays well inside 16 bits.
            short s = (short) (6000 * Math.sin(i / channels * 0.2));
            // Low byte first, matching the little-endian format below.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        Path file = TerminalMusicLibrary.directory().resolve(name);
        AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
        // The AudioInputStream length is in frames, not bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames), AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    /** The kept test .ogg: 0.25 s mono at 8 kHz, tagged "Signal Fire" by "Area Twelve" on "Site Archive", with a cover. */
    static Path ogg(String name) throws IOException {
        Path file = TerminalMusicLibrary.directory().resolve(name);
        try (InputStream in = MusicTesting.class.getResourceAsStream("/tablet/signal.ogg")) {
            Files.write(file, in.readAllBytes());
        }
        return file;
    }

    /** Waits until the library lists the files with their probed durations. */
    static void listed(Path... files) {
        until("the library lists " + List.of(files), () -> {
            for (Path f : files) {
                TerminalMusicLibrary.Track t = TerminalMusicLibrary.find(f);
                // A negative duration means the library has not probed the file yet.
                if (t == null || t.durationSeconds() < 0) return false;
            }
            return true;
        });
    }

    /** Uses the tablet in the selected slot (right click) and goes to the PLAYER page of the open terminal. */
    static void openPlayer() {
        // Button 1 is held across a tick so the game sees a press before the release.
        game.mouse(1, true);
        game.tick();
        game.mouse(1, false);
        until("the terminal opens", TerminalController::interactive);
        // One more tick passes before clicking the PLAYER tab.
        game.tick();
        click(40, 230);
    }

    /** Clicks the window pixel that shows this point of the terminal's 512x320 page. */
    static void click(double u, double v) {
        // TerminalPointer must know the game before it can map the point to a window pixel.
        TerminalPointer.game = game;
        TerminalPointer.click(u, v);
    }

    static void closeTerminal() {
        game.press(256);
        game.release(256);
        // The controller must be idle and no screen left open.
        until("the terminal closes", () -> !TerminalController.busy() && game.minecraft.f_91080_ == null);
    }

    static void key(int key) {
        game.press(key);
        game.release(key);
    }

    static void type(String text) {
        for (char c : text.toCharArray()) game.minecraft.f_91068_.m_90889_(game.minecraft.m_91268_().m_85439_(), c, 0);
    }

    // PLAYER page points (TerminalMusicUI's layout)
    static void row(int row) {
        // Rows start at 110 and are 26 apart.
        click(200, 110 + 26 * row);
    }

    static void play() {
        click(200, 270);
    }
}

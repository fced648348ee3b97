/*
 * Drives the tablet's camera page and photo transfers through TerminalPointer against a live Game,
 * with a server player named Alex opened as the other party. The UI is clicked at fixed screen
 * coordinates; results are read from what the server sent Alex on TerminalNetwork.CHANNEL, the
 * local photo store and the messenger history. @BeforeAll paints the frame blue above and red
 * below after the sky stage, so a captured photo has known colours, and records every played sound
 * id. Alex has no client, so alexSends pushes his messages into the channel as though received
 * from him, and openAlex makes sure his session is parked before each server-side test.
 */
package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.tablet.client.media.TerminalCamera;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMediaFiles;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.media.TerminalPhotoStore;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalMapOverlay;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.Delivery;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.Photo;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.Result;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork.Upload;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static com.minefen.scp5ktacz.tablet.TerminalPointer.click;
import static com.minefen.scp5ktacz.tablet.TerminalPointer.game;
import static org.junit.jupiter.api.Assertions.*;

/** The camera page: shutter, album, doodle, delete and send; photos between two players and the server's checks. */
class TabletCameraTest {
    static ServerPlayer alex;
    /**
     * Filled by a listener for the whole run and never cleared, so checks only ask whether a sound
     * is present.
     */
    static final List<ResourceLocation> sounds = new ArrayList<>();
    /**
     * Raised before each OPEN request so every open carries a new nonce; heartbeats and CLOSE
     * reuse the current value.
     */
    static long nonce = 77;

    @BeforeAll
    static void start() throws Exception {
        // the world the camera sees: blue above, red below
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            // Only the AFTER_SKY stage paints, so the colours sit under whatever the world draws
            // later in the frame.
            if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
            var target = game.minecraft.m_91385_();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, target.f_83920_);
            // The whole main target is first cleared red.
            GL11.glClearColor(1, 0, 0, 1);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            // GL scissor y counts from the bottom, so a box starting at half the height covers the
            // upper half, which is then cleared blue.
            GL11.glScissor(0, target.f_83918_ / 2, target.f_83917_, target.f_83918_ / 2);
            GL11.glClearColor(0, 0, 1, 1);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            // Scissoring is switched off again so later drawing in the frame is not clipped.
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        });
        MinecraftForge.EVENT_BUS.addListener((PlaySoundEvent e) -> sounds.add(e.getSound().m_7904_()));
        alex = TerminalPointer.open("Alex");
    }

    /**
     * Collects the messages of the given type that the server sent Alex on the terminal channel.
     */
    static <T> List<T> toAlex(Class<T> type) {
        return TerminalPointer.to(TerminalNetwork.CHANNEL, alex, type);
    }

    @Test
    void shutterAlbumDoodleSendAndDelete() throws Exception {
        // Rows sit 28 pixels apart from y 54, and +10 lands inside a row, so this clicks the fifth
        // row at y 176.
        click(30, 54 + 4 * 28 + 10);   // messages: Alex is the first contact
        click(427, 297);               // its photo button opens the camera page for Alex
        click(144, 299);               // capture
        assertTrue(TerminalCamera.active());
        Thread.sleep(400);             // the raise into the camera pose
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        game.tick();
        UUID shot = TerminalCamera.latest();
        assertNotNull(shot);
        assertTrue(sounds.contains(FoundationTabletModule.id("camera_shutter")), sounds.toString());
        assertNotNull(game.minecraft.m_91106_().m_120384_(FoundationTabletModule.id("camera_shutter")), "in sounds.json");
        int[] pixels = TerminalPhotoStore.pixels(shot, false);
        // The photo is 480 pixels wide, indexed y × 480 + x, with rows counted from the top: (240,
        // 50) shows the blue upper half and (240, 250) the red lower half.
        assertEquals(0xFF0000FF, pixels[50 * 480 + 240]);
        assertEquals(0xFFFF0000, pixels[250 * 480 + 240]);
        // A right click leaves the camera; the sleep and tick let the lowering finish before the
        // album is read.
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        assertFalse(TerminalCamera.active());
        Thread.sleep(400);
        game.tick();
        assertEquals(List.of(shot), TerminalPhotoStore.album().stream().map(TerminalPhotoStore.Photo::id).toList());

        click(198, 299);               // the new photo is shown: draw on it
        TerminalPointer.drag(160, 100, 240, 100);
        click(262, 299);               // save
        int[] drawn = TerminalPhotoStore.pixels(shot, false);
        // The drag's midpoint (200, 100) maps from the 336 × 210 view at (134, 60) to the 480 ×
        // 300 photo: x = 66 × 480 / 336 = 94, y = 40 × 300 / 210 = 57.
        int x = (200 - 134) * 480 / 336, y = (100 - 60) * 300 / 210;
        // The mask keeps the top 5, 6 and 5 bits of red, green and blue, so the drawn colour is
        // compared after RGB565 rounding.
        assertEquals(TerminalMapOverlay.COLORS[0] & 0xFFF8FCF8, drawn[y * 480 + x] & 0xFFF8FCF8);
        assertEquals(pixels[10 * 480 + 10], drawn[10 * 480 + 10]);

        byte[] sent = TerminalPhotoStore.bytes(shot, false);
        click(326, 299);               // send, then the messages page
        game.tick(8);
        // One Photo message must reach Alex per chunk of the saved bytes.
        assertEquals(PhotoCodec.chunks(sent.length), toAlex(Photo.class).size());
        Delivery delivery = toAlex(Delivery.class).get(0);
        assertTrue(delivery.photo());
        assertArrayEquals(sent, TerminalPhotoStore.bytes(delivery.id(), true), "the server's copy kept by the sender too");
        assertTrue(TerminalMessenger.history().stream().anyMatch(m -> m.id().equals(delivery.id()) && m.photo()));

        // The sixth row, at y 54 + 5 × 28 + 10 = 204, opens the camera page with the album.
        click(30, 54 + 5 * 28 + 10);   // camera page: the album
        click(160, 100);               // the photo
        click(262, 299);               // delete
        assertTrue(TerminalPhotoStore.album().isEmpty());
        assertFalse(Files.exists(TerminalMediaFiles.root().resolve("photos/" + shot + ".lttp")));
    }

    // Alex has no client here: what his client would send reaches the server through the channel as his
    static void alexSends(Object message) {
        TerminalNetwork.CHANNEL.fromRemote(alex, message);
    }

    static void openAlex() {
        // OPEN is sent only when Alex has no parked session; the heartbeat always follows with the
        // current nonce, and one tick lets the server park him.
        if (!TerminalSessions.parked(alex)) alexSends(new TerminalNetwork.Request(TerminalNetwork.OPEN, ++nonce));
        alexSends(new TerminalNetwork.Request(TerminalNetwork.HEARTBEAT, nonce));
        game.tick();
        assertTrue(TerminalSessions.parked(alex));
    }

    /**
     * Splits bytes the same way PhotoAssembly expects: CHUNK-sized pieces, the last holding the
     * remainder, all tagged with one request id and total length.
     */
    static List<Upload> chunks(UUID request, UUID to, byte[] bytes) {
        List<Upload> out = new ArrayList<>();
        for (int i = 0; i < PhotoCodec.chunks(bytes.length); i++)
            out.add(new Upload(request, to, bytes.length, i,
                    Arrays.copyOfRange(bytes, i * PhotoCodec.CHUNK, Math.min(bytes.length, (i + 1) * PhotoCodec.CHUNK))));
        return out;
    }

    static String resultFor(UUID request) {
        // The key of the first Result Alex received for the request, or null when the server has
        // not answered it.
        return toAlex(Result.class).stream().filter(r -> r.request().equals(request)).map(Result::key).findFirst().orElse(null);
    }

    static byte[] photo() throws Exception {
        int[] pixels = new int[PhotoCodec.PIXELS];
        Random random = new Random(5);
        // Seed 5 makes every call encode the same bytes; only the first half of the pixels is
        // random and the rest stays zero.
        for (int i = 0; i < pixels.length / 2; i++) pixels[i] = random.nextInt();
        return PhotoCodec.encode(pixels);
    }

    @Test
    void photoFromTheOtherPlayerIsStoredByTheReceiver() throws Exception {
        openAlex();
        byte[] bytes = photo();
        UUID request = UUID.randomUUID();
        // Addressed to the local player's UUID, so this client is the receiver.
        chunks(request, game.player.m_20148_(), bytes).forEach(TabletCameraTest::alexSends);
        game.tick(3);
        Delivery delivery = toAlex(Delivery.class).stream().filter(d -> d.request().equals(request)).findFirst().orElseThrow();
        assertTrue(PhotoCodec.chunks(bytes.length) > 1);
        assertArrayEquals(bytes, TerminalPhotoStore.bytes(delivery.id(), true));
        assertTrue(TerminalMessenger.history().stream().anyMatch(m -> m.id().equals(delivery.id()) && m.photo()
                && m.sender().equals(alex.m_20148_())));
    }

    @Test
    void uploadsAreCheckedLimitedAndTimedOut() throws Exception {
        openAlex();
        UUID dev = game.player.m_20148_();
        // Sixty-one ticks pass before the first upload below, which is not refused as too quick,
        // while the next one, sent with no tick between, is.
        game.tick(61);
        UUID bad = UUID.randomUUID();
        // 30000 zero bytes split correctly but are no decodable photo, so the server answers
        // bad_photo.
        chunks(bad, dev, new byte[30000]).forEach(TabletCameraTest::alexSends);
        UUID quick = UUID.randomUUID();
        alexSends(chunks(quick, dev, photo()).get(0));
        UUID nobody = UUID.randomUUID();
        // A random recipient UUID matches no player, so the answer is unavailable.
        alexSends(chunks(nobody, UUID.randomUUID(), photo()).get(0));
        game.tick(2);
        assertEquals("pneuma.tablet.chat.bad_photo", resultFor(bad));
        assertEquals("pneuma.tablet.chat.rate", resultFor(quick));
        assertEquals("pneuma.tablet.chat.unavailable", resultFor(nobody));

        // Alex is parked again and another 61 ticks pass so the partial upload is not refused for
        // rate.
        openAlex();
        game.tick(61);
        UUID half = UUID.randomUUID();
        // Only the first of several chunks is sent, so no result exists until the upload is ended
        // some other way.
        alexSends(chunks(half, dev, photo()).get(0));
        game.tick(2);
        assertNull(resultFor(half));
        // Closing the tablet while chunks are still missing ends the upload with a timeout result.
        alexSends(new TerminalNetwork.Request(TerminalNetwork.CLOSE, nonce));   // stowed mid-transfer
        game.tick(2);
        assertEquals("pneuma.tablet.chat.timeout", resultFor(half));
        // None of the four refused or unfinished requests produced a Delivery.
        assertTrue(toAlex(Delivery.class).stream().noneMatch(d -> List.of(bad, quick, nobody, half).contains(d.request())));
    }
}

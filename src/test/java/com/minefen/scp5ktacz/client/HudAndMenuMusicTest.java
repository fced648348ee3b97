/*
 * Drives a live game client through the custom health HUD and then the title screen's music, with
 * both tests sharing one game started once. A registered listener counts each post-render of the
 * vanilla hearts overlay and records every sound the sound event hands out. ring() reads a private
 * texture of the HUD by reflection and counts its kept pixels, so the assertions can measure how
 * much of the ring is shown. The order annotations are required: the second test logs the player
 * out, so it must run after the in-world checks.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.client.hud.Scp5kHealthHud;
import com.minefen.scp5ktacz.client.hud.Scp5kHealthHudConfig;
import host.Game;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The health ring in game, then the title screen's music once the player has left. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudAndMenuMusicTest {
    /**
     * The sound id the second test searches for among the recorded sounds.
     */
    private static final ResourceLocation COUNTDOWN = new ResourceLocation("tacz_project_pneuma", "countdown");
    private static Game game;
    private static int vanillaHearts;
    /**
     * Never cleared, so entries stay in play order; the tests always take the last matching entry
     * as the newest.
     */
    private static final List<SoundInstance> played = new ArrayList<>();

    public static class Listener {
        @SubscribeEvent
        public void hearts(RenderGuiOverlayEvent.Post event) {
            // Counts Post events for the health overlay only; a count of zero means the vanilla
            // hearts never got that far.
            if (event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) vanillaHearts++;
        }

        /**
         * Lowest priority, so the recorded sound is whatever remains after every other handler has
         * run; a null sound is skipped.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void sound(PlaySoundEvent event) {
            if (event.getSound() != null) played.add(event.getSound());
        }
    }

    @BeforeAll
    static void start() {
        game = Game.start();
        MinecraftForge.EVENT_BUS.register(new Listener());
    }

    // the pixels the ring mask keeps: 128 x 128 of the ring at 100 %
    private static int ring(String mask) {
        try {
            // Reads a private static field by name, so the strings passed in must stay in step
            // with the HUD's field names; a null texture returns -1, which the tests treat as
            // freed.
            var field = Scp5kHealthHud.class.getDeclaredField(mask);
            field.setAccessible(true);
            DynamicTexture texture = (DynamicTexture) field.get(null);
            if (texture == null) return -1;
            int kept = 0;
            // Counts each pixel in the 128 x 128 image whose value is nonzero: a full ring gives
            // 16384 and half a ring gives 8192.
            for (int y = 0; y < 128; y++) for (int x = 0; x < 128; x++) kept += texture.m_117991_().m_84985_(x, y) != 0 ? 1 : 0;
            return kept;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Order(1)
    void healthRingReplacesHeartsAndAnimatesLossAndGain() {
        // The first ticks let the HUD start drawing; the counter is reset only after that, so just
        // the next two ticks are judged.
        game.tick(3);
        vanillaHearts = 0;
        game.tick(2);
        assertEquals(0, vanillaHearts, "the hearts are not drawn");
        assertEquals(128 * 128, ring("targetTexture"));
        // 10.0F gives half the ring and 15.0F three quarters, so the target mask scales with this
        // value out of 20.
        game.player.m_21153_(10.0F);
        game.tick(2);
        assertEquals(128 * 128 / 2, ring("targetTexture"), "the server's damage reaches the ring at once");
        Guns.run(game, 150);
        // After 150 ms the animated mask must sit strictly between full and half; 600 ms more lets
        // it reach the target.
        int animated = ring("animatedTexture");
        assertTrue(animated < 128 * 128 && animated > 128 * 128 / 2, "the loss runs down: " + animated);
        Guns.run(game, 600);
        assertEquals(128 * 128 / 2, ring("animatedTexture"));
        game.player.m_21153_(15.0F);
        game.tick(2);
        assertEquals(128 * 128 * 3 / 4, ring("targetTexture"));
        assertTrue(ring("animatedTexture") < 128 * 128 * 3 / 4, "the gain runs up");
        Guns.run(game, 600);
        assertEquals(128 * 128 * 3 / 4, ring("animatedTexture"));

        List<String> text = new ArrayList<>();
        // Records the strings drawn through m_280056_ in place of drawing them, so the HUD's text
        // can be compared as a list.
        GuiGraphics graphics = new GuiGraphics(game.minecraft, game.minecraft.m_91269_().m_110104_()) {
            @Override
            public int m_280056_(Font font, String string, int x, int y, int color, boolean shadow) {
                text.add(string);
                return x;
            }
        };
        game.player.m_7911_(4.0F);   // the server gives it; the client's copy learns it
        game.tick(2);
        // Posts the Pre event for the health overlay with an empty renderer, which makes the HUD
        // draw its text; the list must hold exactly the name and then the absorption amount, in
        // that order.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics,
                new NamedGuiOverlay(VanillaGuiOverlay.PLAYER_HEALTH.id(), (gui, g, partial, width, height) -> { })));
        assertEquals(List.of("Dev", "+4"), text, "the player's name and absorption");

        Scp5kHealthHudConfig.ENABLED.set(false);
        game.tick(2);
        // vanillaHearts was not reset since the last check, so any count above zero came from the
        // ticks with the HUD switched off.
        assertTrue(vanillaHearts > 0, "switched off: the hearts again");
        assertEquals(-1, ring("targetTexture"), "and the ring's textures are freed");
        Scp5kHealthHudConfig.ENABLED.set(true);
        game.tick(2);
        // Turning it back on rebuilds the target at three quarters, since the value set earlier is
        // still 15.
        assertEquals(128 * 128 * 3 / 4, ring("targetTexture"));
    }

    @Test
    @Order(2)
    void titleScreenPlaysTheCountdownLoop() {
        game.leave();
        assertEquals(-1, ring("targetTexture"), "logging out frees the ring");
        SoundManager sounds = game.minecraft.m_91106_();
        game.tick(10);
        // orElseThrow fails the test if no countdown sound was played in the ten ticks after
        // leaving.
        SoundInstance countdown = played.stream().filter(s -> s.m_7904_().equals(COUNTDOWN)).reduce((a, b) -> b).orElseThrow();
        assertTrue(countdown.m_7775_() && countdown.m_8070_() == SoundSource.MUSIC);
        game.tick(40);
        assertTrue(sounds.m_120403_(countdown), "the loop keeps playing");

        SoundInstance other = music();
        // A second music sound is asked to play while the countdown runs; it must not start.
        sounds.m_120367_(other);
        assertFalse(sounds.m_120403_(other), "other music is blocked meanwhile");

        // the sound engine reloads (as on a resource reload): everything stops, the countdown comes back
        sounds.m_6213_(game.minecraft.m_91098_());
        // The old instance must be stopped; after ten ticks the newest recorded sound must be a
        // new instance with the countdown id, and it must be playing.
        assertFalse(sounds.m_120403_(countdown));
        game.tick(10);
        SoundInstance again = played.get(played.size() - 1);
        assertTrue(again != countdown && again.m_7904_().equals(COUNTDOWN) && sounds.m_120403_(again));

        // Switching the music off stops the loop within two ticks and lets other music start
        // again.
        MenuMusicConfig.ENABLED.set(false);
        game.tick(2);
        assertFalse(sounds.m_120403_(again), "switched off");
        other = music();
        sounds.m_120367_(other);
        assertTrue(sounds.m_120403_(other), "other music plays again");
        assertNull(game.minecraft.f_91073_);
    }

    /**
     * A looping music sound with no attenuation under a different id, used only to check whether
     * other music can start.
     */
    private static SoundInstance music() {
        return new SimpleSoundInstance(new ResourceLocation("tacz_project_pneuma", "tablet_music_stream"), SoundSource.MUSIC, 1.0F, 1.0F,
                SoundInstance.m_235150_(), true, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
    }
}

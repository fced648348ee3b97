/*
 * Checks the mod's footstep sounds in a running game. A plank strip is laid ahead of the start
 * point, then movement keys are held for some ticks. Two records are compared: the server's played
 * sounds as id and volume, and the sounds the client was asked to play, gathered by Ears. Each
 * test starts from home(), which returns the player to the start and clears both records. The
 * client footstep option and the server option are flipped inside try/finally so later tests see
 * them enabled.
 */
package com.minefen.scp5ktacz.core;

import com.minefen.scp5ktacz.client.Scp5kClientConfig;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.*;
import org.junit.jupiter.api.*;
import org.lwjgl.glfw.GLFW;

import java.util.*;

import static com.minefen.scp5ktacz.core.GunKit.GAME;
import static org.junit.jupiter.api.Assertions.*;

class FootstepsTest {
    /** Sounds the client was asked to play, " muted" when taken away. */
    private static final List<String> HEARD = new ArrayList<>();

    /**
     * The same event is handled at the highest and the lowest priority. The id is read before
     * other listeners run, and the outcome is read after them. A null sound at the end means a
     * listener in between removed it.
     */
    public static final class Ears {
        private static String id;

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void asked(PlaySoundEvent event) {
            id = event.getSound().m_7904_().m_135815_();
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void played(PlaySoundEvent event) {
            HEARD.add(event.getSound() == null ? id + " muted" : id);
        }
    }

    @BeforeAll
    static void planks() {
        // The planks cover x -2..2 and z 4..14, one level below the player's feet, so walking
        // forward meets stone first and then wood.
        for (int x = -2; x <= 2; x++) for (int z = 4; z <= 14; z++) {
            GAME.server.m_129783_().m_7731_(new BlockPos(x, 63, z), Blocks.f_50705_.m_49966_(), 3);
        }
        MinecraftForge.EVENT_BUS.register(Ears.class);
    }

    @BeforeEach
    void home() {
        GAME.localPlayer().m_6034_(0.5, 64, 0.5);
        // Ten ticks let the player settle before the records are cleared.
        GAME.tick(10);
        HEARD.clear();
        GAME.server.m_129783_().playedSounds.clear();
    }

    /** Holds the keys a while; the server's sounds as "id volume". */
    private static List<String> hold(int ticks, int... keys) {
        for (int key : keys) GAME.press(key);
        GAME.tick(ticks);
        for (int key : keys) GAME.release(key);
        // Twenty ticks after release catch trailing sounds such as a landing or standing up.
        GAME.tick(20);
        // The server's list is copied before it is streamed.
        return List.copyOf(GAME.server.m_129783_().playedSounds).stream().map(s -> s.sound().m_11660_().m_135815_() + " " + s.volume()).toList();
    }

    @Test
    void walkingOnStoneThenWoodPlaysTheirSurfaceSteps() {
        List<String> sounds = hold(40, GLFW.GLFW_KEY_W);
        int stone = sounds.indexOf("scp5k_footstep_concrete_walk 0.405");
        // The stone step must be present and the wood step must come later.
        assertTrue(stone >= 0 && sounds.indexOf("scp5k_footstep_wood_walk 0.405") > stone, sounds.toString());
        assertTrue(sounds.contains("scp5k_gear_walk 0.405") && sounds.stream().noneMatch(s -> s.startsWith("block.")), sounds.toString());
        assertTrue(HEARD.contains("scp5k_footstep_wood_walk") && HEARD.stream().noneMatch(s -> s.startsWith("block.")), HEARD.toString());
    }

    @Test
    void sprintRunsCrouchEndsWithAShuffleAndAJumpLands() {
        List<String> sounds = hold(10, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_LEFT_CONTROL);
        assertTrue(sounds.contains("scp5k_footstep_concrete_run 0.45") && sounds.contains("scp5k_gear_run 0.45"), sounds.toString());

        home();
        // A crouch alone gives just the gear sound when standing up, with no steps.
        assertEquals(List.of("scp5k_gear_crouch_up 0.3"), hold(5, GLFW.GLFW_KEY_LEFT_SHIFT));

        home();
        sounds = hold(2, GLFW.GLFW_KEY_SPACE);
        assertTrue(sounds.size() == 1 && sounds.get(0).startsWith("scp5k_footstep_land "), sounds.toString());
        // substring(20) skips "scp5k_footstep_land ". The volume should be 0.405 × 1.25 / 3 ≈
        // 0.169, within 0.02.
        assertEquals(0.405f * 1.25f / 3, Float.parseFloat(sounds.get(0).substring(20)), 0.02f);
    }

    @Test
    void clientOptionMutesAndServerOptionRestoresVanillaSteps() {
        Scp5kClientConfig.FOOTSTEPS_ENABLED.set(false);
        try {
            List<String> sounds = hold(20, GLFW.GLFW_KEY_W);
            assertTrue(sounds.contains("scp5k_footstep_concrete_walk 0.405"));
            // The server still plays the mod's step, but the client option takes it away before it
            // is heard.
            assertTrue(HEARD.contains("scp5k_footstep_concrete_walk muted") && !HEARD.contains("scp5k_footstep_concrete_walk"), HEARD.toString());
        } finally {
            Scp5kClientConfig.FOOTSTEPS_ENABLED.set(true);
        }

        GunKit.set(Scp5kCommonConfig.SCP5K_FOOTSTEPS_ENABLED, false);
        try {
            home();
            List<String> sounds = hold(20, GLFW.GLFW_KEY_W);
            // With the server option off, only vanilla stone steps at volume 0.15 play.
            assertTrue(sounds.contains("block.stone.step 0.15") && sounds.stream().noneMatch(s -> s.startsWith("scp5k")), sounds.toString());
        } finally {
            GunKit.set(Scp5kCommonConfig.SCP5K_FOOTSTEPS_ENABLED, true);
        }
    }
}

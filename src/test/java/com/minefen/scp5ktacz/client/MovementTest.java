/*
 * Checks how holding a gun changes walking, sprinting and jumping, with one live game in which the
 * test rifle is held throughout. A listener at lowest priority keeps the last configured FOV and
 * the camera's pitch offset and roll after every other handler has run. The helpers turn held keys
 * into measured results: walk returns a distance, hops returns speeds, and camera returns averaged
 * offsets. Before each test the player is moved back to the start and given time to settle. The
 * speed checks compare ratios against forward walking, and each config switch is restored in a
 * finally block so the other tests see the default setup.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.tacz.guns.config.client.RenderConfig;
import host.Game;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Moving with a gun: camera, FOV, speed by direction, repeated jumps. */
class MovementTest {
    private static Game game;
    private static double fov;
    private static float pitch, roll;

    public static class Listener {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void fov(ViewportEvent.ComputeFov event) {
            // Events that did not use the configured FOV are skipped, so fov holds only the world
            // view's value.
            if (event.usedConfiguredFov()) fov = event.getFOV();
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void angles(ViewportEvent.ComputeCameraAngles event) {
            // Subtracts the camera's own m_90589_ value, which leaves only the pitch that handlers
            // added on top; roll is kept as it is.
            pitch = event.getPitch() - event.getCamera().m_90589_();
            roll = event.getRoll();
        }
    }

    @BeforeAll
    static void start() {
        game = Game.start();
        Guns.load();
        Guns.hold(game, Guns.RIFLE);
        MinecraftForge.EVENT_BUS.register(new Listener());
    }

    @BeforeEach
    void standAtTheStart() {
        // Resets position, motion and both angles, then waits 300 ms so earlier camera effects
        // have settled.
        game.localPlayer().m_6034_(0.5, 64.0, -12.0);
        game.localPlayer().m_20256_(Vec3.f_82478_);
        game.localPlayer().m_146922_(0.0F);
        game.localPlayer().m_146926_(0.0F);
        Guns.run(game, 300);
    }

    // blocks walked in 20 ticks with these keys held
    private static double walk(int... keys) {
        Vec3 from = game.localPlayer().m_20182_();
        for (int key : keys) game.press(key);
        game.tick(20);
        for (int key : keys) game.release(key);
        // The end point is taken before the coasting ticks, so sliding after the keys are released
        // is not counted; only x and z enter the distance.
        Vec3 to = game.localPlayer().m_20182_();
        game.tick(10);
        // Moving back to the start keeps each walk on the same ground.
        game.localPlayer().m_6034_(0.5, 64.0, -12.0);
        game.tick(2);
        return Math.hypot(to.f_82479_ - from.f_82479_, to.f_82481_ - from.f_82481_);
    }

    // the horizontal speed right after each of five sprint-jumps, each jump as soon as the player lands
    private static double[] hops() {
        game.press(GLFW.GLFW_KEY_W);
        game.press(GLFW.GLFW_KEY_LEFT_CONTROL);
        // Ten ticks of sprinting build up speed before the first jump.
        game.tick(10);
        double[] speeds = new double[5];
        for (int j = 0; j < speeds.length; j++) {
            game.press(GLFW.GLFW_KEY_SPACE);
            game.tick();
            game.release(GLFW.GLFW_KEY_SPACE);
            Vec3 motion = game.localPlayer().m_20184_();
            // Speed is sampled one tick after the jump key, so each value is the take-off speed.
            speeds[j] = Math.hypot(motion.f_82479_, motion.f_82481_);
            // Waits until landing, capped at 15 ticks so a jump that never lands cannot stall the
            // loop.
            for (int t = 0; t < 15 && !game.localPlayer().m_20096_(); t++) game.tick();
        }
        game.release(GLFW.GLFW_KEY_W);
        game.release(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.tick(10);
        return speeds;
    }

    // the camera offsets averaged over the frames of this many milliseconds
    private static float[] camera(long millis) {
        float[] sum = new float[3];
        Guns.frames(game, millis, () -> {
            sum[0] += pitch;
            sum[1] += roll;
            sum[2]++;
        });
        // sum[2] counts frames, so each returned value is a plain mean over the frames sampled.
        return new float[]{sum[0] / sum[2], sum[1] / sum[2]};
    }

    @Test
    void walkingTiltsTheCamera() {
        game.press(GLFW.GLFW_KEY_D);
        Guns.run(game, 200);
        // Holding D must give a mean roll below -0.5; holding W a pitch above 0.15; a second after
        // release both must be within 0.05 of zero.
        assertTrue(camera(300)[1] < -0.5F, "strafing right rolls the view");
        game.release(GLFW.GLFW_KEY_D);
        game.press(GLFW.GLFW_KEY_W);
        Guns.run(game, 200);
        assertTrue(camera(300)[0] > 0.15F, "walking forward pitches it");
        game.release(GLFW.GLFW_KEY_W);
        Guns.run(game, 1000);
        float[] still = camera(100);
        assertTrue(Math.abs(still[0]) < 0.05F && Math.abs(still[1]) < 0.05F, "and standing settles it");
    }

    @Test
    void sprintingWithAGunWidensTheFovByTheConfiguredDegrees() {
        // 70 base plus the mod's 8 degrees gives 78. With TACZ's attribute FOV left on, the
        // expected value is 70 * 1.15 = 80.5.
        assertEquals(78.0, sprintFov(), 1.0, "70 + 8 degrees");
        RenderConfig.DISABLE_MOVEMENT_ATTRIBUTE_FOV.set(false);
        try {
            assertEquals(70.0 * 1.15, sprintFov(), 1.0, "TACZ keeps the speed attribute's FOV: the mod stays out");
        } finally {
            RenderConfig.DISABLE_MOVEMENT_ATTRIBUTE_FOV.set(true);
        }
    }

    // sprinting in a circle for 1.5 s
    private static double sprintFov() {
        game.localPlayer().m_6034_(0.5, 64.0, 0.5);
        game.press(GLFW.GLFW_KEY_W);
        game.press(GLFW.GLFW_KEY_LEFT_CONTROL);
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Guns.sleep(10)) {
            // Turns 4 degrees each tick, so the sprint runs in a circle.
            game.localPlayer().m_146922_(game.localPlayer().m_146908_() + 4.0F);
            game.tick();
        }
        assertTrue(game.localPlayer().m_20142_());
        double sprinting = fov;
        game.release(GLFW.GLFW_KEY_W);
        game.release(GLFW.GLFW_KEY_LEFT_CONTROL);
        Guns.run(game, 1500);
        // After 1.5 s without sprinting the FOV must be back to 70, within 1 degree.
        assertEquals(70.0, fov, 1.0);
        return sprinting;
    }

    @Test
    void backwardAndSidewaysAreSlowerThanForward() {
        double forward = walk(GLFW.GLFW_KEY_W);
        // Expected ratios: backward 0.72, left 0.85, forward-right diagonal 0.90 of forward speed.
        assertEquals(0.72, walk(GLFW.GLFW_KEY_S) / forward, 0.01);
        assertEquals(0.85, walk(GLFW.GLFW_KEY_A) / forward, 0.01);
        assertEquals(0.90, walk(GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_D) / forward, 0.01);
        game.press(GLFW.GLFW_KEY_S);
        game.tick();
        // Checks that after a tick holding S the player's stored input value is still -1.0,
        // whatever the mod did to speed.
        assertEquals(-1.0F, game.localPlayer().f_108618_.f_108567_, "the raw input is restored after the move");
        game.release(GLFW.GLFW_KEY_S);
        Guns.serverConfig(game, Scp5kCommonConfig.DIRECTIONAL_MOVE_SPEED_ENABLED, false);
        try {
            // With the switch off, backward walking must reach above 0.9 of forward.
            assertTrue(walk(GLFW.GLFW_KEY_S) / forward > 0.9, "switched off");
        } finally {
            Guns.serverConfig(game, Scp5kCommonConfig.DIRECTIONAL_MOVE_SPEED_ENABLED, true);
        }
    }

    @Test
    void repeatedSprintJumpsLoseMomentum() {
        double[] limited = hops();
        // Each hop after the first must start below 80 % of the first hop's speed.
        for (int j = 1; j < limited.length; j++) assertTrue(limited[j] < limited[0] * 0.8, "hop " + j + ": " + limited[j]);
        // Called directly so the second chain starts from the same reset state.
        standAtTheStart();
        Guns.serverConfig(game, Scp5kCommonConfig.BUNNY_HOP_LIMITER_ENABLED, false);
        try {
            // Without the limiter, the fifth hop must beat the first hop of the limited chain.
            assertTrue(hops()[4] > limited[0], "without the limiter the chain gains speed");
        } finally {
            Guns.serverConfig(game, Scp5kCommonConfig.BUNNY_HOP_LIMITER_ENABLED, true);
        }
    }
}

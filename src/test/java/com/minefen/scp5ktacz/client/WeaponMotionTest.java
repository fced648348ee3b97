/*
 * Checks the first-person gun and the camera in a live game while the player holds a gun, walks,
 * sprints, faces a wall, turns, loses health and fires. The listener keeps the largest camera
 * pitch offset since the test last reset it, and counts client-side fire events. The tests read
 * the root bone's offsets and rotation, and rebuild the pose set up before the root from the probe
 * matrix that Guns captures each frame. Results come from frames and ticks run against wall time,
 * so the thresholds have some slack. Each test starts from the same spot and angles after half a
 * second of settling. The config test restores both switches in a finally block, because the other
 * tests share this game.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.client.render.Scp5kRenderState;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The first-person gun and camera while holding, moving, turning and firing. */
class WeaponMotionTest {
    private static Game game;
    private static float cameraKick;
    private static int shots;

    public static class Listener {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void angles(ViewportEvent.ComputeCameraAngles event) {
            // Keeps the largest absolute offset rather than the last one, so a short kick is still
            // seen after it has faded.
            cameraKick = Math.max(cameraKick, Math.abs(event.getPitch() - event.getCamera().m_90589_()));
        }

        @SubscribeEvent
        public void fired(GunFireEvent event) {
            // Counts only client-side events, so the server firing the same shot does not add to
            // the count.
            if (event.getLogicalSide().isClient()) shots++;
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
    void standStill() {
        game.localPlayer().m_6034_(0.5, 64.0, 0.5);
        game.localPlayer().m_146922_(0.0F);
        game.localPlayer().m_146926_(0.0F);
        Guns.run(game, 500);
    }

    private static float pitch(BedrockPart part) {
        // The x Euler angle of the extra rotation, read by the tests as the gun's tilt up or down.
        return part.additionalQuaternion.getEulerAnglesXYZ(new Vector3f()).x;
    }

    // the pose the frame set up before the gun's root bone: TACZ's positioning with this mod's final transform
    private static Matrix4f poseBeforeRoot() {
        // Rebuilds the root's and probe's own transforms alone. Since PROBE equals the outer pose
        // times this local pose, multiplying PROBE by the inverse of the local pose leaves only
        // the outer pose.
        BedrockPart root = Guns.root(game);
        PoseStack local = new PoseStack();
        root.translateAndRotateAndScale(local);
        root.children.stream().filter(p -> p.name.equals("probe")).findFirst().orElseThrow().translateAndRotateAndScale(local);
        return new Matrix4f(Guns.PROBE).mul(local.m_85850_().m_252922_().invert(new Matrix4f()));
    }

    private static float angle(Matrix4f a, Matrix4f b) {
        // The angle in radians of the rotation between the two matrices; their translations are
        // ignored.
        return a.getNormalizedRotation(new Quaternionf()).difference(b.getNormalizedRotation(new Quaternionf())).angle();
    }

    private static void wall(BlockPos at, boolean present) {
        for (int y = 0; y < 2; y++) {
            // Sets the block at `at` and the block above it, with flag 3, to one state or the
            // other; the test treats the present state as a wall.
            game.server.m_129783_().m_7731_(at.m_7918_(0, y, 0), (present ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_(), 3);
        }
    }

    @Test
    void gunTakesHipSprintWallAndRecoilPoses() {
        BedrockPart root = Guns.root(game);
        Guns.run(game, 300);
        // -0.26 * 0.34 * 0.78 / 16 is about -0.0043; the offset must match this within 0.0008.
        assertEquals(-0.26 * 0.34 * 0.78 / 16, root.offsetY, 0.0008, "hip-ready pose lowers the gun");
        game.press(GLFW.GLFW_KEY_W);
        game.press(GLFW.GLFW_KEY_LEFT_CONTROL);
        Guns.run(game, 600);
        assertTrue(game.localPlayer().m_20142_() && root.offsetY < -0.015, "sprint pose");
        game.release(GLFW.GLFW_KEY_W);
        game.release(GLFW.GLFW_KEY_LEFT_CONTROL);
        // Moves the player back to the start so the block placed at z = 1 is directly ahead at yaw
        // 0.
        game.localPlayer().m_6034_(0.5, 64.0, 0.5);
        Guns.run(game, 600);
        BlockPos ahead = new BlockPos(0, 64, 1);
        wall(ahead, true);
        Guns.run(game, 800);
        assertTrue(pitch(root) < -0.04, "a wall ahead tilts the gun away: " + pitch(root));
        wall(ahead, false);
        Guns.run(game, 600);
        assertTrue(pitch(root) > -0.01);
        float[] kick = {0};
        // Records the largest offsetZ over the frames after the shot, so the peak kick is caught
        // before it settles back.
        Guns.fire(game, () -> kick[0] = Math.max(kick[0], root.offsetZ));
        assertTrue(kick[0] > 0.02, "recoil kick pushes the gun back: " + kick[0]);
        // Stays above -0.03; in the config test, with the override off, TACZ's own sway pushes
        // this below -0.03.
        assertTrue(pitch(root) > -0.03, "TACZ's own shoot sway is replaced");
        Guns.run(game, 600);
        assertTrue(root.offsetZ < 0.005);
    }

    @Test
    void quickTurnsOvershootAndLowHealthTrembles() {
        Guns.run(game, 600);
        Matrix4f rest = poseBeforeRoot();
        // A 300-pixel horizontal move must be captured with a positive yaw velocity.
        game.moveMouse(300, 0);
        assertTrue(Scp5kMouseTurnCapture.latest().yawVelocity() > 0, "the applied turn is captured");
        float[] swing = {0};
        // The largest rotation against the resting pose over 150 ms must pass 0.01 rad; after 900
        // ms it must be under 0.002.
        Guns.frames(game, 150, () -> swing[0] = Math.max(swing[0], angle(rest, poseBeforeRoot())));
        assertTrue(swing[0] > 0.01, "the viewmodel lags behind the turn: " + swing[0]);
        Guns.run(game, 900);
        assertTrue(angle(rest, poseBeforeRoot()) < 0.002, "and settles");
        // At a value of 3.0 the largest shift in translation, sampled about every 20 ms over 400
        // ms, must pass 0.003; back at 20.0 it must fall under 0.0005.
        game.player.m_21153_(3.0F);
        float shake = 0;
        for (long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end; Guns.run(game, 20)) {
            shake = Math.max(shake, poseBeforeRoot().getTranslation(new Vector3f()).distance(rest.getTranslation(new Vector3f())));
        }
        assertTrue(shake > 0.003, "low health makes the gun tremble: " + shake);
        game.player.m_21153_(20.0F);
        Guns.run(game, 600);
        assertTrue(poseBeforeRoot().getTranslation(new Vector3f()).distance(rest.getTranslation(new Vector3f())) < 0.0005);
    }

    @Test
    void finalTransformRecordsMuzzleAndOpticSightRay() {
        // The red-dot rifle has a built-in scope, so both the muzzle data and the sight ray are
        // recorded.
        Guns.hold(game, Guns.DOT_RIFLE);
        Guns.run(game, 100);
        assertTrue(Scp5kRenderState.isFresh(100_000_000L));
        // the muzzle bone is 1/8 left of, 1/8 below and 1 block in front of the idle_view camera node
        assertEquals(new Vector3f(-0.125F, -0.125F, -1.0F).distance(Scp5kRenderState.muzzleOffset()), 0.0F, 0.02F);
        // The aim direction must point along -Z and the sight ray mostly so, with z below -0.9.
        assertEquals(-1.0F, Scp5kRenderState.aimDirection().z(), 0.001F);
        assertTrue(Scp5kRenderState.isOpticSightFresh(100_000_000L));
        assertTrue(Scp5kRenderState.opticSightDirection().z() < -0.9F);
        Guns.hold(game, Guns.RIFLE);
        Guns.run(game, 50);
        // Switching to the plain rifle must mark the sight ray invalid within 50 ms.
        assertFalse(Scp5kRenderState.isOpticSightValid(), "no optic, no sight ray");
    }

    @Test
    void shotsKickTheCameraAndClimbWithBurstDamping() {
        Guns.run(game, 400);
        float before = game.localPlayer().m_146909_();
        cameraKick = 0;
        Guns.fire(game, () -> { });
        Guns.run(game, 250);
        // TACZ's authored climb of 0.6 degrees, boosted by the mod
        assertTrue(before - game.localPlayer().m_146909_() > 0.9F, "climb " + (before - game.localPlayer().m_146909_()));
        assertTrue(cameraKick > 0.02F, "camera kick " + cameraKick);
        Guns.run(game, 400);
        // After 400 ms with no firing the scale must be back at 1.0 before the burst begins.
        assertEquals(1.0F, Scp5kSustainedRecoilControl.pitchScale());
        shots = 0;
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        // At 600 rounds per minute, a 1 s hold allows about ten shots; at least eight must be
        // counted, and the scale must have fallen to 0.62.
        Guns.run(game, 1000);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        assertTrue(shots >= 8, "shots " + shots);
        assertEquals(0.62F, Scp5kSustainedRecoilControl.pitchScale(), 0.01F, "a long burst is damped");
        Guns.run(game, 400);
        assertEquals(1.0F, Scp5kSustainedRecoilControl.pitchScale(), "and recovers after a pause");
    }

    @Test
    void configSwitchesGiveBackTaczBehaviour() {
        try {
            // Switches off the sway override first, so the shot shows TACZ's own sway, then
            // switches off the whole feature, after which offsetY must be exactly zero.
            Guns.serverConfig(game, Scp5kWeaponMotionConfig.FIRE_OVERRIDE_BASE_SWAY, false);
            Guns.fire(game, () -> { });
            assertTrue(pitch(Guns.root(game)) < -0.03, "TACZ's shoot sway is kept");
            Guns.serverConfig(game, Scp5kWeaponMotionConfig.ENABLED, false);
            Guns.run(game, 400);
            assertEquals(0.0F, Guns.root(game).offsetY, "no hip-ready pose");
        } finally {
            // Restored even if an assertion fails, so the later tests in this shared game run with
            // both switches on.
            Guns.serverConfig(game, Scp5kWeaponMotionConfig.FIRE_OVERRIDE_BASE_SWAY, true);
            Guns.serverConfig(game, Scp5kWeaponMotionConfig.ENABLED, true);
        }
    }
}

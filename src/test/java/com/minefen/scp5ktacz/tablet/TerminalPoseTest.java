/*
 * Tests the third-person tablet pose between the local player and a second player, Other, who
 * holds a PROP_TABLET. The first test opens the local terminal and checks the Appearance messages
 * the server relays to trackers. Other's injected Visual messages must reach the arm rotations
 * recorded by the Arms listener. The second test packs, unpacks and validates pose arrays. The
 * third checks which Visual messages the server drops and how many it relays per tick. All tests
 * share one game, one Other and the arms map, so a test that opens a session closes it before it
 * ends.
 */
package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.TerminalController.Phase;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig.ScenePose;
import com.minefen.scp5ktacz.tablet.client.render.TerminalThirdPersonPose;
import com.minefen.scp5ktacz.tablet.core.VisualPayload;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;
import host.Game;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The third-person pose between two players, and the rules of its payload. */
class TerminalPoseTest {
    /**
     * Started once in start and reused by every test.
     */
    private static Game game;
    private static ServerPlayer other;

    /** Each player's arm rotations as its model was set up for the last frame. */
    private static final Map<UUID, float[]> arms = new HashMap<>();

    /**
     * Registered on the Forge event bus in start. After each living-entity render it stores the
     * f_104203_ values of two parts of a HumanoidModel under the entity's UUID, overwriting the
     * previous frame. The tests compare index 0 with the left-arm pose and index 1 with the
     * right-arm pose, in radians.
     */
    public static final class Arms {
        @SubscribeEvent
        public void rendered(RenderLivingEvent.Post<?, ?> event) {
            if (event.getRenderer().m_7200_() instanceof HumanoidModel<?> model) {
                arms.put(event.getEntity().m_20148_(), new float[]{model.f_102812_.f_104203_, model.f_102811_.f_104203_});
            }
        }
    }

    @BeforeAll
    static void start() {
        game = Game.start();
        MinecraftForge.EVENT_BUS.register(new Arms());
        game.player.m_150109_().f_35974_.set(0, new ItemStack(FoundationTabletModule.TABLET.get()));
        other = game.addPlayer("Other");
        // Other holds PROP_TABLET rather than TABLET, which the first test reads back as its
        // variant.
        other.m_150109_().f_35974_.set(0, new ItemStack(FoundationTabletModule.PROP_TABLET.get()));
        game.tick(3);
    }

    /**
     * The delivery list is not cleared between tests, so callers compare counts or whole lists
     * taken at known moments.
     */
    static List<TerminalMediaNetwork.Appearance> appearances(ServerPlayer to, UUID of) {
        return TerminalNetwork.CHANNEL.remoteDeliveries().stream().filter(d -> d.player() == to)
                .map(d -> d.message()).filter(TerminalMediaNetwork.Appearance.class::isInstance)
                .map(TerminalMediaNetwork.Appearance.class::cast).filter(a -> a.player().equals(of)).toList();
    }

    /**
     * Injects a Visual as if Other's client had sent it. The arguments go in the order nonce,
     * mode, drawMs, stowMs, variant, poses.
     */
    static void visual(ServerPlayer from, long nonce, int mode, int drawMs, int stowMs, int variant, float[] poses) {
        TerminalNetwork.CHANNEL.fromRemote(from, new TerminalMediaNetwork.Visual(nonce, mode, drawMs, stowMs, variant, poses));
    }

    @Test
    void posesAreRelayedToTrackersAndPutOnTheirModels() {
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        game.tick();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        TabletTest.until(() -> TerminalController.phase() == Phase.OPEN, "open");
        game.tick(2);
        UUID self = game.player.m_20148_();
        List<TerminalMediaNetwork.Appearance> seen = appearances(other, self);
        // Other must have seen exactly these three Appearances about the local player, with modes
        // 4, 1 and 0 for holster, draw and open. Any earlier Appearance about the local player
        // would break the list, and the third must carry the current packed pose.
        assertEquals(List.of(4, 1, 0), seen.stream().map(TerminalMediaNetwork.Appearance::mode).toList(), "holster, draw, open");
        assertArrayEquals(TerminalPoseConfig.get().packThird(), seen.get(2).poses());
        // A player who joins after the terminal is open receives only mode 0, the current pose,
        // and a state showing the session open.
        ServerPlayer late = game.addPlayer("Late");
        game.tick(2);
        assertEquals(List.of(0), appearances(late, self).stream().map(TerminalMediaNetwork.Appearance::mode).toList(),
                "a new tracker gets the pose");
        assertTrue(TabletTest.states(late).stream().anyMatch(s -> s.player().equals(self) && s.open()));

        // in third person the local player's own model takes the hold pose
        game.press(GLFW.GLFW_KEY_F5);
        // One F5 press switches to third person; the loop below presses twice more to cycle back
        // to first person.
        game.release(GLFW.GLFW_KEY_F5);
        game.tick();
        assertEquals(Math.toRadians(TerminalPoseConfig.get().thirdHold.left.rx), arms.get(self)[0], 1e-5);
        for (int i = 0; i < 2; i++) {
            game.press(GLFW.GLFW_KEY_F5);
            game.release(GLFW.GLFW_KEY_F5);
        }

        // the other player opens its own terminal and sends a pose with its left arm raised
        float[] poses = TerminalPoseConfig.get().packThird();
        // A packed frame is PARTS * FIELDS floats with the parts in order tablet, left, right.
        // FIELDS + 3 is therefore the left part's rx in frame 0, and 2 * FIELDS + 3, read below,
        // is the right part's.
        poses[VisualPayload.FIELDS + 3] = -75.0F;
        // Other opens a session with nonce 41. The Visual must carry the same nonce, since the
        // third test shows a different one is dropped.
        TerminalNetwork.CHANNEL.fromRemote(other, new TerminalNetwork.Request(TerminalNetwork.OPEN, 41));
        game.tick();
        visual(other, 41, VisualPayload.HOLD, 450, 380, 1, poses);
        game.tick(2);
        AbstractClientPlayer shown = (AbstractClientPlayer) game.minecraft.f_91073_.m_6815_(other.m_19879_());
        // shown is Other as the local client sees it; the session must be parked on it, and its
        // variant must read PROP_TABLET.
        assertTrue(TerminalSessions.parked(shown));
        assertEquals(TabletVariant.PROP_TABLET, TerminalThirdPersonPose.variant(shown));
        assertEquals(Math.toRadians(-75), arms.get(other.m_20148_())[0], 1e-5, "left arm, set up by the pose");
        assertEquals(Math.toRadians(poses[2 * VisualPayload.FIELDS + 3]), arms.get(other.m_20148_())[1], 1e-5, "right arm");

        // Closing with the same nonce unparks the model within three ticks, and the left arm
        // leaves -75 degrees.
        TerminalNetwork.CHANNEL.fromRemote(other, new TerminalNetwork.Request(TerminalNetwork.CLOSE, 41));
        game.tick(3);
        assertFalse(TerminalSessions.parked(shown));
        assertNotEquals(Math.toRadians(-75), arms.get(other.m_20148_())[0], 1e-3, "the arm is back");
        // Escape closes the local terminal, and the test waits until the controller is no longer
        // busy so later tests do not start with it open.
        game.press(GLFW.GLFW_KEY_ESCAPE);
        game.release(GLFW.GLFW_KEY_ESCAPE);
        TabletTest.until(() -> !TerminalController.busy(), "closed");
    }

    @Test
    void thirdPersonFramesPackInTheOrderTheReceiverReadsAndStayInTheServerBounds() {
        // A fresh config, so the edits below do not reach the shared TerminalPoseConfig.get(). Its
        // default drawMs and stowMs sit inside 100..3000, the same bounds under which the third
        // test sees 99 and 3001 dropped.
        TerminalPoseConfig config = new TerminalPoseConfig();
        assertTrue(config.drawMs >= 100 && config.drawMs <= 3000 && config.stowMs >= 100 && config.stowMs <= 3000);
        config.thirdDrawStart.left.rx = -33;
        config.thirdCamera.head.scale = 2;
        config.thirdHold.tablet.x = 9;
        float[] packed = config.packThird();
        assertTrue(VisualPayload.valid(packed), "out-of-range values are clamped to the server's bounds");
        // thirdHold is frame 0 and the tablet is part 0, so packed[0] is its x. The 9 set above
        // comes out clamped to 4.0.
        assertEquals(4.0F, packed[0]);
        // PARTS * FIELDS skips frame 0, FIELDS skips the tablet part, and +3 is rx, so
        // thirdDrawStart is frame 1.
        assertEquals(-33F, packed[VisualPayload.PARTS * VisualPayload.FIELDS + VisualPayload.FIELDS + 3]);
        // unpackThird gives the frames back by index: 3 is thirdStowMid, 4 thirdStowEnd and 5
        // thirdCamera, whose head scale of 2 survives unclamped.
        ScenePose[] frames = TerminalPoseConfig.unpackThird(packed);
        assertEquals(2, frames[5].head.scale);
        assertEquals(config.thirdStowMid.right.ry, frames[3].right.ry, 1e-4);
        assertEquals(config.thirdStowEnd.tablet.rz, frames[4].tablet.rz, 1e-4);

        // Each bad case starts from a fresh clone so that only one field breaks. FIELDS - 1 is a
        // part's scale, index 3 is a rotation, NaN is refused, and so is a 167-float copy of the
        // array.
        float[] bad = packed.clone();
        bad[VisualPayload.FIELDS - 1] = 0.05F;
        assertFalse(VisualPayload.valid(bad), "scale below 0.1");
        bad = packed.clone();
        bad[3] = 3601;
        assertFalse(VisualPayload.valid(bad), "rotation past 3600");
        bad = packed.clone();
        bad[1] = Float.NaN;
        assertFalse(VisualPayload.valid(bad));
        assertFalse(VisualPayload.valid(Arrays.copyOf(packed, 167)));

        // samples are new poses: the renderer adds offsets to them every frame
        ScenePose sample = config.sample(0, 0.3, null);
        sample.tablet.y += 1;
        assertNotEquals(sample.tablet.y, config.hold.tablet.y);
        ScenePose blend = ScenePose.blend(config.hold, config.cameraHold, 0);
        blend.left.x += 1;
        assertNotEquals(blend.left.x, config.hold.left.x);
        assertEquals(config.thirdHold.left.rx, config.sample(true, 1, 1.0).left.rx, 1e-9, "a draw ends in the hold pose");
    }

    @Test
    void theServerDropsPosesOfOtherSessionsOrWithBadTimingsAndLimitsBursts() {
        // Counts what Other receives about its own session, starting from whatever earlier tests
        // left in the delivery list.
        UUID id = other.m_20148_();
        float[] poses = TerminalPoseConfig.get().packThird();
        int before = appearances(other, id).size();
        // Nonce 51 has not been opened yet, so this Visual has no session and nothing is relayed.
        visual(other, 51, 0, 450, 380, 0, poses);
        game.tick();
        assertEquals(before, appearances(other, id).size(), "no session: dropped");
        TerminalNetwork.CHANNEL.fromRemote(other, new TerminalNetwork.Request(TerminalNetwork.OPEN, 51));
        game.tick();
        // Each call breaks one rule: nonce 52, drawMs 99, stowMs 3001, variant 2, and mode 5.
        visual(other, 52, 0, 450, 380, 0, poses);
        visual(other, 51, 0, 99, 380, 0, poses);
        visual(other, 51, 2, 450, 3001, 0, poses);
        visual(other, 51, 0, 450, 380, 2, poses);
        visual(other, 51, 5, 450, 380, 0, poses);
        game.tick();
        assertEquals(before, appearances(other, id).size(), "wrong nonce, timing, variant or mode");
        // Six valid Visuals within one tick relay only four, and one more in the next tick goes
        // through, so the limit applies per server tick.
        for (int i = 0; i < 6; i++) visual(other, 51, 0, 450, 380, 0, poses);
        game.tick();
        assertEquals(before + 4, appearances(other, id).size(), "four in one server tick");
        visual(other, 51, 0, 450, 380, 0, poses);
        game.tick();
        assertEquals(before + 5, appearances(other, id).size(), "more on the next");
        TerminalNetwork.CHANNEL.fromRemote(other, new TerminalNetwork.Request(TerminalNetwork.CLOSE, 51));
        game.tick(6);
    }
}

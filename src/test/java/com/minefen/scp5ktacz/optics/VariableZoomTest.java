/*
 * Exercises the variable zoom scope feature through the shared Game. The wheel changes the aimed
 * scope's target magnification, snaps to stops, stays in range and is remembered per gun; the zoom
 * key moves between physical views. Aiming waits for TACZ's key config, the left hand takes a
 * scope pose while scrolling, and hand pose profiles from a JSON config file are merged and
 * clamped. @BeforeAll registers a test scope in both TACZ caches; @BeforeEach resets aim, both
 * hotbar fields, the held gun and all controller state, in that order, so every test starts from
 * the same scoped rifle at zoom index 1.
 */
package com.minefen.scp5ktacz.optics;

import com.minefen.scp5ktacz.client.variablezoom.VariableZoomConfig;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomController;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomHandPoseRepository;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomOpticResolver;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.config.client.KeyConfig;
import com.tacz.guns.resource.network.CommonNetworkCache;
import com.tacz.guns.util.math.MathUtil;
import host.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VariableZoomTest {
    /**
     * A scope registered only for these tests, used to check a scope whose zoom levels share one
     * view.
     */
    private static final ResourceLocation DUAL = new ResourceLocation("tacz", "test_dual_scope");
    private static Game game;

    @BeforeAll
    static void start() {
        game = Optics.start();
        CommonNetworkCache.INSTANCE.putAttachment(DUAL, "{\"type\":\"scope\"}", "{}");
        // Both zoom levels 2 and 4 list view 1, so the scope has a single physical view; the zoom
        // key test relies on that to see the key swallowed.
        ClientAssetsManager.INSTANCE.putAttachment(DUAL, "{\"scope\":true,\"zoom\":[2,4],\"views\":[1,1]}", null);
    }

    @BeforeEach
    void fresh() {
        Optics.aim(game, false);
        // The server player's and the local player's fields are both set to 0 in one chained
        // assignment so the two sides agree before each test.
        game.player.m_150109_().f_35977_ = game.localPlayer().m_150109_().f_35977_ = 0;
        Optics.hold(game, Optics.gun(Optics.RIFLE, Optics.SCOPE, 1, null));
        // Cleared after the new gun is held so no zoom remembered from a previous test carries
        // over to it.
        VariableZoomController.clearAllState();
    }

    private static float zoom() {
        return VariableZoomOpticResolver.getLocalScopeState(game.minecraft, 1).targetMagnification();
    }

    /** Scrolls and keeps the game running until the hand is up and the zoom has settled. */
    private static void scroll(double notches) {
        game.scroll(notches);
        // The 12 ms pauses add about 300 ms of wall time across the 25 ticks, so anything timed by
        // the clock as well as by ticks has room to finish.
        for (int i = 0; i < 25; i++) {
            game.tick();
            Optics.pause(12);
        }
    }

    /**
     * Reads from game.player rather than the local player, so it sees the zoom number that reached
     * the server.
     */
    private static int serverZoomNumber() {
        ItemStack gun = game.player.m_21205_();
        return AttachmentItemDataAccessor.getZoomNumberFromTag(IGun.getIGunOrNull(gun).getAttachmentTag(gun, AttachmentType.SCOPE));
    }

    private static void zoomKey() {
        game.press(66);
        game.tick();
        game.release(66);
        game.tick(3);
    }

    @Test
    void wheelZoomsTheAimedScopeAndEachGunKeepsItsZoom() {
        // A second, identical scoped rifle goes into inventory index 1, so the test can switch
        // guns and compare each one's remembered zoom.
        game.player.m_150109_().m_6836_(1, Optics.gun(Optics.RIFLE, Optics.SCOPE, 1, null));
        Optics.aim(game, true);
        // The raw scroll runs no ticks, so the zoom still reads the scope's own 3.0; the settling
        // loop that follows brings it to 3.4855, one notch being a factor of about 1.162.
        game.scroll(1);
        assertEquals(3.0F, zoom(), 1e-4, "the hand comes up before the zoom moves");
        scroll(0);
        assertEquals(3.4855F, zoom(), 1e-3);
        assertEquals(0, game.localPlayer().m_150109_().f_35977_, "the wheel is taken from the hotbar");

        Optics.aim(game, false);
        // Unaimed, a scroll of -1 moves the hotbar from index 0 to index 1, the second rifle.
        scroll(-1);
        assertEquals(1, game.localPlayer().m_150109_().f_35977_, "without aiming the wheel selects the next slot");
        Optics.aim(game, true);
        assertEquals(3.0F, zoom(), 1e-4, "the second gun starts at its scope's own zoom");
        Optics.aim(game, false);
        // Scrolling back to index 0 and aiming must bring back 3.4855, showing the zoom is kept
        // per gun and not reset by clearing aim.
        scroll(1);
        Optics.aim(game, true);
        assertEquals(3.4855F, zoom(), 1e-3, "the first gun got its zoom back");
    }

    @Test
    void wheelStepsSnapToTheScopeStopsAndStayInItsRange() {
        Optics.aim(game, true);
        // Five notches from 3.0 would pass 6.0, so the zoom stops at the largest stop; one notch
        // down is 6.0 / 1.162 ≈ 5.164.
        scroll(5);
        assertEquals(6.0F, zoom(), 1e-4, "clamped to the largest stop");
        scroll(-1);
        assertEquals(5.164F, zoom(), 1e-3, "a stop being left does not hold the zoom");
        scroll(-5);
        assertEquals(3.0F, zoom(), 1e-4, "a stop passed over catches the zoom");
        // The smallest reachable magnification is 1.5, so ten notches down clamp there.
        scroll(-10);
        assertEquals(1.5F, zoom(), 1e-4);

        // Stops are off only for the two scrolls and switched back on before any assertion, so a
        // failure cannot leave them off for later tests.
        VariableZoomConfig.VARIABLE_SCOPE_DETENTS_ENABLED.set(false);
        scroll(4);
        // Free movement from 1.5 over 4.36 notches: 1.5 × 1.162^4.36 ≈ 2.885; back 0.36 notch
        // gives 2.885 / 1.056 ≈ 2.733, too far from 3.0 to snap.
        scroll(0.36);
        VariableZoomConfig.VARIABLE_SCOPE_DETENTS_ENABLED.set(true);
        assertEquals(2.885F, zoom(), 1e-3, "without stops the zoom moves freely");
        scroll(-0.36);
        assertEquals(2.733F, zoom(), 1e-3);
        // Forward again reaches about 2.885, which is above 2.88 (3.0 less 4%), so it snaps to the
        // 3.0 stop.
        scroll(0.36);
        assertEquals(3.0F, zoom(), 1e-4, "within 4% of a stop the zoom snaps to it");
    }

    @Test
    void zoomKeySwitchesToTheNextPhysicalViewOrIsSwallowed() {
        Optics.aim(game, true);
        // From zoom number 1 the key sends two packets, skipping 2, to reach the second view; the
        // state then reports physical view 2 and not a magnified scope.
        zoomKey();
        assertEquals(3, serverZoomNumber(), "two zoom packets reach the 4x second view");
        var state = VariableZoomOpticResolver.getLocalScopeState(game.minecraft, 1);
        assertEquals(2, state.physicalViewId());
        assertFalse(state.magnifiedScope());
        zoomKey();
        assertEquals(4, serverZoomNumber(), "one packet back to the main view");

        Optics.aim(game, false);
        // The test scope at index 0 has one physical view, so the next key press must leave the
        // server's zoom number at 0.
        Optics.hold(game, Optics.gun(Optics.RIFLE, DUAL, 0, null));
        Optics.aim(game, true);
        zoomKey();
        assertEquals(0, serverZoomNumber(), "a scope with one view keeps its zoom: the key is swallowed");
        // The flag is restored before the assertion so a failed check does not leave wheel zoom
        // off for other tests.
        VariableZoomConfig.VARIABLE_SCOPE_WHEEL_ZOOM_ENABLED.set(false);
        zoomKey();
        VariableZoomConfig.VARIABLE_SCOPE_WHEEL_ZOOM_ENABLED.set(true);
        assertEquals(1, serverZoomNumber(), "without variable zoom TACZ steps the zoom itself");
    }

    @Test
    void taczZoomSensitivityIsLeftToThisModAndAimWaitsForItsKeyConfig() {
        // An exact 1.0 for these inputs shows TACZ's own sensitivity scaling is neutralised,
        // leaving sensitivity to this mod.
        assertEquals(1.0, MathUtil.zoomSensitivityRatio(20, 70, 1), 0.0);

        var hold = KeyConfig.HOLD_TO_AIM;
        // Nulling the key config stands for TACZ not having loaded it yet; finally restores it
        // even if the assertion fails, since later tests aim.
        KeyConfig.HOLD_TO_AIM = null;
        try {
            Optics.aim(game, true);
            assertFalse(IClientPlayerGunOperator.fromLocalPlayer(game.localPlayer()).isAim(), "no aim before TACZ's key config is loaded");
        } finally {
            KeyConfig.HOLD_TO_AIM = hold;
        }
        Optics.aim(game, true);
        assertTrue(IClientPlayerGunOperator.fromLocalPlayer(game.localPlayer()).isAim());
    }

    private static Vector3f leftArm(Optics.Drawn drawn) {
        // Vertices are cleared first so the one frame drawn holds only the current pose; the
        // assertion pins the arm's vertex count to 24 so the average is taken over the same set
        // each time.
        drawn.vertices.clear();
        game.frame();
        List<Vector3f> arm = drawn.of("entity_solid:minecraft:textures/entity/player");
        assertEquals(24, arm.size());
        Vector3f sum = new Vector3f();
        arm.forEach(sum::add);
        return sum.div(arm.size());
    }

    @Test
    void leftHandTakesTheScopePoseWhileScrolling() {
        Optics.Drawn drawn = Optics.Drawn.install(game);
        Optics.aim(game, true);
        Vector3f rest = leftArm(drawn);
        scroll(1);
        Vector3f adjusting = leftArm(drawn);
        // Right after a settled scroll the arm's averaged position must have moved more than 0.1
        // from rest.
        assertTrue(adjusting.distance(rest) > 0.1F, adjusting + " vs " + rest);
        // About a second of wall time across 50 ticks lets the hand return once the wheel has been
        // still.
        for (int i = 0; i < 50; i++) {
            game.tick();
            Optics.pause(20);
        }
        assertEquals(0.0F, leftArm(drawn).distance(rest), 1e-3F, "the hand goes back after the wheel stops");
    }

    @Test
    void handPoseProfilesMergeAndAreClamped() throws Exception {
        // With no key the repository returns the default pose, the one the variable calls elcan,
        // with rotateX −30.
        var elcan = VariableZoomHandPoseRepository.getPose(null);
        assertEquals(-30.0, elcan.rotateX, 1e-9);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        // Two profiles keyed "gun|scope": one for the test scope with out-of-range values, one
        // overriding the elcan scope's rotateX.
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma_scope_hand_poses.json"),
                "{\"profiles\":{\"tacz:scar_l|tacz:test_scope\":{\"translateX\":9,\"rotateY\":400,\"scale\":0.1},"
                        + "\"tacz:scar_l|tacz:scope_elcan_4x\":{\"rotateX\":-12}}}");
        VariableZoomHandPoseRepository.reload();
        // A different gun still gets the test scope's profile, with each value clamped: translateX
        // 9 down to 3, rotateY 400 down to 180, scale 0.1 up to 0.25.
        var pose = VariableZoomHandPoseRepository.getPose("tacz:any_gun|tacz:test_scope");
        assertEquals(3.0, pose.translateX, 1e-9);
        assertEquals(180.0, pose.rotateY, 1e-9);
        assertEquals(0.25, pose.scale, 1e-9);
        assertEquals(-12.0, VariableZoomHandPoseRepository.getPose("g|tacz:scope_vudu").rotateX, 1e-9, "the vudu uses the elcan pose");
        // The file is deleted and reloaded so later lookups see the defaults again.
        Files.delete(FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma_scope_hand_poses.json"));
        VariableZoomHandPoseRepository.reload();
    }
}

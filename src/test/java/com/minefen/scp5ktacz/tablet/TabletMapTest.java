/*
 * Drives the started game through the tablet's map page and checks the map's jobs and rules. It
 * covers the roster of player positions that the server sends to an open session, and the built-in
 * 3D map's orbit, pan, zoom and reset. It also covers the 2D map captured once xaeroworldmap is
 * listed as loaded, drawings and their per-key files, MapProjection's conversions and clipping,
 * and CaptureContext's redirection. All tests share one static Game in which the local player and
 * Alex each hold a tablet. Helpers turn terminal points (u, v) into mouse moves through the
 * renderer's quad mapping, so clicks land where the tablet screen shows them. Only the xaero test
 * has an @Order, so it runs first and still sees the map reported missing before any test replaces
 * the mod list.
 */
package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.compat.CaptureContext;
import com.minefen.scp5ktacz.tablet.client.compat.Tablet2DMap;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.TerminalRenderer;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.client.ui.MapDrawingStore;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalPlayerPositions;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalUI;
import com.minefen.scp5ktacz.tablet.core.MapDrawing;
import com.minefen.scp5ktacz.tablet.core.MapProjection;
import com.minefen.scp5ktacz.tablet.core.QuadMapper;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import host.Game;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TabletMapTest {
    /**
     * Dimension id used both to query client markers and to compare against the dimension a roster
     * reports.
     */
    private static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");
    private static Game game;
    /**
     * The second, remote player whose position and session the roster tests read.
     */
    private static ServerPlayer alex;
    /**
     * A new stack on each call, so the two players never hold the same ItemStack instance.
     */
    private static ItemStack tablet() {
        return new ItemStack(FoundationTabletModule.TABLET.get());
    }

    @BeforeAll
    static void start() {
        game = Game.start();
        game.player.m_150109_().f_35974_.set(0, tablet());
        alex = game.addPlayer("Alex");
        alex.m_150109_().f_35974_.set(0, tablet());
        // Set once for the whole class, before any terminal is opened.
        TerminalPoseConfig.get().idleMotion = false;
        game.tick(3);
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 400 ticks, 5 ms apart, and stops as soon as the condition holds. The
        // assert after the loop fails the test if the condition never became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            game.tick();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Uses the tablet (right click) from ordinary play, waits for the draw, then clicks MAP in the navigation. */
    private static TerminalUI openMap() throws InterruptedException {
        // A terminal that is still busy is closed first, so the right click starts a new open
        // instead of landing on the open screen.
        if (TerminalController.busy()) close();
        game.mouse(1, true);
        game.tick();
        game.mouse(1, false);
        until(TerminalController::interactive);
        // One drawn frame before the click, so the screen has been laid out when the navigation is
        // hit.
        game.frame();
        click(40, 145);
        assertTrue(screen().ui().isMap());
        return screen().ui();
    }

    /** Moves the mouse to where the tablet shows the terminal point (u, v): the inverse of the screen's own mapping. */
    private static void point(double u, double v) {
        // A 40-unit square at (190, 190) in GUI units serves as the reference shape whose corners
        // the renderer maps into terminal space.
        double x = 190, y = 190, s = 40;
        // The QuadMapper is built from the four mapped corners and run backward, turning (u, v)
        // into fractions ab of the square. For example, ab = (0.5, 0.25) targets GUI point (210,
        // 200).
        double[] ab = QuadMapper.from(new double[][]{TerminalRenderer.map(x, y, false), TerminalRenderer.map(x + s, y, false),
                TerminalRenderer.map(x + s, y + s, false), TerminalRenderer.map(x, y + s, false)}).map(u, v, false);
        Window w = game.minecraft.m_91268_();
        // Ratio between the two window widths, used to convert GUI units into the mouse handler's
        // units.
        double scale = (double) w.m_85443_() / w.m_85445_();
        // moveMouse takes a delta, so the handler's current position is subtracted from the
        // target.
        game.moveMouse((x + ab[0] * s) * scale - game.minecraft.f_91067_.m_91589_(),
                (y + ab[1] * s) * scale - game.minecraft.f_91067_.m_91594_());
    }

    private static void press(double u, double v) {
        point(u, v);
        // Leaves the button down, so point() calls can follow as a drag until release().
        game.mouse(0, true);
    }

    private static void release() {
        game.mouse(0, false);
    }

    private static void click(double u, double v) {
        press(u, v);
        release();
    }

    private static void scroll(double u, double v, double amount) {
        point(u, v);
        game.scroll(amount);
    }

    private static TerminalScreen screen() {
        // Throws ClassCastException when the current screen is not the terminal.
        return (TerminalScreen) game.minecraft.f_91080_;
    }

    private static void close() throws InterruptedException {
        // 256 is GLFW's escape key. The method waits until the controller is no longer busy, so
        // the next open starts clean.
        game.press(256);
        game.release(256);
        until(() -> !TerminalController.busy());
    }

    private static void mode2D(TerminalUI ui, boolean flat) {
        // Clicks only when the mode differs, because the buttons toggle: (340, 295) switches to 2D
        // and (120, 295) switches back to 3D.
        if (ui.uses2DMap() != flat) click(flat ? 340 : 120, 295);
        assertEquals(flat, ui.uses2DMap());
    }

    private static void xaeroLoaded() {
        // Replaces the whole loaded-mod list rather than adding to it. Every id in game.mods is
        // kept at version 1.0.0, so xaeroworldmap stays listed for the rest of the run.
        List<ModContainer> mods = new ArrayList<>(List.of(new ModContainer("minecraft", "1.20.1"),
                new ModContainer("forge", "47.2.0"), new ModContainer("xaeroworldmap", "1.37.8")));
        game.mods.keySet().forEach(id -> mods.add(new ModContainer(id, "1.0.0")));
        ModList.get().setLoadedMods(mods);
    }

    /** A frame after the 2D map's frame interval. */
    private static void frame() throws InterruptedException {
        Thread.sleep(40);
        game.frame();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // A Class owner reads a static field of that class with a null receiver. Otherwise the
        // field is read from the owner's runtime class. getDeclaredField does not search
        // superclasses, so an inherited field throws NoSuchFieldException.
        Field f = (owner instanceof Class<?> c ? c : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        // The unchecked cast means a wrong T surfaces only as a ClassCastException where the
        // caller assigns the result.
        return (T) f.get(owner instanceof Class<?> ? null : owner);
    }

    private static MapDrawing canvas(TerminalUI ui) throws ReflectiveOperationException {
        // Reaches through the UI's annotations and their store to the canvas of the currently
        // selected map key.
        return ((MapDrawingStore) field(field(ui, "annotations"), "store")).canvas();
    }

    private static TerminalNetwork.MapRoster lastRoster(ServerPlayer to) {
        TerminalNetwork.MapRoster last = null;
        // Scans every recorded delivery and keeps the last MapRoster whose target is the same
        // player object. It returns null when none was sent.
        for (var d : TerminalNetwork.CHANNEL.remoteDeliveries())
            if (d.player() == to && d.message() instanceof TerminalNetwork.MapRoster r) last = r;
        return last;
    }

    private static TerminalPlayerPositions.Marker marker(ServerPlayer player) {
        // First OVERWORLD marker carrying the player's UUID, or null when the roster does not
        // include that player.
        return TerminalPlayerPositions.markers(OVERWORLD).stream().filter(m -> m.id().equals(player.m_20148_())).findFirst().orElse(null);
    }

    // ---- jobs ----

    @Test
    void mapPageAsksForTheRosterAndShowsBothPlayers() throws Exception {
        alex.m_6034_(5.5, 64, -3.5);
        openMap();
        game.tick(2);
        // The marker flagged self must belong to the local player, who stands at x 0.5 (z is 0.5
        // too, as checked near the end).
        var self = TerminalPlayerPositions.markers(OVERWORLD).stream().filter(TerminalPlayerPositions.Marker::self).findFirst().orElseThrow();
        assertEquals(game.player.m_20148_(), self.id());
        assertEquals(0.5, self.x(), 1e-9);
        var other = marker(alex);
        assertEquals("Alex", other.name());
        assertEquals(5.5, other.x(), 1e-9);
        assertEquals(-3.5, other.z(), 1e-9);

        alex.m_6034_(7.5, 64, 1.5);
        game.tick(5);
        // Only 5 ticks after the move, the old position is still shown. After 20 more ticks a new
        // roster has been requested and the marker moves.
        assertEquals(5.5, marker(alex).x(), 1e-9, "asked every 20 ticks");
        game.tick(20);
        assertEquals(7.5, marker(alex).x(), 1e-9);

        // Alex's own terminal sees Dev at Dev's position
        TerminalSessions.request(alex, TerminalNetwork.OPEN, 900);
        // The roster echoes the nonce of Alex's open session (900), which is how the client
        // matches it to its session.
        TerminalSessions.request(alex, TerminalNetwork.MAP_PLAYERS, 900);
        TerminalNetwork.MapRoster roster = lastRoster(alex);
        assertEquals(900, roster.nonce());
        assertTrue(roster.players().stream().anyMatch(m -> m.id().equals(game.player.m_20148_()) && m.x() == 0.5 && m.z() == 0.5));
        // Closing with the same nonce ends Alex's session, so later tests do not find Alex parked.
        TerminalSessions.request(alex, TerminalNetwork.CLOSE, 900);
    }

    @Test
    void builtIn3DMapOrbitsPansZoomsAndResets() throws Exception {
        TerminalUI ui = openMap();
        mode2D(ui, false);
        game.tick();
        Object map = field(ui, "map3d");
        float[] heights = field(map, "heights");
        // The heights grid is 49 cells wide, so index 24 * 49 + 24 is row 24, column 24, the
        // middle cell.
        assertEquals(64F, heights[24 * 49 + 24], "the stone floor under the player");
        float yaw = field(map, "yaw"), pitch = field(map, "pitch"), zoom = field(map, "zoom");

        // The drag moves 30 units across and 10 down. That yields 18 degrees of yaw and 6 of
        // pitch, i.e. 0.6 degrees per terminal unit on both axes.
        press(302, 168);
        point(332, 178);
        release();
        assertEquals(yaw + 18, (float) field(map, "yaw"), 1e-3);
        assertEquals(pitch + 6, (float) field(map, "pitch"), 1e-3);

        // Selects the pan tool. A drag of 20 units must then shift the pan by 20 / zoom world
        // units in total length; the direction is not checked.
        click(230, 295);
        press(302, 168);
        point(322, 168);
        release();
        assertEquals(yaw + 18, (float) field(map, "yaw"), 1e-3, "the pan tool does not orbit");
        double panX = field(map, "panX"), panZ = field(map, "panZ");
        assertEquals(20 / zoom, Math.hypot(panX, panZ), 1e-6);

        // Two scroll steps multiply zoom by 1.44 = 1.2 × 1.2. The same scroll at x 60 lies outside
        // the map and leaves zoom unchanged.
        scroll(302, 168, 2);
        assertEquals(zoom * 1.44F, (float) field(map, "zoom"), 1e-4);
        scroll(60, 168, 2);
        assertEquals(zoom * 1.44F, (float) field(map, "zoom"), 1e-4, "outside the map");
        frame();

        // The reset button restores the yaw, zoom and pan read before any input.
        click(280, 295);
        assertEquals(yaw, (float) field(map, "yaw"));
        assertEquals(zoom, (float) field(map, "zoom"));
        assertEquals(0.0, (double) field(map, "panX"));
    }

    @Test
    @Order(1)
    void xaeroMapIsEmbeddedInACaptureOrReportedMissing() throws Exception {
        TerminalUI ui = openMap();
        mode2D(ui, true);
        // Without xaeroworldmap in the mod list, the map reports missing, captures nothing and has
        // no projection.
        frame();
        Tablet2DMap map = Tablet2DMap.get();
        assertEquals("pneuma.tablet.map_missing", map.status());
        assertFalse(map.captured());
        assertNull(map.projection());

        xaeroLoaded();
        frame();
        assertEquals("pneuma.tablet.map_xaero", map.status());
        assertTrue(map.captured());
        // The map key is three lines joined by newlines. Drawings are stored under this key.
        assertEquals("xaero\nsingle:world\nminecraft:overworld", map.mapKey());
        MapProjection view = map.projection();
        assertEquals(302, view.screenX(game.player.m_20185_()), 1e-9, "the map opens on the player");
        assertEquals(168, view.screenY(game.player.m_20189_()), 1e-9);
        assertSame(game.minecraft.f_91080_, screen(), "the embedded map does not replace the terminal");

        // the map zooms about the cursor it reads from the mouse handler, which the capture points at the tablet pointer
        double wx = view.worldX(150), wz = view.worldZ(100);
        scroll(150, 100, 3);
        frame();
        view = map.projection();
        assertEquals(1.4 * 1.728, view.scaleX(), 1e-9);
        assertEquals(wx, view.worldX(150), 1e-6);
        assertEquals(wz, view.worldZ(100), 1e-6);
    }

    @Test
    void drawingsPanDrawEraseClearAndStayAcrossReopening() throws Exception {
        TerminalUI ui = openMap();
        xaeroLoaded();
        mode2D(ui, true);
        frame();
        MapProjection view = Tablet2DMap.get().projection();

        click(210, 295);                            // draw
        // One press with two moves makes a first stroke of three points. The click at (400, 250)
        // starts a second stroke.
        press(200, 100);
        point(260, 100);
        point(260, 200);
        release();
        click(400, 250);
        MapDrawing drawing = canvas(ui);
        assertEquals(2, drawing.strokes().size(), "each press starts its own stroke");
        List<MapDrawing.Point> points = drawing.strokes().get(0).points();
        assertEquals(3, points.size());
        // Points are stored in world coordinates, computed through the projection that was current
        // when they were drawn.
        assertEquals(view.worldX(260), points.get(2).x(), 1e-6);
        assertEquals(view.worldZ(200), points.get(2).z(), 1e-6);
        // fileOf is given the key with its newline written as the two characters backslash-n, as
        // it appears in the JSON text.
        assertTrue(Files.readString(fileOf("xaero\\nsingle:world\\nminecraft:overworld")).contains(points.get(2).x() + ","));

        click(250, 295);                            // erase across the middle of the second segment
        // (260, 150) lies halfway along the segment from (260, 100) to (260, 200). Erasing there
        // cuts the first stroke, raising the stroke count from 2 to 3.
        click(260, 150);
        assertEquals(3, drawing.strokes().size());

        click(160, 295);                            // pan: the map moves, the drawing stays on the world
        // Panning by (+40, -20) must bring the world point that was under (300, 200) to (340,
        // 180). The stroke points keep their world values.
        press(300, 200);
        point(340, 180);
        release();
        frame();
        MapProjection moved = Tablet2DMap.get().projection();
        assertEquals(view.worldX(300), moved.worldX(340), 1e-6);
        assertEquals(view.worldZ(200), moved.worldZ(180), 1e-6);
        assertEquals(view.worldX(260), drawing.strokes().get(1).points().get(1).x(), 1e-6);

        // Reopening loads the drawing from its file into a new canvas object with equal points and
        // color.
        TerminalUI again = openMap();
        mode2D(again, true);
        frame();
        MapDrawing loaded = canvas(again);
        assertNotSame(drawing, loaded);
        assertEquals(drawing.strokes().stream().map(MapDrawing.Stroke::points).toList(),
                loaded.strokes().stream().map(MapDrawing.Stroke::points).toList());
        assertEquals(drawing.strokes().get(0).color(), loaded.strokes().get(0).color());

        // The first clear click only asks for confirmation, so the strokes are still there until
        // the second click.
        click(300, 295);                            // clear asks to confirm, then clears
        assertEquals(3, loaded.strokes().size());
        click(300, 295);
        assertEquals(0, loaded.strokes().size());
        // After clearing, a reopen loads an empty canvas, so the cleared state was saved as well.
        again = openMap();
        mode2D(again, true);
        frame();
        assertEquals(0, canvas(again).strokes().size());
    }

    // ---- rules ----

    @Test
    void projectionMapsBothWaysAndClipsSegmentsToTheMap() {
        // Worked through the asserts below: world center (100, -50) maps to screen (302, 168) at
        // scales 2 and 4, so x 110 gives 302 + 10 × 2 = 322. The last four numbers place the map
        // at left 104, top 56, width 396 and height 224, so it spans x 104 to 500 and y 56 to 280.
        MapProjection p = new MapProjection(100, -50, 302, 168, 2, 4, 104, 56, 396, 224);
        assertEquals(322, p.screenX(110), 1e-9);
        assertEquals(128, p.screenY(-60), 1e-9);
        assertEquals(110, p.worldX(322), 1e-9);
        assertEquals(-60, p.worldZ(128), 1e-9);
        assertTrue(p.contains(104, 56));
        // contains excludes the right edge at x 500 and the bottom edge at y 280, yet clip can
        // return points on y 280, as the vertical segment below shows.
        assertFalse(p.contains(500, 100), "right edge is outside");
        assertFalse(p.contains(200, 280), "bottom edge is outside");
        assertFalse(p.contains(103.9, 100));
        assertArrayEquals(new double[]{150, 100, 200, 120}, p.clip(150, 100, 200, 120), 1e-9);
        assertArrayEquals(new double[]{200, 100, 200, 100}, p.clip(200, 100, 200, 100), 1e-9);
        assertArrayEquals(new double[]{104, 100, 204, 100}, p.clip(0, 100, 204, 100), 1e-9);
        assertArrayEquals(new double[]{300, 56, 300, 280}, p.clip(300, 0, 300, 400), 1e-9);
        // The line x + y = 170 enters at x 104 (y 66) and leaves through the top at y 56 (x 114).
        assertArrayEquals(new double[]{104, 66, 114, 56}, p.clip(94, 76, 124, 46), 1e-9);
        assertNull(p.clip(0, 0, 50, 40));
        assertNull(p.clip(0, 300, 600, 300), "parallel, below");
        // The line x + y = 150 meets x 104 at y 46, above the top, and y 56 at x 94, left of the
        // map, so it misses the corner entirely.
        assertNull(p.clip(80, 70, 110, 40), "passes outside the corner");
        assertNull(p.clip(90, 100, 90, 100));
    }

    @Test
    void rosterHoldsLivingPlayersOfTheSameDimensionAndOnlyTheOpenSessionTakesIt() throws Exception {
        ResourceKey<Level> netherKey = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")),
                new ResourceLocation("the_nether"));
        // A player in a second ServerLevel for the nether, added to the server's player list
        // through a Connection that drops its packets.
        ServerPlayer far = new ServerPlayer(game.server, new ServerLevel(game.server, netherKey), new GameProfile(UUID.randomUUID(), "Far"));
        far.m_150109_().f_35974_.set(0, tablet());
        game.server.m_6846_().m_11261_(new Connection(packet -> { }), far);
        ServerPlayer spectator = game.addPlayer("Cleo");
        // The spectator Cleo and the dead Dana must both be absent from the roster, because it
        // holds living players only.
        spectator.m_143403_(GameType.SPECTATOR);
        ServerPlayer dead = game.addPlayer("Dana");
        dead.m_21153_(0);
        game.tick(6);

        TerminalSessions.request(alex, TerminalNetwork.OPEN, 910);
        // Nonce 911 does not match the open session's 910, so no roster carrying 911 may be sent.
        TerminalSessions.request(alex, TerminalNetwork.MAP_PLAYERS, 911);
        assertTrue(lastRoster(alex) == null || lastRoster(alex).nonce() != 911, "not the session's nonce");
        TerminalSessions.request(alex, TerminalNetwork.MAP_PLAYERS, 910);
        TerminalNetwork.MapRoster roster = lastRoster(alex);
        assertEquals(910, roster.nonce());
        assertEquals(OVERWORLD, roster.dimension());
        // Only the local player and Alex, in that order. Far is in another dimension; Cleo and
        // Dana are excluded as spectator and dead.
        assertEquals(List.of(game.player.m_20148_(), alex.m_20148_()), roster.players().stream().map(TerminalNetwork.MapMember::id).toList());
        int sent = TerminalNetwork.CHANNEL.remoteDeliveries().size();
        // A second request within the same 20 ticks adds no delivery at all.
        TerminalSessions.request(alex, TerminalNetwork.MAP_PLAYERS, 910);
        assertEquals(sent, TerminalNetwork.CHANNEL.remoteDeliveries().size(), "at most one roster every 20 ticks");
        TerminalSessions.request(alex, TerminalNetwork.CLOSE, 910);

        TerminalSessions.request(far, TerminalNetwork.OPEN, 912);
        TerminalSessions.request(far, TerminalNetwork.MAP_PLAYERS, 912);
        // Far's own roster reports the nether and holds only Far.
        assertEquals(new ResourceLocation("the_nether"), lastRoster(far).dimension());
        assertEquals(List.of(far.m_20148_()), lastRoster(far).players().stream().map(TerminalNetwork.MapMember::id).toList());
        TerminalSessions.request(far, TerminalNetwork.CLOSE, 912);

        // the client keeps only the roster of its open session, and names players from the tab list
        openMap();
        game.tick(2);
        // Reads the client controller's current session nonce through the static-field path of
        // field().
        long nonce = field(TerminalController.class, "nonce");
        UUID stranger = UUID.randomUUID();
        // A roster with a different nonce is ignored, so Alex's marker from the real roster
        // survives.
        TerminalPlayerPositions.accept(new TerminalNetwork.MapRoster(nonce + 1, OVERWORLD, List.of(new TerminalNetwork.MapMember(stranger, 9, 9))));
        assertNotNull(marker(alex));
        // The matching roster replaces the whole marker list. The stranger is not in the tab list,
        // so the stranger's name is the first 8 characters of the UUID.
        TerminalPlayerPositions.accept(new TerminalNetwork.MapRoster(nonce, OVERWORLD, List.of(new TerminalNetwork.MapMember(stranger, 9, 9))));
        var markers = TerminalPlayerPositions.markers(OVERWORLD);
        assertEquals(1, markers.size());
        assertEquals(stranger.toString().substring(0, 8), markers.get(0).name());
        assertFalse(markers.get(0).self());
        assertTrue(TerminalPlayerPositions.markers(new ResourceLocation("the_nether")).isEmpty());
        close();
        assertTrue(TerminalPlayerPositions.markers(OVERWORLD).isEmpty());
        // With no session open, even the nonce of the previous session is refused.
        TerminalPlayerPositions.accept(new TerminalNetwork.MapRoster(nonce, OVERWORLD, List.of(new TerminalNetwork.MapMember(stranger, 9, 9))));
        assertTrue(TerminalPlayerPositions.markers(OVERWORLD).isEmpty(), "no session, no roster");
    }

    @Test
    void drawingsStayWithinTheLimitsAndEachMapKeyKeepsItsOwnFile() throws Exception {
        TerminalUI ui = openMap();
        xaeroLoaded();
        mode2D(ui, true);
        frame();
        click(210, 295);
        press(110, 60);
        // Integer arithmetic sends x from 110 through 110 + (2i mod 380) and drops y by 10 each
        // time x wraps. At i = 190, for example, the point is back at (110, 70). The press point
        // plus MAX_STROKE_POINTS moves exceeds the cap.
        for (int i = 1; i <= MapDrawing.MAX_STROKE_POINTS; i++) point(110 + i * 2 % 380, 60 + i * 2 / 380 * 10);
        assertEquals("pneuma.tablet.map_limit", field(field(ui, "annotations"), "warning"));
        release();
        MapDrawing drawing = canvas(ui);
        assertEquals(MapDrawing.MAX_STROKE_POINTS, drawing.strokes().get(drawing.strokes().size() - 1).points().size());
        // The next press clears the limit warning.
        press(400, 250);
        assertEquals("", field(field(ui, "annotations"), "warning"));
        release();
        // Clearing takes two clicks, with confirmation, and empties the canvas before the store
        // tests start.
        click(300, 295);
        click(300, 295);
        close();

        MapDrawingStore a = new MapDrawingStore();
        a.select("test\none");
        assertTrue(a.matches("test\none"));
        // Stroke colors are stored with the alpha filled in, so 0x123456 reads back as 0xFF123456.
        a.canvas().begin(0x123456, new MapDrawing.Point(1, 2));
        a.canvas().append(new MapDrawing.Point(3, 4));
        a.dirty();
        // matches then checks only the newly selected key.
        a.select("test\ntwo");                      // leaving a key saves its drawing
        assertFalse(a.matches("test\none"));
        assertTrue(a.canvas().strokes().isEmpty());
        // A separate store reading key one proves the stroke went to disk and was not just kept in
        // memory.
        MapDrawingStore b = new MapDrawingStore();
        b.select("test\none");
        assertEquals(List.of(new MapDrawing.Point(1, 2), new MapDrawing.Point(3, 4)), b.canvas().strokes().get(0).points());
        assertEquals(0xFF123456, b.canvas().strokes().get(0).color());
        Path one = fileOf("test\\none");

        // another key's content, a broken file and an oversized drawing load within the rules
        a.canvas().begin(1, new MapDrawing.Point(0, 0));
        a.dirty();
        a.save();
        Path two = fileOf("test\\ntwo");
        // The file for key two now holds content whose key is "test\none". Loading it under key
        // two must ignore it.
        Files.copy(one, two, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        b.select("test\ntwo");
        assertTrue(b.canvas().strokes().isEmpty(), "a file of another key");
        // A truncated JSON file also loads as an empty canvas instead of failing.
        Files.writeString(two, "{\"key\":\"test\\ntwo\",\"strokes\":[{\"color\":");
        b.select("test\ntwo");
        assertTrue(b.canvas().strokes().isEmpty());
        // The first stroke has MAX_STROKE_POINTS + 1 points ("0,0," repeated, then "1,1") and is
        // too long. The second contains x 1e9, which is invalid. Both are dropped, and of the
        // MAX_STROKES + 10 two-point strokes only MAX_STROKES are kept, giving 2 × MAX_STROKES
        // points.
        StringBuilder json = new StringBuilder("{\"key\":\"test\\ntwo\",\"strokes\":[{\"color\":1,\"points\":[")
                .append("0,0,".repeat(MapDrawing.MAX_STROKE_POINTS)).append("1,1]},{\"color\":1,\"points\":[0,0,1e9,0]}");
        for (int i = 0; i < MapDrawing.MAX_STROKES + 10; i++) json.append(",{\"color\":2,\"points\":[").append(i).append(",0,").append(i).append(",1]}");
        Files.writeString(two, json.append("]}"));
        b.select("test\ntwo");
        assertEquals(MapDrawing.MAX_STROKES, b.canvas().strokes().size(), "too long and invalid strokes are dropped");
        assertEquals(2 * MapDrawing.MAX_STROKES, b.canvas().pointCount());

        // a failed save is reported and retried
        Files.delete(one);
        // A directory now sits where key one's file was, so writing the file fails and failed()
        // turns true.
        Files.createDirectories(one.resolve("blocked"));
        b.select("test\none");
        b.canvas().begin(3, new MapDrawing.Point(5, 5));
        b.dirty();
        b.save();
        assertTrue(b.failed());
        Files.delete(one.resolve("blocked"));
        Files.delete(one);
        // Once the path is free, a second save succeeds and clears failed(). The color 3 is
        // written as 0xFF000003, which as a signed int is -16777216 + 3 = -16777213.
        b.save();
        assertFalse(b.failed());
        assertTrue(Files.readString(one).contains("\"color\":-16777213"));
    }

    private static Path fileOf(String key) throws Exception {
        // Lists config/tacz_project_pneuma/map_drawings and returns the first regular file whose
        // text contains the quoted key.
        try (Stream<Path> files = Files.list(FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma/map_drawings"))) {
            for (Path f : files.toList()) if (Files.isRegularFile(f) && Files.readString(f).contains("\"key\":\"" + key + "\"")) return f;
        }
        // Raised as an AssertionError, so a missing file fails the calling test.
        throw new AssertionError("no file for " + key);
    }

    @Test
    void captureRedirectsTheMainTargetScreenChangesAndTheMouseUntilClosed() {
        var mc = game.minecraft;
        var main = mc.m_91385_();
        var screen = mc.f_91080_;
        // The same width ratio point() uses, applied here to the cursor x the capture sets.
        double x = mc.f_91067_.m_91589_(), ratio = (double) mc.m_91268_().m_85443_() / mc.m_91268_().m_85445_();
        TextureTarget outer = new TextureTarget(64, 32, true, false), inner = new TextureTarget(16, 16, true, false);
        // Entering a scope swaps in the outer target and places the cursor at (100, 50) in capture
        // units, each axis scaled by its own window ratio.
        try (CaptureContext.Scope a = CaptureContext.enter(outer, null, 100, 50)) {
            assertSame(outer, mc.m_91385_());
            assertEquals(100 * ratio, mc.f_91067_.m_91589_(), 1e-9);
            assertEquals(50 * mc.m_91268_().m_85444_() / (double) mc.m_91268_().m_85446_(), mc.f_91067_.m_91594_(), 1e-9);
            // Any screen change made while captured is dropped, so the terminal stays the current
            // screen.
            mc.m_91152_(new Screen(Component.m_237113_("other")) { });
            assertSame(screen, mc.f_91080_, "setScreen is swallowed");
            // A nested scope overrides the outer one. Closing it restores the outer target rather
            // than the main one.
            try (CaptureContext.Scope b = CaptureContext.enter(inner, null, -1000, -1000)) {
                assertSame(inner, mc.m_91385_());
                assertEquals(-1000 * ratio, mc.f_91067_.m_91589_(), 1e-9);
            }
            assertSame(outer, mc.m_91385_());
        }
        // Leaving the last scope puts back the main target and the cursor x read before entering.
        assertFalse(CaptureContext.active());
        assertSame(main, mc.m_91385_());
        assertEquals(x, mc.f_91067_.m_91589_());
        outer.m_83930_();
        inner.m_83930_();
    }
}

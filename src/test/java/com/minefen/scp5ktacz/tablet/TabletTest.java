/*
 * Drives the started game to check the tablet items and their rendering, per-stack device ids, the
 * open and close session on client and server, pointer and key input on the terminal pages, and
 * the blocking of use and attack while a player is parked. Seen listens at the lowest priority, so
 * its shared list records only events the mod's listeners did not cancel. Tests clear that list
 * right before the step they check. Remote players join through game.addPlayer, send requests only
 * through TerminalNetwork.CHANNEL.fromRemote, and have their replies read back from
 * remoteDeliveries. closeAndWait ends each session and ticks past the server's open debounce, so
 * the next open is accepted.
 */
package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.tablet.client.TerminalClientEvents;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.TerminalController.Phase;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.FoundationTabletItemRenderer;
import com.minefen.scp5ktacz.tablet.client.render.TerminalRenderer;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalPreferences;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalTheme;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import host.Game;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

/** The tablet items, device ids, the terminal session and screen, through the started game. */
class TabletTest {
    private static Game game;
    /**
     * Shared by all tests. Each test clears it before the events it wants to inspect.
     */
    private static final List<String> seen = new ArrayList<>();

    /** What got past the mod's listeners (canceled events do not reach the lowest priority). */
    public static final class Seen {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void overlay(RenderGuiOverlayEvent.Pre event) { seen.add(event.getOverlay().id().m_135815_()); }
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void hand(RenderHandEvent event) { seen.add("hand"); }
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void use(PlayerInteractEvent.RightClickItem event) { seen.add("use"); }
    }

    @BeforeAll
    static void start() {
        game = Game.start();
        // Registered once for the class, so every later event post also reaches Seen.
        MinecraftForge.EVENT_BUS.register(new Seen());
        game.player.m_150109_().f_35974_.set(0, new ItemStack(FoundationTabletModule.TABLET.get()));
        game.tick(2);
    }

    static void until(BooleanSupplier done, String what) {
        // A six-second wall-clock deadline. Each round ticks the game returned by Game.start() and
        // sleeps 5 ms.
        long end = System.nanoTime() + 6_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "timed out: " + what);
            Game.start().tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown unchecked because the method declares no exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    static void openByUse() {
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        game.tick();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        // A right press, one tick, then the release makes one use of the held tablet. The method
        // returns only in the OPEN phase.
        until(() -> TerminalController.phase() == Phase.OPEN, "terminal open");
    }

    static void closeAndWait() {
        // Escape is pressed only while busy, but always released, so a key left down by an earlier
        // step is let go.
        if (TerminalController.busy()) game.press(GLFW.GLFW_KEY_ESCAPE);
        game.release(GLFW.GLFW_KEY_ESCAPE);
        // Both sides must have finished: the client no longer busy and the server no longer
        // parking the player.
        until(() -> !TerminalController.busy() && !TerminalSessions.parked(game.player), "terminal closed");
        game.tick(6); // the server's open debounce
    }

    /** Moves the pointer to the window pixel that maps closest to the UI point, and clicks there. */
    static void clickUi(double u, double v) {
        Window window = game.minecraft.m_91268_();
        double best = Double.MAX_VALUE, bx = 0, by = 0;
        // Tries every window pixel, converts it to GUI units and maps it into terminal space. The
        // nearest hit wins, at a cost of width × height map calls per click.
        for (int x = 0; x < window.m_85443_(); x++) {
            for (int y = 0; y < window.m_85444_(); y++) {
                double[] p = TerminalRenderer.map(x * (double) window.m_85445_() / window.m_85443_(),
                        y * (double) window.m_85446_() / window.m_85444_(), true);
                double d = p == null ? Double.MAX_VALUE : Math.hypot(p[0] - u, p[1] - v);
                if (d < best) {
                    best = d;
                    bx = x;
                    by = y;
                }
            }
        }
        // A best distance of 2 units or more means the point is not visible on the tilted screen
        // quad.
        assertTrue(best < 2, "UI point " + u + "," + v + " is on the screen quad");
        MouseHandler mouse = game.minecraft.f_91067_;
        // moveMouse takes a delta from the handler's current position, like in the map tests.
        game.moveMouse(bx - mouse.m_91589_(), by - mouse.m_91594_());
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        game.tick();
    }

    static ServerPlayer remote(String name, boolean tablet) {
        ServerPlayer other = game.addPlayer(name);
        // Remote players get the PROP_TABLET variant when asked for a tablet.
        if (tablet) other.m_150109_().f_35974_.set(0, new ItemStack(FoundationTabletModule.PROP_TABLET.get()));
        game.tick(2);
        return other;
    }

    static void request(ServerPlayer player, byte action, long nonce) {
        // Delivered as if sent by that player's client. The tick lets the server handle it before
        // the caller reads the results.
        TerminalNetwork.CHANNEL.fromRemote(player, new TerminalNetwork.Request(action, nonce));
        game.tick();
    }

    static List<TerminalNetwork.State> states(ServerPlayer to) {
        // Keeps only the State messages addressed to this exact player object, in delivery order.
        return TerminalNetwork.CHANNEL.remoteDeliveries().stream().filter(d -> d.player() == to)
                .map(d -> d.message()).filter(TerminalNetwork.State.class::isInstance).map(TerminalNetwork.State.class::cast).toList();
    }

    @Test
    void tabletItemsAreInTheToolsTabAndDrawnFromTheirMeshes() {
        for (String name : new String[]{"tablet", "prop_tablet"}) {
            var item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(FoundationTabletModule.ID, name));
            // Each registered item must report 1 from m_41459_ and appear in the tab listed under
            // CreativeModeTabs.f_256869_.
            assertEquals(1, item.m_41459_(), name);
            assertTrue(game.tabs.get(CreativeModeTabs.f_256869_).stream().anyMatch(s -> s.m_41720_() == item), name);
            ItemStack stack = new ItemStack(item);
            var renderer = IClientItemExtensions.of(stack).getCustomRenderer();
            assertInstanceOf(FoundationTabletItemRenderer.class, renderer, name);
            List<RenderType> types = new ArrayList<>();
            int[] vertices = new int[1];
            // A proxy consumer counts calls to m_5752_ and returns itself from every non-void
            // call, so chained vertex calls keep going.
            VertexConsumer counter = (VertexConsumer) java.lang.reflect.Proxy.newProxyInstance(VertexConsumer.class.getClassLoader(),
                    new Class<?>[]{VertexConsumer.class}, (proxy, method, args) -> {
                        if (method.getName().equals("m_5752_")) vertices[0]++;
                        return method.getReturnType() == void.class ? null : proxy;
                    });
            MultiBufferSource buffers = type -> {
                types.add(type);
                return counter;
            };
            renderer.m_108829_(stack, ItemDisplayContext.GUI, new PoseStack(), buffers, 0xF000F0, 0);
            assertEquals(List.of(RenderType.m_110458_(FoundationTabletModule.id("textures/tablet/area12_screen.png"))), types, name);
            // Exactly one render type, the screen texture, with four vertices, so the GUI draw
            // adds one quad.
            assertEquals(4, vertices[0], name + ": the screen quad over the mesh");
        }
        game.tick(2); // held in the hand, the game draws it each frame through the same renderer
    }

    @Test
    void everyTabletGetsItsOwnPersistentDeviceId() {
        ItemStack second = new ItemStack(FoundationTabletModule.PROP_TABLET.get());
        // Slot 4 gets a second tablet. It is cleared at the end so later tests see only the tablet
        // in slot 0.
        game.player.m_150109_().f_35974_.set(4, second);
        game.tick(2);
        UUID first = FoundationTabletAccess.deviceId(game.player.m_150109_().f_35974_.get(0)).orElseThrow();
        UUID prop = FoundationTabletAccess.deviceId(second).orElseThrow();
        assertNotEquals(first, prop);
        // The client's copy of the stack carries the same id as the server's.
        assertEquals(Optional.of(prop), FoundationTabletAccess.deviceId(game.localPlayer().m_150109_().f_35974_.get(4)), "the client copy");
        openByUse();
        closeAndWait();
        game.tick(20);
        // An open and close cycle plus 20 ticks leaves both ids unchanged.
        assertEquals(Optional.of(first), FoundationTabletAccess.deviceId(game.player.m_150109_().f_35974_.get(0)));
        assertEquals(Optional.of(prop), FoundationTabletAccess.deviceId(second));
        game.player.m_150109_().f_35974_.set(4, ItemStack.f_41583_);
        game.tick(2);
    }

    @Test
    void usingTheTabletRunsTheSessionAndEscapeStowsIt() throws Exception {
        seen.clear();
        game.tick();
        assertTrue(seen.containsAll(List.of("hotbar", "crosshair", "hand")));
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        game.tick();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        // Right after the click, the controller is already waiting and the terminal screen is set.
        assertEquals(Phase.WAIT_OPEN, TerminalController.phase());
        assertInstanceOf(TerminalScreen.class, game.minecraft.f_91080_);
        List<Phase> phases = new ArrayList<>();
        until(() -> {
            if (!phases.contains(TerminalController.phase())) phases.add(TerminalController.phase());
            return TerminalController.phase() == Phase.OPEN;
        }, "open");
        // Distinct phases in the order first seen. A skipped or reordered phase fails here.
        assertEquals(List.of(Phase.WAIT_OPEN, Phase.HOLSTER, Phase.DRAW, Phase.OPEN), phases);
        assertTrue(TerminalSessions.parked(game.player) && TerminalSessions.parked(game.localPlayer()));
        assertTrue(game.player.m_150109_().m_36056_().m_41619_(), "the selected item reads empty while parked");
        assertTrue(FoundationTabletAccess.equipped(game.player));

        seen.clear();
        game.tick(30); // past a heartbeat; the session's own checks keep it
        assertEquals(Phase.OPEN, TerminalController.phase());
        assertTrue(TerminalSessions.parked(game.player));
        // While open, the hotbar, crosshair and hand events never reach the lowest priority.
        assertFalse(seen.contains("hotbar") || seen.contains("crosshair") || seen.contains("hand"), seen.toString());

        double z = game.localPlayer().m_20189_();
        game.press(GLFW.GLFW_KEY_W);
        game.tick(10);
        assertTrue(game.localPlayer().m_20189_() - z > 0.5, "WASD still moves");
        // Five ticks let the player stop before z is read. The next five ticks must move less than
        // 0.05.
        TerminalPoseConfig.get().allowMovement = false;
        game.tick(5);
        z = game.localPlayer().m_20189_();
        game.tick(5);
        game.release(GLFW.GLFW_KEY_W);
        // Restored before the assert, so a failure does not leave movement blocked for later
        // tests.
        TerminalPoseConfig.get().allowMovement = true;
        assertEquals(z, game.localPlayer().m_20189_(), 0.05, "no movement when not allowed");

        game.press(GLFW.GLFW_KEY_ESCAPE);
        game.release(GLFW.GLFW_KEY_ESCAPE);
        // Escape switches to STOW at once; CLOSED and the cleared screen follow only after
        // waiting.
        assertEquals(Phase.STOW, TerminalController.phase());
        until(() -> TerminalController.phase() == Phase.CLOSED, "closed");
        assertNull(game.minecraft.f_91080_);
        game.tick(2);
        // Two more ticks are needed before both sides unpark and the slot reads its tablet again.
        assertFalse(TerminalSessions.parked(game.player) || TerminalSessions.parked(game.localPlayer()));
        assertFalse(game.player.m_150109_().m_36056_().m_41619_(), "the slot is back");
        game.tick(6);
    }

    @Test
    void theOpenKeyAndThePointerDriveThePages() throws Exception {
        var openKey = TerminalClientEvents.OPEN;
        // Binds the open key to K, so the session can start without using the item.
        openKey.m_90848_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_K));
        game.press(GLFW.GLFW_KEY_K);
        game.release(GLFW.GLFW_KEY_K);
        until(() -> TerminalController.phase() == Phase.OPEN, "opened by key");
        game.tick(2);
        var failed = TerminalScreen.class.getDeclaredField("renderFailed");
        failed.setAccessible(true);
        // home, mission, team, database, then system: its theme button and the close button
        for (int page : new int[]{0, 1, 2, 7, 8}) {
            // Navigation rows are 28 units apart from y 64. Pages 0, 1, 2, 7 and 8 give y 64, 92,
            // 120, 260 and 288.
            clickUi(51, 54 + page * 28 + 10);
            game.tick();
            // renderFailed is a private flag on the screen, read by reflection after each page
            // switch.
            assertFalse((boolean) failed.get(game.minecraft.f_91080_), "page " + page + " renders");
        }
        boolean light = TerminalPreferences.get().lightTheme;
        int background = TerminalTheme.current().background();
        // The theme button flips lightTheme, changes the background color and writes the new value
        // to terminal_preferences.json.
        clickUi(302, 191);
        assertEquals(!light, TerminalPreferences.get().lightTheme);
        assertNotEquals(background, TerminalTheme.current().background());
        Path file = FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma/terminal_preferences.json");
        assertTrue(Files.readString(file).contains("\"lightTheme\": " + !light), "persisted");
        // The close button at (302, 231) starts stowing just like escape.
        clickUi(302, 231);
        assertEquals(Phase.STOW, TerminalController.phase());
        closeAndWait();
        openKey.m_90848_(InputConstants.f_84822_);
    }

    @Test
    void sessionClosesWhenTheTabletLeavesOrThePlayerDiesLogsOutOrChangesDimension() {
        ItemStack tablet = game.player.m_150109_().f_35974_.get(0);
        openByUse();
        // Emptying slot 0 unequips the tablet; within 3 ticks the session ends on both sides.
        game.player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        game.tick(3);
        assertFalse(TerminalSessions.parked(game.player), "unequipped");
        assertEquals(Phase.CLOSED, TerminalController.phase());
        assertNull(game.minecraft.f_91080_);
        game.player.m_150109_().f_35974_.set(0, tablet);
        // The tablet is put back and 6 ticks pass, so the next open is not refused by the
        // debounce.
        game.tick(6);

        openByUse();
        // The event is posted directly, without any real travel, and the session must close
        // anyway.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(game.player, Level.f_46428_,
                ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("the_nether"))));
        game.tick(2);
        assertFalse(TerminalSessions.parked(game.player), "changed dimension");
        assertEquals(Phase.CLOSED, TerminalController.phase());
        game.tick(6);

        ServerPlayer leaving = remote("Leaving", true);
        request(leaving, TerminalNetwork.OPEN, 5);
        assertTrue(TerminalSessions.parked(leaving));
        // Nonce 6 does not match the open nonce 5, so the player stays parked.
        request(leaving, TerminalNetwork.CLOSE, 6);
        assertTrue(TerminalSessions.parked(leaving), "a close with another nonce is ignored");
        game.server.m_6846_().m_11286_(leaving);
        assertFalse(TerminalSessions.parked(leaving), "logged out");

        ServerPlayer dying = remote("Dying", true);
        request(dying, TerminalNetwork.OPEN, 7);
        assertTrue(TerminalSessions.parked(dying));
        // After the 100-point hit the player is no longer parked, and the last State sent reports
        // the session not open.
        dying.m_6469_(dying.m_9236_().m_269111_().m_268989_(), 100);
        assertFalse(TerminalSessions.parked(dying), "died");
        assertFalse(states(dying).get(states(dying).size() - 1).open());

        ServerPlayer without = remote("Without", false);
        request(without, TerminalNetwork.OPEN, 8);
        assertFalse(TerminalSessions.parked(without));
        // A player without a tablet is refused with reason code 1 and is never parked.
        assertEquals(1, states(without).get(states(without).size() - 1).reason(), "no tablet: refused");
    }

    @Test
    void useAndAttackAreBlockedWhileParked() {
        ServerPlayer user = remote("User", true);
        ServerPlayer target = remote("Target", false);
        // A tablet is placed in slot 0 of f_35976_ as well, so the off-hand use packet has an item
        // to act on.
        user.m_150109_().f_35976_.set(0, new ItemStack(FoundationTabletModule.TABLET.get()));
        request(user, TerminalNetwork.OPEN, 11);
        assertTrue(TerminalSessions.parked(user));
        seen.clear();
        // The off-hand use must not reach Seen, and the attack must leave the target's health
        // unchanged.
        user.f_8906_.m_5760_(new ServerboundUseItemPacket(InteractionHand.OFF_HAND, 1));
        float health = target.m_21223_();
        user.m_5706_(target);
        assertFalse(seen.contains("use"), "the use was canceled");
        assertEquals(health, target.m_21223_(), "the attack was canceled");
        request(user, TerminalNetwork.CLOSE, 11);
        assertFalse(TerminalSessions.parked(user));
        // After closing, a fresh use with sequence 2 and a second attack both go through.
        user.f_8906_.m_5760_(new ServerboundUseItemPacket(InteractionHand.OFF_HAND, 2));
        user.m_5706_(target);
        assertTrue(seen.contains("use"));
        assertTrue(target.m_21223_() < health);
    }

    @Test
    void deviceIdsAreNeverZeroKeptOnceWrittenAndUniqueInAnInventory() {
        ItemStack zero = new ItemStack(FoundationTabletModule.TABLET.get());
        // An all-zero id counts as absent. ensureDeviceId then writes a new id and returns it
        // unchanged on later calls.
        zero.m_41784_().m_128362_("TerminalDevice", new UUID(0, 0));
        assertEquals(Optional.empty(), FoundationTabletAccess.deviceId(zero));
        UUID fresh = FoundationTabletAccess.ensureDeviceId(zero);
        assertNotEquals(new UUID(0, 0), fresh);
        assertEquals(fresh, FoundationTabletAccess.ensureDeviceId(zero), "written only when missing");

        ItemStack stone = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(FoundationTabletModule.id("glowstick")));
        // A glowstick gets no id, and its stack is left without any tag.
        assertNull(FoundationTabletAccess.ensureDeviceId(stone));
        assertNull(stone.m_41783_());

        ServerPlayer owner = remote("Owner", false);
        ItemStack copy = zero.m_41777_();
        owner.m_150109_().f_35974_.set(3, zero);
        owner.m_150109_().f_35974_.set(7, copy);
        // The copy shares the original's id, so only the copy is given a new one; the original
        // keeps its id.
        UUID rolled = FoundationTabletAccess.ensureUniqueDeviceId(owner, copy);
        assertNotEquals(fresh, rolled);
        assertEquals(fresh, FoundationTabletAccess.deviceId(zero).orElseThrow());
        // hasDevice is scoped to one player's inventory, and findDevice returns the same stack
        // instance.
        assertTrue(FoundationTabletAccess.hasDevice(owner, rolled) && !FoundationTabletAccess.hasDevice(game.player, rolled));
        assertSame(copy, FoundationTabletAccess.findDevice(owner, rolled).orElseThrow());

        // the selected slot first, then the off hand, then the rest
        owner.m_150109_().f_35976_.set(0, new ItemStack(FoundationTabletModule.PROP_TABLET.get()));
        // With f_35977_ at 0, slot 0 holds no tablet here, so the prop tablet in f_35976_ decides
        // the variant. With it at 3, the TABLET in slot 3 is preferred.
        owner.m_150109_().f_35977_ = 0;
        assertEquals(TabletVariant.PROP_TABLET, FoundationTabletAccess.variant(owner));
        owner.m_150109_().f_35977_ = 3;
        assertSame(zero, FoundationTabletAccess.preferredTablet(owner).orElseThrow());
    }
}

/*
 * Connects Forge client events to the terminal. A key press starts a session through
 * TerminalController. Each client tick end runs the controller and media timers. Render, input and
 * movement events check TerminalController.busy() or hideHands() to cancel or override vanilla
 * behaviour while a session exists. hadTablet carries the equipped state between ticks so a
 * removal is reported once, and the nested Registration class, on the mod bus, registers the key,
 * adds TerminalPlayerLayer to every player renderer and hooks TabletMesh into resource reloads.
 */
package com.minefen.scp5ktacz.tablet.client;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.media.TerminalCamera;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.music.TerminalMusicBroadcaster;
import com.minefen.scp5ktacz.tablet.client.music.TerminalMusicClient;
import com.minefen.scp5ktacz.tablet.client.music.TerminalMusicLibrary;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.TabletMesh;
import com.minefen.scp5ktacz.tablet.client.render.TerminalPlayerLayer;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client input handling, open/close ticking, HUD and hand hiding, and
 * movement gating while the terminal is in use.
 */
@Mod.EventBusSubscriber(modid = FoundationTabletModule.ID, value = Dist.CLIENT)
public final class TerminalClientEvents {
    /** Pose editor gate; disabled. */
    public static final boolean POSE_EDITOR_ENABLED = false;

    /** Opens the terminal; unbound by default. */
    public static final KeyMapping OPEN = new KeyMapping("key.tacz_project_pneuma.tablet.open",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, -1, "key.categories.tacz_project_pneuma.tablet");
    public static final KeyMapping EDITOR = new KeyMapping("key.tacz_project_pneuma.tablet.editor",
            KeyConflictContext.GUI, InputConstants.Type.KEYSYM, 297, "key.categories.tacz_project_pneuma.tablet");

    /**
     * Equipped result from the previous client tick; comparing it with the current one makes
     * TerminalMusicBroadcaster.tabletRemoved() fire only on a true-to-false change, and logout
     * resets it so a new connection starts from false.
     */
    private static boolean hadTablet;

    /** Opens only from ordinary gameplay while a terminal is equipped. */
    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Only a fresh press counts, and only with f_91080_ null, a player present, the key
        // matching OPEN and a terminal equipped; repeats and releases are ignored.
        if (event.getAction() == GLFW.GLFW_PRESS && mc.f_91080_ == null && mc.f_91074_ != null
                && OPEN.m_90832_(event.getKey(), event.getScanCode())
                && FoundationTabletAccess.equipped(mc.f_91074_)) {
            // Released before opening so f_92099_ is not left held into the session; renderTick
            // and the controller tick keep it released afterwards.
            mc.f_91066_.f_92099_.m_7249_(false);
            TerminalController.open();
            // Drain queued clicks so the press does not repeat.
            while (OPEN.m_90859_()) {
            }
        }
    }

    /** Tracks tablet removal and drives the controller and media timers. */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each timer below advances exactly once per client
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // False with no player, so losing the player while hadTablet is true also counts as a
        // removal.
        boolean has = mc.f_91074_ != null && FoundationTabletAccess.equipped(mc.f_91074_);
        if (hadTablet && !has) {
            TerminalMusicBroadcaster.tabletRemoved();
        }
        hadTablet = has;

        // The controller ticks before the messenger, music library and music client, so any abort
        // or phase change made this tick is already in place when they run.
        TerminalController.tick();
        TerminalMessenger.tick();
        TerminalMusicLibrary.tick();
        TerminalMusicClient.tick();
    }

    /** While the terminal camera is active, renders its world frame instead of the normal GUI. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void camera(RenderGuiEvent.Pre event) {
        // HIGHEST priority lets this cancel the whole GUI pass before other listeners draw; the
        // camera frame replaces it for as long as TerminalCamera.active() is true.
        if (TerminalCamera.active()) {
            TerminalCamera.worldFrame();
            event.setCanceled(true);
        }
    }

    /** Keeps the same key released every frame while the terminal is busy. */
    @SubscribeEvent
    public static void renderTick(TickEvent.RenderTickEvent event) {
        // The controller releases this mapping once per tick; repeating it every rendered frame
        // keeps it up for input read between ticks as well.
        if (TerminalController.busy()) {
            Minecraft.m_91087_().f_91066_.f_92099_.m_7249_(false);
        }
    }

    /** Disconnects are treated as an immediate local abort. */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // hadTablet is cleared first so the next connection does not report a removal; the
        // controller then aborts without a server request, followed by the music broadcaster and
        // client resets.
        hadTablet = false;
        TerminalController.disconnect();
        TerminalMusicBroadcaster.disconnect();
        TerminalMusicClient.disconnect();
    }

    /** Normal hands are hidden from the draw through the close. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hand(RenderHandEvent event) {
        // hideHands() includes WAIT_CLOSE, so vanilla hands stay hidden until the server confirms
        // the close, not only while the tablet is drawn.
        if (TerminalController.hideHands()) {
            event.setCanceled(true);
        }
    }

    /** Consumes every interaction mapping while the controller is active. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        // Canceling stops the interaction; setSwingHand(false) also stops the arm swing a canceled
        // interaction can still play.
        if (TerminalController.busy()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** Hides the hotbar and crosshair while the controller is active. */
    @SubscribeEvent
    public static void overlay(RenderGuiOverlayEvent.Pre event) {
        // Only the HOTBAR and CROSSHAIR overlays are matched by id; every other overlay still
        // draws during a session.
        if (TerminalController.busy() && (event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())
                || event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Rebuilds movement input from the raw key state while the terminal screen
     * is open.
     */
    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Acts only when a TerminalScreen is open and the event belongs to the local player; in
        // every other case the vanilla input is left as it was.
        if (!(mc.f_91080_ instanceof TerminalScreen screen) || mc.f_91074_ != event.getEntity()) {
            return;
        }
        Input input = event.getInput();
        // allow is false when the pose config forbids movement, the screen is editing, or its UI
        // is taking text, so typing never moves the player; when false every flag and impulse
        // below ends up zero.
        boolean allow = TerminalPoseConfig.get().allowMovement && !screen.editing() && !screen.ui().typing();
        // Read the actual bindings (WASD or rebound) rather than assuming forward=W.
        input.f_108568_ = allow && down(mc.f_91066_.f_92085_);
        input.f_108569_ = allow && down(mc.f_91066_.f_92087_);
        input.f_108570_ = allow && down(mc.f_91066_.f_92086_);
        input.f_108571_ = allow && down(mc.f_91066_.f_92088_);
        // Impulses come from the flags, e.g. forward and back both held gives 1 - 1 = 0, forward
        // alone gives 1.
        input.f_108567_ = (input.f_108568_ ? 1 : 0) - (input.f_108569_ ? 1 : 0);
        input.f_108566_ = (input.f_108570_ ? 1 : 0) - (input.f_108571_ ? 1 : 0);
        input.f_108572_ = allow && down(mc.f_91066_.f_92089_);
        input.f_108573_ = allow && down(mc.f_91066_.f_92090_);
        // Holding f_92090_ scales both impulses to 0.3, e.g. forward alone goes from 1 to 0.3.
        if (input.f_108573_) {
            input.f_108566_ *= 0.3F;
            input.f_108567_ *= 0.3F;
        }
        if (mc.f_91074_ != null) {
            // No sprinting while the terminal is open.
            mc.f_91074_.m_6858_(false);
        }
    }

    /**
     * Polls the window's raw key state for the mapping's bound key; mappings bound to anything
     * other than a keyboard key, or with a negative key code such as the unbound OPEN default,
     * always read as not down.
     */
    private static boolean down(KeyMapping mapping) {
        InputConstants.Key key = mapping.getKey();
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() >= 0
                && InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), key.m_84873_());
    }

    @Mod.EventBusSubscriber(modid = FoundationTabletModule.ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            // Registers OPEN so it can be bound in the controls screen; it starts unbound.
            event.register(OPEN);
        }

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Adds one TerminalPlayerLayer to each player skin renderer; a skin name with no
            // renderer is skipped.
            for (String skin : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(skin);
                if (renderer != null) {
                    renderer.m_115326_(new TerminalPlayerLayer(renderer));
                }
            }
        }

        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            // TabletMesh.invalidate() runs on every client resource reload; the resource manager
            // argument itself is not used.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> TabletMesh.invalidate());
        }
    }
}

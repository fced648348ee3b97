/*
 * Drives one local terminal session at a time through the Phase states: open() sends an OPEN
 * request with a fresh nonce, accept() applies the server's reply, tick() advances the timed
 * phases and checks that the session can continue, and close(), abort() or a closed reply all end
 * in finish(). phase and stamp are shared by every query: pose(), thirdPose() and
 * thirdPersonRaise() turn the time since the last change into animation progress, and change()
 * reports each new phase to the server through syncVisual(). Every request carries the nonce, so
 * replies from an earlier session are rejected or released.
 */
package com.minefen.scp5ktacz.tablet.client;

import com.minefen.scp5ktacz.tablet.TabletVariant;
import com.minefen.scp5ktacz.tablet.client.media.TerminalCamera;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMediaFiles;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.media.TerminalPhotoStore;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.TerminalRenderer;
import com.minefen.scp5ktacz.tablet.client.render.TerminalThirdPersonPose;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalPlayerPositions;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.minefen.scp5ktacz.tablet.core.AnimationMath;
import com.minefen.scp5ktacz.tablet.core.VisualPayload;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Client phase machine for opening and closing the terminal: server
 * handshake, timeout, session nonce, slot restoration, hand hiding and pose
 * state.
 */
public final class TerminalController {
    /**
     * Normal order is CLOSED, WAIT_OPEN (request sent), HOLSTER (server accepted), DRAW, OPEN,
     * STOW, WAIT_CLOSE, then CLOSED on the server's closed reply; close() before DRAW jumps
     * straight to WAIT_CLOSE.
     */
    public enum Phase {
        CLOSED, WAIT_OPEN, HOLSTER, DRAW, OPEN, STOW, WAIT_CLOSE
    }

    private static Phase phase = Phase.CLOSED;
    /**
     * System.nanoTime() of the last change(); elapsed() measures from it, so every phase timer
     * restarts on each transition.
     */
    private static long stamp;
    /**
     * Seeded from wall-clock millis and pre-incremented by each open(), so each session in one run
     * gets a new nonce.
     */
    private static long nonceCounter = System.currentTimeMillis();
    private static long nonce;
    private static int originalSlot;
    /**
     * Counts ticks toward the next HEARTBEAT request, which goes out on the 20th.
     */
    private static int heartbeat;
    /**
     * Set from the server's open reply; chooses gunHolsterMs or otherHolsterMs as the HOLSTER
     * length.
     */
    private static boolean gun;
    /**
     * True only while finish() clears the screen itself, so removed() can tell that from an
     * outside close and does not abort again.
     */
    private static boolean closingScreen;
    private static TabletVariant activeVariant = TabletVariant.TABLET;
    /**
     * Level captured at open; tick() aborts once the client level is a different object.
     */
    private static Level level;
    /**
     * Captured in close() so STOW animates from wherever DRAW or OPEN left the tablet.
     */
    private static TerminalPoseConfig.ScenePose stowStart;
    private static TerminalPoseConfig.ScenePose thirdStowStart;
    /**
     * thirdPersonRaise() at the moment close() ran, e.g. 0.6 if stowed mid-draw; STOW scales it
     * down toward 0 over stowMs.
     */
    private static float stowRaiseStart;
    /** Runs once the session has closed normally. */
    private static Runnable afterClose;

    private TerminalController() {
    }

    public static boolean busy() {
        return phase != Phase.CLOSED;
    }

    public static boolean hideHands() {
        return phase == Phase.DRAW || phase == Phase.OPEN || phase == Phase.STOW || phase == Phase.WAIT_CLOSE;
    }

    /**
     * Unlike hideHands(), this excludes WAIT_CLOSE: after STOW the tablet is no longer drawn, yet
     * hands stay hidden until the server confirms.
     */
    public static boolean visible() {
        return phase == Phase.DRAW || phase == Phase.OPEN || phase == Phase.STOW;
    }

    public static boolean interactive() {
        return phase == Phase.OPEN;
    }

    /** @return current controller phase */
    public static Phase phase() {
        return phase;
    }

    /** @return server-validated original main-hand index */
    public static int originalSlot() {
        return originalSlot;
    }

    /** @return terminal variant for the active session */
    public static TabletVariant activeVariant() {
        return activeVariant;
    }

    /** Rejects map data that does not belong to the current session. */
    public static boolean acceptsMapNonce(long value) {
        // Also requires a session, because finish() leaves nonce unchanged and a late packet with
        // the old value would otherwise match.
        return busy() && nonce == value;
    }

    /** Requests map player positions while the terminal is open. */
    public static void pollMapPlayers() {
        if (interactive()) {
            TerminalNetwork.request(TerminalNetwork.MAP_PLAYERS, nonce);
        }
    }

    /** Whether the camera is in first person. */
    public static boolean firstPersonView() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91066_.m_92176_().m_90612_();
    }

    public static float thirdPersonRaise() {
        TerminalPoseConfig config = TerminalPoseConfig.get();
        return switch (phase) {
            // Progress is elapsed ms over drawMs, e.g. 150 of 300 ms passes 0.5 to smooth; tick()
            // switches to OPEN once elapsed reaches drawMs.
            case DRAW -> (float) AnimationMath.smooth(elapsed() / config.drawMs);
            case OPEN -> 1.0F;
            case STOW ->
                    stowRaiseStart * (float) (1.0 - AnimationMath.smooth(elapsed() / config.stowMs));
            default -> 0.0F;
        };
    }

    private static double elapsed() {
        // Nanoseconds to milliseconds, e.g. 2,500,000 ns is 2.5 ms.
        return (System.nanoTime() - stamp) / 1_000_000.0;
    }

    private static void change(Phase next) {
        phase = next;
        stamp = System.nanoTime();
        // Every transition is reported, CLOSED included; syncVisual() itself drops the phases that
        // have no visual mode.
        syncVisual();
    }

    /** Sends the current visual phase to the server while the session is parked. */
    public static void syncVisual() {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is sent without a player, a connection, and a session that TerminalSessions
        // marks as parked for this player.
        if (mc.f_91074_ == null || mc.m_91403_() == null || !TerminalSessions.parked(mc.f_91074_)) {
            return;
        }
        int mode = switch (phase) {
            case DRAW -> VisualPayload.DRAW;
            case OPEN -> TerminalCamera.active() ? VisualPayload.CAMERA : VisualPayload.HOLD;
            case STOW -> VisualPayload.STOW;
            case HOLSTER -> VisualPayload.HOLSTER;
            // WAIT_OPEN, WAIT_CLOSE and CLOSED map to -1 and send nothing.
            default -> -1;
        };
        if (mode < 0) {
            return;
        }
        TerminalPoseConfig config = TerminalPoseConfig.get();
        // Sends the variant as its ordinal, which is why TabletVariant's order must stay fixed.
        TerminalMediaNetwork.send(new TerminalMediaNetwork.Visual(nonce, mode, config.drawMs,
                config.stowMs, activeVariant.ordinal(), config.packThird()));
    }

    /** Third-person pose for the current phase. */
    public static TerminalPoseConfig.ScenePose thirdPose() {
        TerminalPoseConfig config = TerminalPoseConfig.get();
        return switch (phase) {
            case DRAW -> config.sample(true, 1, elapsed() / config.drawMs);
            case OPEN -> TerminalCamera.thirdPose(config.thirdHold);
            case STOW -> {
                // Falls back to thirdHold when close() captured no start pose.
                TerminalPoseConfig.ScenePose start = thirdStowStart == null ? config.thirdHold : thirdStowStart;
                yield TerminalPoseConfig.ScenePose.sample(start, config.thirdStowMid, config.thirdStowEnd, elapsed() / config.stowMs);
            }
            default -> config.thirdDrawStart.copy();
        };
    }

    /** Opens with the variant the player has equipped. */
    public static void open() {
        var player = Minecraft.m_91087_().f_91074_;
        if (player != null) open(FoundationTabletAccess.variant(player));
    }

    /** Starts a session, opens the screen and asks the server to open. */
    public static void open(TabletVariant variant) {
        Minecraft mc = Minecraft.m_91087_();
        // Ignored while a session exists, without a player or level, or when any screen is already
        // open.
        if (busy() || mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) {
            return;
        }
        // Fail before touching the server/session when there is no terminal item.
        if (!FoundationTabletAccess.equipped(mc.f_91074_)) {
            message("pneuma.tablet.need_terminal");
            return;
        }

        activeVariant = variant;
        // Clamped to 0..8, e.g. 12 becomes 8 and -1 becomes 0; the server's reply may replace it
        // later.
        originalSlot = Math.max(0, Math.min(8, mc.f_91074_.m_150109_().f_35977_));
        nonce = ++nonceCounter;
        level = mc.f_91073_;
        heartbeat = 0;
        afterClose = null;
        if (mc.f_91072_ != null && mc.f_91074_.m_6117_()) {
            mc.f_91072_.m_105277_(mc.f_91074_);
        }
        // Phase moves first so busy() is already true when the TerminalScreen opens; the request
        // goes last, carrying the new nonce.
        change(Phase.WAIT_OPEN);
        mc.m_91152_(new TerminalScreen());
        TerminalNetwork.request(TerminalNetwork.OPEN, nonce);
    }

    /** Stows the terminal once drawn; before that, asks the server to close right away. */
    public static void close() {
        // Calls during STOW or WAIT_CLOSE do nothing, so a repeated close cannot restart the stow
        // or resend CLOSE.
        if (!busy() || phase == Phase.STOW || phase == Phase.WAIT_CLOSE) {
            return;
        }
        if (phase == Phase.WAIT_OPEN || phase == Phase.HOLSTER) {
            // Before the draw starts there is nothing to stow.
            TerminalNetwork.request(TerminalNetwork.CLOSE, nonce);
            change(Phase.WAIT_CLOSE);
        } else {
            // Captured before change() resets stamp, since each value depends on the old phase's
            // elapsed time.
            stowStart = pose();
            thirdStowStart = thirdPose();
            stowRaiseStart = thirdPersonRaise();
            TerminalCamera.exit();
            change(Phase.STOW);
        }
    }

    /** Closes, then runs the action once the session has closed. */
    public static void closeThen(Runnable action) {
        // The action survives only a normal close: abort() and a closed reply with a nonzero
        // reason both clear it.
        afterClose = action;
        close();
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (!busy()) {
            return;
        }
        // The session ends when there is no player, the level object has changed, m_6084_ is false
        // or m_5833_ is true.
        if (mc.f_91074_ == null || mc.f_91073_ != level || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()) {
            abort(true);
            return;
        }
        // Closing the screen by any other path ends the session too.
        if (!(mc.f_91080_ instanceof TerminalScreen)) {
            abort(true);
            return;
        }
        if (++heartbeat >= 20) {
            heartbeat = 0;
            TerminalNetwork.request(TerminalNetwork.HEARTBEAT, nonce);
        }
        // These five mappings are released every tick while busy so no held action carries through
        // the session.
        mc.f_91066_.f_92096_.m_7249_(false);
        mc.f_91066_.f_92095_.m_7249_(false);
        mc.f_91066_.f_92097_.m_7249_(false);
        mc.f_91066_.f_92094_.m_7249_(false);
        mc.f_91066_.f_92099_.m_7249_(false);

        TerminalPoseConfig config = TerminalPoseConfig.get();
        // Both wait phases share a 4000 ms limit counted from the last change(), i.e. from when
        // the request went out.
        if ((phase == Phase.WAIT_OPEN || phase == Phase.WAIT_CLOSE) && elapsed() > 4000.0) {
            message("pneuma.tablet.timeout");
            abort(true);
        } else if (phase == Phase.HOLSTER && elapsed() >= (gun ? config.gunHolsterMs : config.otherHolsterMs)) {
            change(Phase.DRAW);
        } else if (phase == Phase.DRAW && elapsed() >= config.drawMs) {
            change(Phase.OPEN);
        } else if (phase == Phase.STOW && elapsed() >= config.stowMs) {
            // The server is asked to close only after the stow animation has run its full stowMs.
            TerminalNetwork.request(TerminalNetwork.CLOSE, nonce);
            change(Phase.WAIT_CLOSE);
        }
    }

    /** First-person pose for the current phase. */
    public static TerminalPoseConfig.ScenePose pose() {
        TerminalPoseConfig config = TerminalPoseConfig.get();
        TerminalPoseConfig.ScenePose value = switch (phase) {
            case DRAW -> config.sample(1, elapsed() / config.drawMs, null);
            case STOW -> config.sample(2, elapsed() / config.stowMs, stowStart);
            case HOLSTER, WAIT_OPEN -> config.drawStart.copy();
            case WAIT_CLOSE, CLOSED -> config.stowEnd.copy();
            default -> config.hold.copy();
        };
        // Only the OPEN pose passes through TerminalCamera.pose(); all other phases use the config
        // pose as is.
        return phase == Phase.OPEN ? TerminalCamera.pose(value) : value;
    }

    /** Applies a session state from the server, for this player or another. */
    public static void accept(TerminalNetwork.State state) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        // States for other players only update their client session record and, on close, drop
        // their third-person pose; they never touch this controller.
        boolean self = mc.f_91074_.m_20148_().equals(state.player());
        if (!self) {
            TerminalSessions.clientState(state.player(), state.open(), state.nonce());
            if (!state.open()) {
                TerminalThirdPersonPose.forget(state.player());
            }
            return;
        }
        // A reply with no session or another nonce: an open one is closed at once using its own
        // nonce, a closed one is only recorded.
        if (!busy() || state.nonce() != nonce) {
            if (state.open()) {
                // Unknown self acknowledgement; release it immediately.
                TerminalNetwork.request(TerminalNetwork.CLOSE, state.nonce());
            } else {
                TerminalSessions.clientState(state.player(), false, state.nonce());
            }
            return;
        }
        if (state.open()) {
            TerminalSessions.clientState(state.player(), true, state.nonce());
            // The server's slot replaces the local one, clamped to 0..8 and written back to the
            // inventory.
            originalSlot = Math.max(0, Math.min(8, state.selectedSlot()));
            mc.f_91074_.m_150109_().f_35977_ = originalSlot;
            gun = state.gun();
            if (phase == Phase.WAIT_OPEN) {
                change(Phase.HOLSTER);
            } else if (phase == Phase.WAIT_CLOSE) {
                TerminalNetwork.request(TerminalNetwork.CLOSE, nonce);
            }
        } else {
            TerminalSessions.clientState(state.player(), false, state.nonce());
            mc.f_91074_.m_150109_().f_35977_ = Math.max(0, Math.min(8, state.selectedSlot()));
            // Reason 1 shows need_terminal, any other nonzero reason shows denied, and a pending
            // afterClose action is dropped.
            if (state.reason() != 0) {
                message(state.reason() == 1
                        ? "pneuma.tablet.need_terminal" : "pneuma.tablet.denied");
                afterClose = null;
            }
            finish();
        }
    }

    private static void finish() {
        Minecraft mc = Minecraft.m_91087_();
        // The action is read and cleared first so it runs at most once, and only if a level and
        // player still exist at the end.
        Runnable action = afterClose;
        afterClose = null;
        change(Phase.CLOSED);
        level = null;
        stowStart = null;
        thirdStowStart = null;
        TerminalCamera.abort();
        TerminalMessenger.viewed(null);
        TerminalPlayerPositions.clear();
        // Brackets the screen change so removed(), reached through it, does not abort a second
        // time.
        closingScreen = true;
        try {
            if (mc.f_91080_ instanceof TerminalScreen) {
                mc.m_91152_(null);
            }
        } finally {
            closingScreen = false;
            // Release renderer resources even if closing the screen threw.
            TerminalRenderer.release();
        }
        if (action != null && mc.f_91073_ != null && mc.f_91074_ != null) {
            action.run();
        }
    }

    /** Called when the terminal screen was removed from outside the controller. */
    public static void removed() {
        if (!closingScreen && busy()) {
            abort(true);
        }
    }

    /** Ends the session at once, telling the server if {@code send} is set and connected. */
    public static void abort(boolean send) {
        Minecraft mc = Minecraft.m_91087_();
        afterClose = null;
        // CLOSE goes out only with a session, send set and a connection; finish() runs regardless,
        // so abort also resets an already closed controller.
        if (busy() && send && mc.m_91403_() != null) {
            TerminalNetwork.request(TerminalNetwork.CLOSE, nonce);
        }
        if (mc.f_91074_ != null) {
            TerminalSessions.clientState(mc.f_91074_.m_20148_(), false, nonce);
        }
        finish();
    }

    /**
     * Aborts without sending, then clears client session, camera, messenger, photo, media file and
     * third-person pose state.
     */
    public static void disconnect() {
        abort(false);
        TerminalSessions.clearClient();
        TerminalCamera.disconnect();
        TerminalMessenger.disconnect();
        TerminalPhotoStore.disconnect();
        TerminalMediaFiles.disconnect();
        TerminalThirdPersonPose.clear();
    }

    private static void message(String key) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237115_(key), true);
        }
    }
}

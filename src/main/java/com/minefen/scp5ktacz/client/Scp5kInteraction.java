/*
 * Runs a hold-to-interact prompt for the local player: each client tick reads the interact key (or
 * a controller flag), tracks which block or entity the crosshair targets and how long it has been
 * held, and fires the use action once the configured hold time passes, or at once for doors,
 * buttons and levers. Deployable blocks are handled through the server: the hold is reported with
 * throttled hold packets and completion is retried with use packets. State lives in static fields
 * that the tick handler advances and the GUI render handler only reads, to draw a panel with a
 * progress ring around the key icon near the projected hit point.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.block.PneumaInteractable;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.mixin.client.accessor.MinecraftUseAccessor;
import com.minefen.scp5ktacz.network.C2SDeployableHoldPacket;
import com.minefen.scp5ktacz.network.C2SUseDeployablePacket;
import com.minefen.scp5ktacz.network.Scp5kNetwork;
import com.minefen.scp5ktacz.supply.PneumaSupplyBlock;
import com.minefen.scp5ktacz.supply.PneumaSupplyBlockEntity;
import com.minefen.scp5ktacz.supply.SupplyPartBlock;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.AbstractGunSmithTableBlock;
import com.tacz.guns.config.util.InteractKeyConfigRead;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Tick and render handlers share the static fields below, so changing a reset in one place usually
 * needs the matching reset in clearState or the tick branches.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kInteraction {
    /**
     * Defaults to F in the in-game conflict context, and is registered through the nested Keys
     * class on the mod bus.
     */
    public static final KeyMapping INTERACT = new KeyMapping(
            "key.tacz_project_pneuma.interact", KeyConflictContext.IN_GAME, KeyModifier.NONE,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.tacz_project_pneuma");
    private static final ResourceLocation KEY_HOLD_BASE =
            new ResourceLocation("tacz_project_pneuma", "textures/gui/scp5k_keys/keyholdbase.png");
    private static final ResourceLocation KEY_HOLD_PROGRESS =
            new ResourceLocation("tacz_project_pneuma", "textures/gui/scp5k_keys/keyholdprogress.png");
    private static final ResourceLocation PANEL_GRADIENT =
            new ResourceLocation("tacz_project_pneuma", "textures/gui/scp5k_keys/gradient_left_right.png");
    /**
     * Durations are in nanoseconds so they can be compared directly with System.nanoTime
     * differences.
     */
    private static final long PRESS_ANIMATION_NANOS = 600_000_000L;
    private static final long RELEASE_ANIMATION_NANOS = 180_000_000L;
    /**
     * Looking away for less than 150 ms keeps the current hold alive, and the time spent looking
     * away is later added back to holdStartedNanos.
     */
    private static final long FOCUS_GRACE_NANOS = 150_000_000L;
    /**
     * Minimum gap between completion attempts, both for direct use calls and for repeated
     * deployable use packets.
     */
    private static final long RETRY_INTERVAL_NANOS = 150_000_000L;
    /**
     * Hold-true packets are sent at most once per 100 ms while the key stays down.
     */
    private static final long HOLD_SIGNAL_INTERVAL_NANOS = 100_000_000L;
    /**
     * Extra wait on top of the hold duration, so the client asks the server to use a deployable
     * only after the server's own hold should have finished.
     */
    private static final long SERVER_HOLD_FINISH_MARGIN_NANOS = 50_000_000L;
    /**
     * A workbench click recorded by complete counts as coming from this key for five seconds.
     */
    private static final long WORKBENCH_OPEN_GRACE_NANOS = 5_000_000_000L;
    /**
     * Tracks the player instance so that a new instance (a respawn or a world change) resets every
     * hold field.
     */
    private static LocalPlayer trackedPlayer;
    /**
     * Set from outside through setControllerDown and treated exactly like the key being held.
     */
    private static boolean controllerDown;
    /**
     * Key state from the previous tick, used to detect the press and release edges.
     */
    private static boolean wasDown;
    /**
     * True only inside the try blocks in complete, while a use action is being forwarded.
     */
    private static boolean dispatching;
    private static Target heldTarget;
    /**
     * Set once a use has gone through for the held target; non-deployable targets then ignore the
     * key until release.
     */
    private static boolean completed;
    private static long holdStartedNanos;
    /**
     * Zero is the sentinel meaning focus has not been lost.
     */
    private static long focusLostStartedNanos;
    /**
     * Zero means no attempt yet, so the first attempt is never throttled.
     */
    private static long lastAttemptNanos;
    /**
     * Zero means no hold signal is pending, so the next hold-true packet is sent at once.
     */
    private static long lastHoldSignalNanos;
    /**
     * The completion and fading pairs drive the short full-ring and shrinking-ring animations in
     * onRenderGui.
     */
    private static Target completionTarget;
    private static long completionStartedNanos;
    private static Target fadingTarget;
    private static float fadingProgress;
    private static long fadingStartedNanos;
    /**
     * Timestamp of a use aimed at a gun smith table, or zero; read and cleared by
     * consumeWorkbenchOpenFromF.
     */
    private static long pendingWorkbenchOpenNanos;
    private Scp5kInteraction() {}

    /**
     * Gun path: any focused target may use the prompt when the main hand holds a gun, no screen
     * field is set and the interaction settings allow it.
     */
    public static boolean activeForGun() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        return player != null && mc.f_91080_ == null && !player.m_5833_() &&
                IGun.mainHandHoldGun(player) && interactionEnabled();
    }

    /**
     * Requires the client toggle, a received server config snapshot, and the server-side enable
     * flag, all three together.
     */
    private static boolean interactionEnabled() {
        return Scp5kClientConfig.INTERACTION_BAR_ENABLED.get() && SyncedServerConfig.hasClientSnapshot() &&
                SyncedServerConfig.get(Scp5kCommonConfig.INTERACTION_ENABLED);
    }

    /**
     * Without a gun only targets flagged availableWithoutGun (instant or deployable) qualify,
     * either under the crosshair now or as the held target while the key is still down.
     */
    private static boolean interactionAvailable(Minecraft mc) {
        if (activeForGun()) {
            return true;
        }
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91080_ != null || player.m_5833_() || !interactionEnabled()) {
            return false;
        }

        // The second clause keeps a gunless hold alive through a brief look-away, which the focus
        // grace in onClientTick relies on.
        Target target = focusedTarget(mc);
        return target != null && target.availableWithoutGun ||
                (INTERACT.m_90857_() || controllerDown) && heldTarget != null &&
                        heldTarget.availableWithoutGun;
    }

    public static void setControllerDown(boolean down) {
        controllerDown = down;
    }

    public static boolean isDispatching() {
        return dispatching;
    }

    /**
     * One-shot read: it always clears the stamp, so a second call returns false. Example: stamped
     * at t, asked at t+2 s gives true; asked at t+6 s gives false.
     */
    public static boolean consumeWorkbenchOpenFromF() {
        long started = pendingWorkbenchOpenNanos;
        pendingWorkbenchOpenNanos = 0L;
        return started != 0L &&
                System.nanoTime() - started < WORKBENCH_OPEN_GRACE_NANOS;
    }

    /**
     * The START phase only swallows clicks of the key bound in the same slot as interact; the END
     * phase runs the hold state machine.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            Minecraft mc = Minecraft.m_91087_();
            // Swallow swap-offhand clicks while that key shares the interact binding.
            if (interactionAvailable(mc) && mc.f_91066_.f_92093_.getKey().equals(INTERACT.getKey())) {
                // Drains every queued click of that key so it does not also act while interaction
                // is available.
                while (mc.f_91066_.f_92093_.m_90859_())
                    ;
            }
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Drains all queued presses; pressEvent records whether at least one arrived this tick.
        boolean pressEvent = INTERACT.m_90859_();
        while (INTERACT.m_90859_()) {
            pressEvent = true;
        }
        boolean down = INTERACT.m_90857_() || controllerDown;
        // On a player change the previous down state is adopted without firing a press edge.
        if (mc.f_91074_ != trackedPlayer) {
            trackedPlayer = mc.f_91074_;
            clearState();
            wasDown = down;
        }
        // When interaction is unavailable any deployable hold is released and everything is reset,
        // including controllerDown, so a stale controller press cannot carry over.
        if (!interactionAvailable(mc) || mc.f_91073_ == null || mc.f_91072_ == null) {
            sendServerHold(heldTarget, false, 0L);
            clearState();
            controllerDown = false;
            wasDown = down;
            return;
        }

        long now = System.nanoTime();
        Target focused = focusedTarget(mc);
        // Release branch: the ring fades only if the hold was unfinished.
        if (!down) {
            sendServerHold(heldTarget, false, now);
            if (wasDown && heldTarget != null && !completed) {
                fadeCurrent(now);
            }
            heldTarget = null;
            completed = false;
            focusLostStartedNanos = 0L;
            wasDown = false;
            // A press and release that both fell between two ticks still triggers instant targets.
            if (pressEvent && focused != null && focused.instant) {
                complete(mc, focused, now);
            }
            return;
        }

        // Press edge: a new hold starts on whatever is focused, which may be nothing.
        if (!wasDown) {
            wasDown = true;
            heldTarget = focused;
            completed = false;
            holdStartedNanos = now;
            focusLostStartedNanos = 0L;
            lastAttemptNanos = 0L;
            lastHoldSignalNanos = 0L;
            sendServerHold(heldTarget, true, now);
            if (focused != null && focused.instant) {
                complete(mc, focused, now);
            }
            return;
        }

        // A completed deployable keeps going so that its use packet is retried; other completed
        // targets wait for release.
        if (completed && (heldTarget == null || !heldTarget.deployable)) {
            return;
        }
        // The key went down over nothing and the crosshair has now reached a target, so the hold
        // starts from this tick.
        if (heldTarget == null) {
            if (focused != null) {
                heldTarget = focused;
                holdStartedNanos = now;
                focusLostStartedNanos = 0L;
                lastAttemptNanos = 0L;
                lastHoldSignalNanos = 0L;
                sendServerHold(heldTarget, true, now);
                if (focused.instant) {
                    complete(mc, focused, now);
                }
            }
            return;
        }
        // Focus moved: after 150 ms of continuous mismatch the hold is released and faded; before
        // that nothing changes.
        if (!heldTarget.sameAs(focused)) {
            if (focusLostStartedNanos == 0L) {
                focusLostStartedNanos = now;
            }
            if (now - focusLostStartedNanos >= FOCUS_GRACE_NANOS) {
                sendServerHold(heldTarget, false, now);
                fadeCurrent(now);
                heldTarget = null;
                focusLostStartedNanos = 0L;
            }
            return;
        }

        // Focus came back in time, so the start is shifted by the gap. Example: start 0 s, lost at
        // 1.0 s, back at 1.1 s gives start 0.1 s, and 1.0 s of elapsed hold is counted.
        if (focusLostStartedNanos != 0L) {
            holdStartedNanos += now - focusLostStartedNanos;
            focusLostStartedNanos = 0L;
        }
        // Throttled heartbeat that keeps the server-side deployable hold alive.
        sendServerHold(heldTarget, true, now);
        if (completed) {
            // After a completion the held deployable is poked every 150 ms with a use packet for
            // as long as the key stays down.
            if (now - lastAttemptNanos >= RETRY_INTERVAL_NANOS) {
                Scp5kNetwork.CHANNEL.sendToServer(
                        new C2SUseDeployablePacket(heldTarget.blockPos));
                lastAttemptNanos = now;
            }
        } else if (now - holdStartedNanos >= holdDurationNanos()) {
            complete(mc, heldTarget, now);
        }
    }

    /**
     * Refuses unless the target is still the focused one; deployables also wait out the hold plus
     * the margin.
     */
    private static void complete(Minecraft mc, Target target, long now) {
        if (!target.sameAs(focusedTarget(mc))) {
            return;
        }
        // Deployables wait until the server-side hold has had time to run out.
        if (target.deployable && now - holdStartedNanos <
                holdDurationNanos() + SERVER_HOLD_FINISH_MARGIN_NANOS) {
            return;
        }
        // Throttles repeated calls from successive ticks once the hold time has passed.
        if (lastAttemptNanos != 0L && now - lastAttemptNanos < RETRY_INTERVAL_NANOS) {
            return;
        }

        lastAttemptNanos = now;
        boolean used = true;
        // Deployables, doors, buttons and levers are used directly on the hit block: deployables
        // through a server packet, the rest through the main-hand block-use call, whose result
        // decides whether the use counts.
        if (mc.f_91077_ instanceof BlockHitResult hit && mc.f_91073_ != null &&
                mc.f_91072_ != null && shouldUseBlockDirectly(
                        mc.f_91073_.m_8055_(hit.m_82425_()))) {
            BlockState state = mc.f_91073_.m_8055_(hit.m_82425_());
            if (state.m_60734_() instanceof PneumaInteractable) {
                Scp5kNetwork.CHANNEL.sendToServer(
                        new C2SUseDeployablePacket(hit.m_82425_()));
            } else {
                dispatching = true;
                try {
                    InteractionResult result = mc.f_91072_.m_233732_(
                            mc.f_91074_, InteractionHand.MAIN_HAND, hit);
                    used = result.m_19077_();
                } finally {
                    dispatching = false;
                }
            }
        } else {
            // Any other target goes through the regular use path via the accessor; a gun smith
            // table hit is stamped first so consumeWorkbenchOpenFromF can see it.
            if (mc.f_91077_ instanceof BlockHitResult workbench &&
                    mc.f_91073_ != null && mc.f_91073_.m_8055_(
                            workbench.m_82425_()).m_60734_() instanceof
                            AbstractGunSmithTableBlock) {
                pendingWorkbenchOpenNanos = now;
            }
            dispatching = true;
            try {
                ((MinecraftUseAccessor) mc).pneuma$startUseItem();
            } finally {
                dispatching = false;
            }
        }

        // A failed block use leaves completed false, so the next tick tries again once the retry
        // interval has passed.
        if (!used) {
            return;
        }

        // Starts the full-ring animation and cancels any pending fade so the two do not overlap.
        completed = true;
        completionTarget = target;
        completionStartedNanos = now;
        fadingTarget = null;
    }

    /**
     * Captures the ring fraction at release. Example: 1 s hold released after 0.4 s gives 0.4,
     * which onRenderGui then shrinks to zero over 180 ms.
     */
    private static void fadeCurrent(long now) {
        fadingTarget = heldTarget;
        fadingProgress = Mth.m_14036_((float) ((now - holdStartedNanos) / (double) holdDurationNanos()),
                0f, 1f);
        fadingStartedNanos = now;
    }

    /**
     * Converts the synced seconds value to nanoseconds, e.g. 0.75 s gives 750,000,000.
     */
    private static long holdDurationNanos() {
        return (long) (SyncedServerConfig.get(Scp5kCommonConfig.INTERACTION_HOLD_SECONDS) * 1_000_000_000.0);
    }

    /**
     * Returns early for null or non-deployable targets. Hold-true packets are throttled; release
     * packets are never throttled and zero the stamp, so the next hold is reported at once.
     */
    private static void sendServerHold(Target target, boolean holding, long now) {
        if (target == null || !target.deployable ||
                Minecraft.m_91087_().m_91403_() == null) {
            return;
        }
        if (holding && lastHoldSignalNanos != 0L &&
                now - lastHoldSignalNanos < HOLD_SIGNAL_INTERVAL_NANOS) {
            return;
        }
        Scp5kNetwork.CHANNEL.sendToServer(
                new C2SDeployableHoldPacket(target.blockPos, holding));
        lastHoldSignalNanos = holding ? now : 0L;
    }

    /**
     * Builds a Target for a block or entity under the crosshair; for a block it returns null when
     * the first state check succeeds, and it returns null for any other hit.
     */
    private static Target focusedTarget(Minecraft mc) {
        HitResult hit = mc.f_91077_;
        if (hit != null && hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult block &&
                mc.f_91073_ != null) {
            BlockPos pos = block.m_82425_();
            BlockState state = mc.f_91073_.m_8055_(pos);
            if (state.m_60795_()) {
                return null;
            }

            // These three complete on press with no hold time.
            boolean instant = state.m_60734_() instanceof DoorBlock ||
                    state.m_60734_() instanceof ButtonBlock ||
                    state.m_60734_() instanceof LeverBlock;
            boolean deployable = state.m_60734_() instanceof PneumaInteractable;
            // likely only decides whether the prompt is drawn while idle; it has no effect on
            // whether a hold can complete.
            boolean likely = instant || deployable ||
                    state.m_60734_() instanceof TrapDoorBlock ||
                    state.m_60734_() instanceof FenceGateBlock ||
                    state.m_155947_() ||
                    state.m_60750_(mc.f_91073_, pos) != null ||
                    InteractKeyConfigRead.canInteractBlock(state);
            boolean availableWithoutGun =
                    instant || deployable;
            // entityId -1 marks a block target; sameAs compares blocks by position only.
            return new Target(pos, -1, instant, likely, availableWithoutGun, deployable, block.m_82450_());
        }
        if (hit instanceof EntityHitResult entity) {
            // Entities always show the prompt but need a gun, since availableWithoutGun is false.
            return new Target(null, entity.m_82443_().m_19879_(), false, true, false, false, entity.m_82450_());
        }
        return null;
    }

    /**
     * Draws the prompt for the focused target when it is likely, or when it is held, finishing or
     * fading; a GUI-hiding option flag stops all drawing.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!interactionAvailable(mc) || mc.f_91066_.f_92062_) {
            return;
        }
        Target focus = focusedTarget(mc);
        if (focus == null) {
            return;
        }
        long now = System.nanoTime();
        boolean active = focus.sameAs(heldTarget);
        boolean finishing = focus.sameAs(completionTarget) &&
                now - completionStartedNanos < PRESS_ANIMATION_NANOS;
        boolean fading = focus.sameAs(fadingTarget) &&
                now - fadingStartedNanos < RELEASE_ANIMATION_NANOS;
        if (!focus.likely && !active && !finishing && !fading) {
            return;
        }

        // The ring shows the live hold fraction, a full ring for 600 ms after completion, or a
        // linear fade. Example: fading from 0.4, 90 ms into the 180 ms fade gives 0.2.
        float progress = 0.0f;
        if (active && !completed && !focus.instant) {
            progress = Mth.m_14036_((float) ((now - holdStartedNanos) / (double) holdDurationNanos()),
                    0.0f, 1.0f);
        } else if (finishing && !focus.instant) {
            progress = 1.0f;
        } else if (fading) {
            progress = fadingProgress *
                    (1f - (now - fadingStartedNanos) / (float) RELEASE_ANIMATION_NANOS);
        }
        drawPrompt(event.getGuiGraphics(), mc, focus, progress);
    }

    /**
     * Works in physical pixels, then scales the layout by fit, which is clamped to 1 to 2 relative
     * to 1920x1080. Example: 2560x1440 gives 1.333, while 1280x720 gives 0.667, which is clamped
     * to 1.
     */
    private static void drawPrompt(GuiGraphics graphics, Minecraft mc, Target focus,
                                   float progress) {
        float physicalScale = graphics.m_280182_() / (float) Math.max(1, mc.m_91268_().m_85443_());
        int physicalWidth = Math.round(graphics.m_280182_() / physicalScale);
        int physicalHeight = Math.round(graphics.m_280206_() / physicalScale);
        float fit = Mth.m_14036_(
                Math.min(physicalWidth / 1920.0f, physicalHeight / 1080.0f), 1f, 2f);
        String actionText = Component.m_237115_(
                "gui.tacz_project_pneuma.interact").getString();
        // Supply blocks replace the generic label with their own action text, which depends on the
        // third player check.
        PneumaSupplyBlockEntity supply = focus.blockPos != null && mc.f_91073_ != null
                ? SupplyPartBlock.find(mc.f_91073_, focus.blockPos)
                : null;
        if (supply != null) {
            actionText = PneumaSupplyBlock.action(supply, mc.f_91074_.m_6144_()).getString();
        }
        // Widen the panel so the scaled action text fits.
        int panelWidth = Math.max(200,
                61 + Mth.m_14167_(mc.f_91062_.m_92895_(actionText) * 1.6f));
        // The panel sits below and to the left of the projected hit, clamped to a 4 px margin from
        // the screen edges.
        float[] anchor = projectHit(mc, focus.location, physicalWidth, physicalHeight);
        float left = Mth.m_14036_(anchor[0] - 171.0f * fit, 4.0f,
                Math.max(4.0f, physicalWidth - (panelWidth + 4.0f) * fit));
        float top = Mth.m_14036_(anchor[1] + 38.0f * fit, 4.0f,
                Math.max(4.0f, physicalHeight - 44.0f * fit));

        // The first scale undoes GUI scaling so that the translate uses physical pixels; each push
        // is matched by a pop at the end.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(physicalScale, physicalScale, 1f);
        graphics.m_280168_().m_252880_(left, top, 0f);
        graphics.m_280168_().m_85841_(fit, fit, 1f);
        RenderSystem.enableBlend();
        // The gradient is tinted 70 percent black; the colour must be reset before the later draws
        // or they would inherit the tint.
        RenderSystem.setShaderColor(0f, 0f, 0f, 0.7f);
        graphics.m_280411_(PANEL_GRADIENT, 0, 0, panelWidth, 40, 0f, 0f, 512, 256, 512, 256);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.m_280509_(0, 0, 4, 40, 0xFFFFFFFF);

        // The key frame is drawn first, then the progress ring and the key icon on top of it.
        blitKeyTexture(graphics, KEY_HOLD_BASE, 9, 4, 32, 32, 0, 0, 128, 128);
        drawKeyProgress(graphics, progress);
        drawBoundKey(graphics, mc);
        // The prompt reads PRESS TO for instant targets and HOLD TO for the rest.
        drawSpacedText(graphics, mc, focus.instant ? "PRESS TO" : "HOLD TO", 47 + 4, 3, 1.5f);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(47 + 4, 19f, 0f);
        graphics.m_280168_().m_85841_(1.6f, 1.6f, 1f);
        graphics.m_280056_(mc.f_91062_, actionText, 0, 0, 0xFFFFFFFF, false);
        graphics.m_280168_().m_85849_();
        graphics.m_280168_().m_85849_();
    }

    /**
     * Assumes every key texture is 128x128.
     */
    private static void blitKeyTexture(GuiGraphics graphics, ResourceLocation texture, int x,
                                       int y, int width, int height, int u, int v, int regionWidth,
                                       int regionHeight) {
        graphics.m_280411_(texture, x, y, width, height, u, v, regionWidth, regionHeight, 128, 128);
    }

    /**
     * Traces 128 units clockwise around a 32x32 frame with a 2 px border, starting at the top
     * centre. Example: progress 0.5 gives 64 units, filling the top-right half (16), the right
     * side (32) and half the bottom (16).
     */
    private static void drawKeyProgress(GuiGraphics graphics, float progress) {
        if (progress <= 0f) {
            return;
        }

        int perimeter = Math.round(Mth.m_14036_(progress, 0f, 1f) * 128f);
        int topRight = Mth.m_14045_(perimeter, 0, 16);
        int right = Mth.m_14045_(perimeter - 16, 0, 32);
        int bottom = Mth.m_14045_(perimeter - 48, 0, 32);
        int left = Mth.m_14045_(perimeter - 80, 0, 32);
        int topLeft = Mth.m_14045_(perimeter - 112, 0, 16);
        drawProgressRegion(graphics, 16, 0, topRight, 2);
        drawProgressRegion(graphics, 30, 0, 2, right);
        // The bottom and left segments grow from their far ends, keeping the fill clockwise.
        drawProgressRegion(graphics, 32 - bottom, 30, bottom, 2);
        drawProgressRegion(graphics, 0, 32 - left, 2, left);
        drawProgressRegion(graphics, 0, 0, topLeft, 2);
    }

    /**
     * Screen units map to texture units at 4:1, since the 128 px texture covers a 32 px frame.
     */
    private static void drawProgressRegion(GuiGraphics graphics, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        blitKeyTexture(graphics, KEY_HOLD_PROGRESS, 9 + x, 4 + y, width, height,
                x * 4, y * 4, width * 4, height * 4);
    }

    /**
     * Falls back to a drawn box with the binding's name scaled to fit 22 px, or PAD when only the
     * controller is down.
     */
    private static void drawBoundKey(GuiGraphics graphics, Minecraft mc) {
        ResourceLocation icon = boundKeyTexture();
        if (icon != null) {
            blitKeyTexture(graphics, icon, 11, 6, 28, 28, 0, 0, 128, 128);
        } else {
            graphics.m_280509_(11, 6, 11 + 28, 6 + 28, 0xFFECECEC);
            graphics.m_280509_(13, 8, 13 + 24, 8 + 24, 0xFF242424);
            String binding = controllerDown && !INTERACT.m_90857_()
                    ? "PAD" : INTERACT.m_90863_().getString();
            int width = mc.f_91062_.m_92895_(binding);
            float scale = Math.min(1f, 22f / Math.max(1, width));
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(25f, 20f, 0f);
            graphics.m_280168_().m_85841_(scale, scale, 1f);
            graphics.m_280056_(mc.f_91062_, binding, -width / 2, -5, 0xFFFFFFFF, false);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Only plain keyboard keys without a modifier get an icon. GLFW letter codes match uppercase
     * ASCII, so they are lowercased to form the file name, and unlisted keys return null.
     */
    private static ResourceLocation boundKeyTexture() {
        if (controllerDown && !INTERACT.m_90857_()) {
            return null;
        }
        if (INTERACT.getKeyModifier() != KeyModifier.NONE ||
                INTERACT.getKey().m_84868_() != InputConstants.Type.KEYSYM) {
            return null;
        }
        int code = INTERACT.getKey().m_84873_();
        String name;
        if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) {
            name = String.valueOf(Character.toLowerCase((char) code));
        } else if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) {
            name = String.valueOf((char) code);
        } else {
            name = switch (code) {
                case GLFW.GLFW_KEY_TAB -> "tab";
                case GLFW.GLFW_KEY_CAPS_LOCK -> "capslock";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "lshift";
                case GLFW.GLFW_KEY_RIGHT_SHIFT -> "shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "leftcontrol";
                case GLFW.GLFW_KEY_RIGHT_CONTROL -> "control";
                case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> "alt";
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> "enter";
                case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
                case GLFW.GLFW_KEY_LEFT_BRACKET -> "leftsquarebracket";
                case GLFW.GLFW_KEY_RIGHT_BRACKET -> "rightsquarebracket";
                default -> null;
            };
        }
        return name == null ? null
                : new ResourceLocation("tacz_project_pneuma",
                        "textures/gui/scp5k_keys/" + name + ".png");
    }

    /**
     * Projects the hit point with the camera rotation and a field of view clamped to 30 to 110.
     * Example: height 1080 at 90 degrees gives focal 540, so a point 1 right at depth 2 lands 270
     * px right of centre.
     */
    private static float[] projectHit(Minecraft mc, Vec3 hit, int width, int height) {
        float[] center = {width * 0.5f, height * 0.5f};
        if (hit == null) {
            return center;
        }
        var camera = mc.f_91063_.m_109153_();
        Vec3 delta = hit.m_82546_(camera.m_90583_());
        Vector3f forward = new Vector3f(0f, 0f, -1f).rotate(camera.m_253121_());
        Vector3f rightVector = new Vector3f(1f, 0f, 0f).rotate(camera.m_253121_());
        Vector3f upVector = new Vector3f(0f, 1f, 0f).rotate(camera.m_253121_());
        double depth = delta.f_82479_ * forward.x() + delta.f_82480_ * forward.y() + delta.f_82481_ * forward.z();
        // Points behind or almost at the camera fall back to the screen centre, which also avoids
        // dividing by a near-zero depth.
        if (depth <= 0.05) {
            return center;
        }
        double right = delta.f_82479_ * rightVector.x() + delta.f_82480_ * rightVector.y() + delta.f_82481_ * rightVector.z();
        double up = delta.f_82479_ * upVector.x() + delta.f_82480_ * upVector.y() + delta.f_82481_ * upVector.z();
        double fov = Mth.m_14045_(mc.f_91066_.m_231837_().m_231551_(), 30, 110);
        double focal = height * 0.5 / Math.tan(Math.toRadians(fov) * 0.5);
        float x = (float) (width * 0.5 + right * focal / depth);
        float y = (float) (height * 0.5 - up * focal / depth);
        return Float.isFinite(x) && Float.isFinite(y)
                ? new float[]{Mth.m_14036_(x, 0f, width), Mth.m_14036_(y, 0f, height)}
                : center;
    }

    /**
     * Letters are placed one at a time, with the extra spacing added after each glyph width.
     */
    private static void drawSpacedText(GuiGraphics graphics, Minecraft mc, String text, int x,
                                       int y, float spacing) {
        float cursor = x;
        for (int index = 0; index < text.length(); index++) {
            String letter = text.substring(index, index + 1);
            graphics.m_280056_(mc.f_91062_, letter, Math.round(cursor), y, 0xFFD4D4D4, false);
            cursor += mc.f_91062_.m_92895_(letter) + spacing;
        }
    }

    /**
     * Leaves holdStartedNanos, wasDown and controllerDown alone; the callers set those.
     */
    private static void clearState() {
        heldTarget = null;
        completed = false;
        focusLostStartedNanos = 0L;
        lastAttemptNanos = 0L;
        lastHoldSignalNanos = 0L;
        completionTarget = null;
        fadingTarget = null;
        dispatching = false;
        pendingWorkbenchOpenNanos = 0L;
    }

    /**
     * Covers the same blocks as the availableWithoutGun flag: instant and deployable ones.
     */
    private static boolean shouldUseBlockDirectly(BlockState state) {
        return state.m_60734_() instanceof PneumaInteractable ||
                state.m_60734_() instanceof DoorBlock ||
                state.m_60734_() instanceof ButtonBlock ||
                state.m_60734_() instanceof LeverBlock;
    }

    /**
     * Identity comes from the block position, or from the entity id when there is no position; the
     * flags and location are ignored by sameAs.
     */
    private record Target(BlockPos blockPos, int entityId, boolean instant, boolean likely,
                          boolean availableWithoutGun, boolean deployable, Vec3 location) {
        private boolean sameAs(Target other) {
            if (other == null) {
                return false;
            }
            return blockPos != null ? blockPos.equals(other.blockPos) :
                    other.blockPos == null && entityId == other.entityId;
        }
    }

    /**
     * Registers the key mapping on the mod event bus, separately from the game-bus handlers above.
     */
    @Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        private Keys() {}

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(INTERACT);
        }
    }
}

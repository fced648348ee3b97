/*
 * Drives variable magnification for aimed scopes from the mouse wheel and animates the left hand
 * that turns the scope. Scroll is cancelled and queued only while a variable magnified scope is
 * aimed. updateInteraction runs from scroll, client tick and the pose methods; it raises the hand
 * and applies the queue to the held item's target once the hand is nearly raised. Per-item
 * ZoomMemory holds target and current magnification, eased in log space whenever
 * resolveContinuousMagnification is called. Memory lives in an access-ordered map capped at 64
 * keys and is dropped when a slot's item changes, on logout, on tick without a world, or on
 * resource reload.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsCompat;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Client-side controller for variable-zoom wheel input.
 *
 * <p>Stores the current and target magnification per held item, smooths the transition between
 * them, and owns the left-hand pose animation used during scroll gestures.</p>
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VariableZoomController {
    /**
     * Capacity of the zoom memory; the 65th distinct key evicts the least recently read or written
     * entry.
     */
    private static final int MAX_REMEMBERED_SCOPES = 64;
    /**
     * Hand blend needed before queued scroll changes magnification; with the default 0.18 s raise
     * time the hand gets there after about 0.177 s of raising.
     */
    private static final float HAND_READY_THRESHOLD = 0.985F;
    private static final double EPSILON = 1.0E-5D;

    /**
     * Last item key seen per slot, used by observeHeldKey to forget an item that left its slot;
     * guarded by the ZOOM_MEMORY lock.
     */
    private static final Map<Integer, String> LAST_KEY_BY_SLOT = new LinkedHashMap<>();
    /**
     * Access-ordered (third constructor argument true), so get and put both refresh an entry and
     * removeEldestEntry evicts the least recently used scope once size exceeds 64.
     */
    private static final Map<String, ZoomMemory> ZOOM_MEMORY =
            new LinkedHashMap<>(16, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, ZoomMemory> eldest) {
                    return size() > MAX_REMEMBERED_SCOPES;
                }
            };

    /**
     * Item key the current scroll gesture belongs to; null when no gesture is active or the aimed
     * state stopped matching.
     */
    private static String interactionKey;
    /**
     * Scroll notches not yet applied, clamped to [-64, 64] and consumed whole by
     * applyPendingScroll.
     */
    private static double pendingScroll;
    /**
     * Time of the last accepted scroll; keeps the hand raised for the release delay after
     * scrolling stops.
     */
    private static long lastScrollNs;
    /**
     * Time of the last hand-animation step; 0 means unset, which makes the next step count as zero
     * elapsed time.
     */
    private static long lastAnimationUpdateNs;
    /**
     * Linear progress 0..1 of the left hand toward the adjustment pose; eased with smoothStep only
     * when applied.
     */
    private static float handBlend;

    private VariableZoomController() {
    }

    /**
     * Outside the feature (disabled, fixed optic, null key, non-finite range, or range no wider
     * than 0.001) returns the fallback floored at 1. Otherwise advances the item's smoothed value
     * to now and returns it clamped to the range; a new key gets memory seeded from the fallback.
     */
    public static float resolveContinuousMagnification(String heldItemKey, float fallbackMagnification,
                                                       boolean variableMagnification,
                                                       float minimumMagnification,
                                                       float maximumMagnification,
                                                       @Nullable float[] detentMagnifications) {
        if (!isVariableScopeWheelZoomEnabled() || !variableMagnification || heldItemKey == null
                || !Float.isFinite(minimumMagnification) || !Float.isFinite(maximumMagnification)
                || maximumMagnification <= minimumMagnification + 0.001F) {
            return Math.max(1.0F, fallbackMagnification);
        }

        long now = System.nanoTime();
        ZoomMemory memory = getOrCreateMemory(heldItemKey, fallbackMagnification,
                minimumMagnification, maximumMagnification, detentMagnifications, now);
        // Each call advances smoothing by the real elapsed time, so frame rate changes the step
        // size but not the overall zoom speed.
        updateZoomMemory(memory, now);
        return Mth.m_14036_(memory.current, minimumMagnification, maximumMagnification);
    }

    /**
     * Highest priority lets zoom claim the wheel before other handlers; it returns early when the
     * client, player or level is missing, another client or player guard fails, or the feature is
     * off.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || minecraft.f_91080_ != null || minecraft.f_91074_.m_5833_()
                || !isVariableScopeWheelZoomEnabled()) {
            return;
        }

        VariableZoomOpticResolver.ScopeZoomState state = VariableZoomOpticResolver.getLocalScopeState(
                minecraft, minecraft.m_91296_());
        if (!canAdjustWithWheel(state)) {
            return;
        }

        double scroll = event.getScrollDelta();
        if (!Double.isFinite(scroll) || Math.abs(scroll) < EPSILON) {
            return;
        }

        // Cancelled only once a non-zero scroll is known to adjust zoom, so the wheel keeps its
        // normal effect otherwise.
        event.setCanceled(true);
        // A different item key starts a fresh gesture: queued scroll is dropped and the hand
        // restarts from down, so notches meant for one scope never reach another.
        if (!state.heldItemKey().equals(interactionKey)) {
            interactionKey = state.heldItemKey();
            pendingScroll = 0.0D;
            handBlend = 0.0F;
            lastAnimationUpdateNs = System.nanoTime();
        }
        pendingScroll += scroll;
        // Bounds the queue; for example, 100 fast notches arriving while the hand is still rising
        // are applied as 64.
        pendingScroll = Mth.m_14008_(pendingScroll, -64.0D, 64.0D);
        lastScrollNs = System.nanoTime();
        // Stepping here applies the scroll at once if the hand is already raised, instead of
        // waiting for the next tick.
        updateInteraction(state, lastScrollNs);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Work runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            // With no player or level, all remembered zoom and gesture state is dropped.
            clearAllState();
            return;
        }

        VariableZoomOpticResolver.ScopeZoomState state = VariableZoomOpticResolver.getLocalScopeState(
                minecraft, minecraft.m_91296_());
        // When no scope state exists, the inventory slot is recorded as holding nothing, which
        // forgets memory for the item previously seen there.
        if (state == null) {
            observeHeldKey(minecraft.f_91074_.m_150109_().f_35977_, null);
        }
        // Ticking keeps the hand animation and queued scroll progressing even when no frame calls
        // the pose methods.
        updateInteraction(state, System.nanoTime());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAllState();
        SyncedServerConfig.clearClientSnapshot();
    }

    /**
     * Removes the zoom memory of the key the slot held before whenever the new key differs,
     * including a change to null, so a scope keeps its magnification only while it stays in the
     * same slot.
     */
    public static void observeHeldKey(int slot, @Nullable String currentKey) {
        synchronized (ZOOM_MEMORY) {
            String previous = LAST_KEY_BY_SLOT.get(slot);
            if (previous != null && !previous.equals(currentKey)) {
                ZOOM_MEMORY.remove(previous);
            }
            if (currentKey == null) {
                LAST_KEY_BY_SLOT.remove(slot);
            } else {
                LAST_KEY_BY_SLOT.put(slot, currentKey);
            }
        }
    }

    /**
     * Resets the gesture including the hand blend, then empties both maps under the map lock.
     */
    public static void clearAllState() {
        resetInteraction(true);
        synchronized (ZOOM_MEMORY) {
            ZOOM_MEMORY.clear();
            LAST_KEY_BY_SLOT.clear();
        }
    }

    /**
     * Runs the left-hand adjustment on a throwaway PoseStack loaded with the matrix and copies the
     * result back into the same instance, which is returned; null gives null.
     */
    public static Matrix4f applyLeftHandPoseToPoseMatrix(Matrix4f pose) {
        if (pose == null) {
            return null;
        }
        PoseStack isolated = new PoseStack();
        isolated.m_85850_().m_252922_().set(pose);
        applyLeftHandPoseInternal(isolated);
        pose.set(isolated.m_85850_().m_252922_());
        return pose;
    }

    /**
     * Normal-matrix counterpart of the pose variant, so normals receive the same rotations and
     * scale.
     */
    public static Matrix3f applyLeftHandPoseToNormalMatrix(Matrix3f normal) {
        if (normal == null) {
            return null;
        }
        PoseStack isolated = new PoseStack();
        isolated.m_85850_().m_252943_().set(normal);
        applyLeftHandPoseInternal(isolated);
        normal.set(isolated.m_85850_().m_252943_());
        return normal;
    }

    private static void applyLeftHandPoseInternal(PoseStack poseStack) {
        if (poseStack == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state = minecraft == null ? null
                : VariableZoomOpticResolver.getLocalScopeState(minecraft, minecraft.m_91296_());
        // Each call advances the animation before reading handBlend, so the pose methods also
        // animate.
        updateInteraction(state, System.nanoTime());

        // Eases the linear blend: 0.25 becomes 0.15625 and 0.5 stays 0.5, so the motion starts and
        // ends slowly.
        float blend = smoothStep(Mth.m_14036_(handBlend, 0.0F, 1.0F));
        if (blend <= 0.001F) {
            return;
        }

        String profileKey = state == null ? null : state.poseProfileKey();
        VariableZoomHandPoseRepository.PoseProfile pose = VariableZoomHandPoseRepository.getPose(profileKey);
        double translateX = pose.translateX;
        double translateY = pose.translateY;
        double translateZ = pose.translateZ;
        double rotateX = pose.rotateX;
        double rotateY = pose.rotateY;
        double rotateZ = pose.rotateZ;

        // Every component is multiplied by blend, so at 0 the stack is untouched and at 1 the full
        // profile applies; translation, then X, Y, Z rotations, then scale, each in the frame left
        // by the previous step.
        poseStack.m_85837_(translateX * blend, translateY * blend, translateZ * blend);
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) rotateX * blend));
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) rotateY * blend));
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) rotateZ * blend));
        // Runs from 1 at blend 0 to the profile scale at blend 1; a profile scale of 0.8 at blend
        // 0.5 gives 0.9.
        float scale = Mth.m_14179_(blend, 1.0F, (float) pose.scale);
        poseStack.m_85841_(scale, scale, scale);
    }

    /**
     * Needs the compat layer not to veto it and both the wheel-zoom and scope-only-zoom options to
     * read true; an absent or failing option reads as false.
     */
    public static boolean isVariableScopeWheelZoomEnabled() {
        if (TaczExpandsCompat.shouldDisableVariableZoom()) {
            return false;
        }
        return getBooleanConfig(VariableZoomConfig.VARIABLE_SCOPE_WHEEL_ZOOM_ENABLED, false)
                && getBooleanConfig(VariableZoomConfig.SCOPE_ONLY_ZOOM_ENABLED, false);
    }

    /**
     * Unlike canAdjustWithWheel, this does not require a magnified scope but does require the
     * feature switch.
     */
    public static boolean isContinuousZoomActive(VariableZoomOpticResolver.ScopeZoomState state) {
        return state != null && state.variableMagnification() && state.activelyAiming()
                && isVariableScopeWheelZoomEnabled();
    }

    /**
     * Does not check the feature switch; callers that need it check separately.
     */
    private static boolean canAdjustWithWheel(@Nullable VariableZoomOpticResolver.ScopeZoomState state) {
        return state != null && state.magnifiedScope() && state.variableMagnification()
                && state.activelyAiming();
    }

    /**
     * Steps the hand animation and applies queued scroll once the hand is ready. Elapsed time is
     * capped at 0.1 s so pauses between calls cause no jump.
     */
    private static void updateInteraction(@Nullable VariableZoomOpticResolver.ScopeZoomState state, long now) {
        if (lastAnimationUpdateNs == 0L) {
            lastAnimationUpdateNs = now;
        }
        float deltaSeconds = Mth.m_14036_((now - lastAnimationUpdateNs) / 1_000_000_000.0F, 0.0F, 0.1F);
        lastAnimationUpdateNs = now;

        // The gesture continues only while the same item is still aimed as a variable magnified
        // scope; otherwise queued scroll is discarded and the hand lowers.
        boolean stateMatches = state != null && interactionKey != null
                && interactionKey.equals(state.heldItemKey())
                && canAdjustWithWheel(state);
        if (!stateMatches) {
            pendingScroll = 0.0D;
            interactionKey = null;
        }

        long releaseDelayNs = (long) (getDoubleConfig(
                VariableZoomConfig.VARIABLE_SCOPE_HAND_RELEASE_DELAY_SECONDS, 0.5D) * 1_000_000_000.0D);
        // The hand stays up while scroll is queued or within the release delay; with a 0.5 s
        // delay, a notch at t=0 keeps it raised until t=0.5 s. After a reset lastScrollNs is 0, so
        // the delay test fails.
        boolean handShouldBeUp = stateMatches && (Math.abs(pendingScroll) > EPSILON
                || now - lastScrollNs < releaseDelayNs);
        float duration = (float) (handShouldBeUp
                ? getDoubleConfig(VariableZoomConfig.VARIABLE_SCOPE_HAND_RAISE_SECONDS, 0.18D)
                : getDoubleConfig(VariableZoomConfig.VARIABLE_SCOPE_HAND_LOWER_SECONDS, 0.20D));
        // Linear rate: a 0.05 s step with a 0.18 s raise moves the blend about 0.278, and a
        // duration at or below 0.001 s jumps straight to the end.
        float change = duration <= 0.001F ? 1.0F : deltaSeconds / duration;
        handBlend = moveToward(handBlend, handShouldBeUp ? 1.0F : 0.0F, change);

        // Queued scroll is only applied once the hand has reached the adjustment pose.
        if (stateMatches && handBlend >= HAND_READY_THRESHOLD && Math.abs(pendingScroll) > EPSILON) {
            applyPendingScroll(state, now);
        }
    }

    /**
     * Turns all queued notches into a new target in log space, so each notch multiplies by
     * exp(step); with step 0.15, two notches from 4x give 4·e^0.3 ≈ 5.40x before clamping and
     * snapping.
     */
    private static void applyPendingScroll(VariableZoomOpticResolver.ScopeZoomState state, long now) {
        double queued = pendingScroll;
        pendingScroll = 0.0D;
        float step = (float) getDoubleConfig(VariableZoomConfig.VARIABLE_SCOPE_ZOOM_PER_SCROLL, 0.15D);

        synchronized (ZOOM_MEMORY) {
            ZoomMemory memory = getOrCreateMemory(state.heldItemKey(), state.targetMagnification(),
                    state.minimumMagnification(), state.maximumMagnification(),
                    state.detentMagnifications(), now);
            // Smoothing is brought up to date first, so time until now is spent approaching the
            // old target.
            updateZoomMemory(memory, now);
            memory.minimum = state.minimumMagnification();
            memory.maximum = state.maximumMagnification();
            memory.detents = sanitizeDetents(state.detentMagnifications(), memory.minimum, memory.maximum);

            float previousTarget = memory.target;
            double logTarget = Math.log(Math.max(0.0001F, previousTarget));
            float desired = (float) Math.exp(logTarget + queued * step);
            desired = Mth.m_14036_(desired, memory.minimum, memory.maximum);
            // The previous target is passed so snapping can see which detents the move crossed.
            desired = applyDetentSnap(memory, previousTarget, desired, queued);
            memory.target = desired;
            memory.lastUpdateNs = now;
        }
    }

    private static ZoomMemory getOrCreateMemory(String heldItemKey, float fallback,
                                                float minimum, float maximum,
                                                @Nullable float[] detents, long now) {
        // New memory starts with current equal to target (the fallback clamped into range, or the
        // minimum if it is not finite), so a newly seen scope does not animate. Existing memory
        // takes the latest range and detents, and both of its values are clamped into them.
        synchronized (ZOOM_MEMORY) {
            ZoomMemory memory = ZOOM_MEMORY.get(heldItemKey);
            if (memory == null) {
                float initial = Mth.m_14036_(Float.isFinite(fallback) ? fallback : minimum,
                        minimum, maximum);
                memory = new ZoomMemory(initial, initial, minimum, maximum,
                        sanitizeDetents(detents, minimum, maximum), now);
                ZOOM_MEMORY.put(heldItemKey, memory);
            } else {
                memory.minimum = minimum;
                memory.maximum = maximum;
                memory.detents = sanitizeDetents(detents, minimum, maximum);
                memory.current = Mth.m_14036_(memory.current, minimum, maximum);
                memory.target = Mth.m_14036_(memory.target, minimum, maximum);
            }
            return memory;
        }
    }

    /**
     * Keeps finite detents inside the range with 0.001 tolerance, drops any within 0.0005 of one
     * already kept (first wins), and sorts ascending; null or empty input gives an empty array.
     * E.g. {8, 4, 4.0003, 30} with range 1..10 gives {4, 8}.
     */
    private static float[] sanitizeDetents(@Nullable float[] source, float minimum, float maximum) {
        if (source == null || source.length == 0) {
            return new float[0];
        }
        float[] temp = new float[source.length];
        int count = 0;
        for (float value : source) {
            if (!Float.isFinite(value) || value < minimum - 0.001F || value > maximum + 0.001F) {
                continue;
            }
            boolean duplicate = false;
            for (int i = 0; i < count; i++) {
                if (Math.abs(temp[i] - value) < 0.0005F) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                temp[count++] = value;
            }
        }
        Arrays.sort(temp, 0, count);
        return Arrays.copyOf(temp, count);
    }

    /**
     * Picks the detent nearest in log distance among those crossed between previous and desired or
     * lying within the window, else returns desired unchanged. With window 0.04, a desired 4.1x
     * snaps to a 4x detent because |ln(4.1/4)| ≈ 0.025.
     */
    private static float applyDetentSnap(ZoomMemory memory, float previous, float desired, double queued) {
        if (!getBooleanConfig(VariableZoomConfig.VARIABLE_SCOPE_DETENTS_ENABLED, true)
                || memory.detents == null || memory.detents.length == 0) {
            return desired;
        }
        double window = getDoubleConfig(VariableZoomConfig.VARIABLE_SCOPE_DETENT_WINDOW, 0.04D);
        if (window <= 0.0D) {
            return desired;
        }

        // applyPendingScroll only calls this with a non-zero queue, so the sign always marks a
        // real direction.
        float direction = queued > 0.0D ? 1.0F : -1.0F;
        float best = Float.NaN;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (float detent : memory.detents) {
            // Skip the detent we are leaving so scrolling can move past it.
            if (Math.abs(previous - detent) < 0.001F && Math.signum(desired - previous) == direction) {
                continue;
            }
            // Log distance makes the window relative: 0.04 is about 4% of magnification at any
            // zoom level.
            double distance = Math.abs(Math.log(Math.max(0.0001F, desired) / Math.max(0.0001F, detent)));
            boolean crossed = (previous < detent && desired >= detent)
                    || (previous > detent && desired <= detent);
            if ((crossed || distance <= window) && distance < bestDistance) {
                bestDistance = distance;
                best = detent;
            }
        }
        return Float.isFinite(best) ? Mth.m_14036_(best, memory.minimum, memory.maximum) : desired;
    }

    /**
     * Eases current toward target in log space with alpha = 1 − e^(−5·dt/seconds), closing about
     * 99.3% of the gap per smoothing period; dt 0.016 s with 0.045 s gives alpha ≈ 0.83. dt is
     * clamped to 0..0.25 s.
     */
    private static void updateZoomMemory(ZoomMemory memory, long now) {
        float deltaSeconds = Mth.m_14036_((now - memory.lastUpdateNs) / 1_000_000_000.0F, 0.0F, 0.25F);
        memory.lastUpdateNs = now;
        float seconds = (float) getDoubleConfig(VariableZoomConfig.VARIABLE_SCOPE_ZOOM_SMOOTH_SECONDS, 0.045D);
        if (seconds <= 0.001F) {
            memory.current = memory.target;
            return;
        }
        float alpha = 1.0F - (float) Math.exp(-deltaSeconds * 5.0F / seconds);
        alpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
        double from = Math.log(Math.max(0.0001F, memory.current));
        double to = Math.log(Math.max(0.0001F, memory.target));
        memory.current = (float) Math.exp(from + (to - from) * alpha);
        // Snaps the last tiny gap so current settles exactly on target instead of approaching it
        // forever.
        if (Math.abs(memory.current - memory.target) < 0.0005F) {
            memory.current = memory.target;
        }
    }

    private static void resetInteraction(boolean resetBlend) {
        interactionKey = null;
        pendingScroll = 0.0D;
        lastScrollNs = 0L;
        if (resetBlend) {
            handBlend = 0.0F;
        }
        // Restamps the animation clock so the next step does not count time spent before the
        // reset.
        lastAnimationUpdateNs = System.nanoTime();
    }

    /**
     * An absent option or an exception from the synced read gives the fallback; any value other
     * than TRUE reads as false.
     */
    private static boolean getBooleanConfig(ForgeConfigSpec.BooleanValue value,
                                            boolean fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Boolean.TRUE.equals(SyncedServerConfig.get(value));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Null, non-finite or failing reads give the fallback, so durations and steps are always
     * finite.
     */
    private static double getDoubleConfig(ForgeConfigSpec.DoubleValue value,
                                          double fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            Double result = SyncedServerConfig.get(value);
            return result == null || !Double.isFinite(result) ? fallback : result;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Moves by at most maxDelta and never overshoots the target.
     */
    private static float moveToward(float value, float target, float maxDelta) {
        if (value < target) {
            return Math.min(target, value + maxDelta);
        }
        return Math.max(target, value - maxDelta);
    }

    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Per-item zoom state; range and detents are refreshed from the latest scope state on every
     * lookup, and lastUpdateNs drives the smoothing step.
     */
    private static final class ZoomMemory {
        private float current;
        private float target;
        private float minimum;
        private float maximum;
        private float[] detents;
        private long lastUpdateNs;

        private ZoomMemory(float current, float target, float minimum, float maximum,
                           float[] detents, long lastUpdateNs) {
            this.current = current;
            this.target = target;
            this.minimum = minimum;
            this.maximum = maximum;
            this.detents = detents;
            this.lastUpdateNs = lastUpdateNs;
        }
    }
}

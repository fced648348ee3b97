package com.minefen.scp5ktacz.client.variablezoom;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.client.compat.oculus.OculusScopeCompat;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsCompat;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.client.event.CameraSetupEvent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
/**
 * Applies the scope-only magnification post effect and owns the world-FOV
 * restore lifecycle.
 *
 * While a magnified scope has a fresh lens sample, the world is restored to the
 * unmodified FOV and the lens area is magnified by a post shader instead.
 * Physical-view and held-item transitions are guarded separately, and the lens
 * shader runs either from the level-stage event or from the Oculus final
 * framebuffer hook, never from both.
 */
public final class VariableZoomScopeEffect {

    private VariableZoomScopeEffect() {}

    private static final ResourceLocation SCOPE_SHADER = new ResourceLocation("tacz_project_pneuma", "shaders/post/variable_scope_zoom.json");

    private static PostChain scopeChain;
    private static int chainWidth = -1;
    private static int chainHeight = -1;
    private static boolean shaderUnavailable;
    private static int preloadCooldown;
    /**
     * Empty until a chain exists. closeShader empties it again.
     */
    private static java.util.List<EffectInstance> cachedScopeEffects = java.util.List.of();

    /** World FOV before other listeners modify it. */
    private static double unmodifiedWorldFov = Double.NaN;
    /** Hand/model FOV before other listeners modify it. */
    private static double unmodifiedHandFov = Double.NaN;
    /**
     * A captured world FOV is used for at most 350 ms. After that, getEffectiveWorldFov falls back
     * to the dynamics value, so a stale capture cannot outlive the frames that produced it.
     */
    private static final long FINAL_WORLD_FOV_MAX_AGE_NS = 350_000_000L;
    private static volatile double finalRenderedWorldFov = Double.NaN;
    private static volatile long finalRenderedWorldFovNs;
    /**
     * The release guard is pushed 450 ms ahead on every frame the lens is active. The world FOV
     * therefore stays restored for 450 ms after the last fresh lens sample.
     */
    private static final long WORLD_FOV_RELEASE_GUARD_NS = 450_000_000L;
    /**
     * A view switch on the same item holds the world FOV for 180 ms.
     */
    private static final long OPTIC_VIEW_SWITCH_GUARD_NS = 180_000_000L;
    private static final long MODEL_VIEW_TRANSITION_NS = 140_000_000L;
    private static long restoreWorldFovUntilNs;
    private static long opticViewSwitchGuardUntilNs;
    private static String lastHeldItemKey;
    private static boolean lastHeldStateWasMagnified;
    /**
     * Integer.MIN_VALUE means no physical view has been recorded yet.
     */
    private static int lastPhysicalViewId = Integer.MIN_VALUE;
    private static String lastModelFovKey;
    private static int lastModelPhysicalViewId = Integer.MIN_VALUE;
    private static float lastModelFovOutput = Float.NaN;
    private static float modelTransitionFromFov = Float.NaN;
    private static long modelTransitionStartNs;
    private static volatile boolean scopeOnlyAdsOffsetSuppressed;
    private static volatile long scopeOnlyAdsOffsetStateNs;

    /**
     * Records the FOV before other listeners modify it, separately for the
     * world and the hand/model pass.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureUnmodifiedFov(ViewportEvent.ComputeFov event) {
        // usedConfiguredFov separates the world pass from the hand pass, so each baseline is
        // overwritten only by its own pass.
        if (event.usedConfiguredFov()) {
            unmodifiedWorldFov = event.getFOV();
        } else {
            unmodifiedHandFov = event.getFOV();
        }
    }

    /**
     * Restores the unmodified world FOV while a magnified scope lens or an
     * auxiliary optic view is active, and for a short guard after release or
     * a view switch. Always records the final world FOV of the frame.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void restoreWorldFovForScopeOnlyZoom(ViewportEvent.ComputeFov event) {
        if (ScopePipCapture.isCapturePass()) {
            // At lowest priority the other listeners have already adjusted the
            // FOV, so this is the value the capture pass renders with.
            captureFinalRenderedWorldFov(event.getFOV());
            return;
        }
        // The hand pass is left to applyStableModelFov.
        if (!event.usedConfiguredFov()) {
            return;
        }
        try {
            // unmodifiedWorldFov stays NaN until the highest-priority listener has seen a world
            // pass. Without that baseline there is nothing to restore.
            if (shaderUnavailable || !safeEnabled() || !Double.isFinite(unmodifiedWorldFov)) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            VariableZoomOpticResolver.ScopeZoomState state =
                    VariableZoomOpticResolver.getLocalScopeState(mc, mc == null ? 0f : mc.m_91296_());
            long now = System.nanoTime();
            updateAdsOffsetSuppression(state, now);
            // Detect held-item and optic-view changes before deciding whether
            // to restore the world FOV.
            updateHeldItemTransition(state, now);

            // Restore while a magnified scope has a fresh lens sample, or while
            // an auxiliary view of a scope-only optic is being aimed.
            boolean lensActive = state != null && state.magnifiedScope()
                    && VariableZoomLensTracker.hasFreshSample(state.heldItemKey());
            // The 0.001 threshold keeps a residual aim progress near zero from holding the world
            // FOV.
            boolean suppressUnknownOpticDefault = state != null && state.scopeOnlyOptic()
                    && !state.activeMainView()
                    && state.aimingProgress() > 0.001f;
            // Extend the release guard on every frame the lens is active.
            if (lensActive) {
                restoreWorldFovUntilNs = now + WORLD_FOV_RELEASE_GUARD_NS;
            }

            // Either guard window alone keeps the restore active after the lens or the view state
            // drops out.
            if (lensActive || suppressUnknownOpticDefault
                    || now < opticViewSwitchGuardUntilNs
                    || now < restoreWorldFovUntilNs) {
                event.setFOV(unmodifiedWorldFov);
            }
        } finally {
            // Runs on every path through the try, including early returns. The world FOV of the
            // frame is therefore recorded whether or not it was changed here.
            captureFinalRenderedWorldFov(event.getFOV());
        }
    }

    /**
     * Applies only to the hand pass, for scope-only optics with a fixed model FOV. The hand FOV
     * moves from the unmodified value toward the fixed model FOV as aim progress rises, and view
     * switches are eased over 140 ms.
     */
    public static void applyStableModelFov(ViewportEvent.ComputeFov event) {
        if (event.usedConfiguredFov() || shaderUnavailable || !safeEnabled() || !Double.isFinite(unmodifiedHandFov)) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state =
                VariableZoomOpticResolver.getLocalScopeState(mc, mc == null ? 0f : mc.m_91296_());
        updateAdsOffsetSuppression(state, System.nanoTime());
        if (VariableZoomOpticResolver.isReloading(mc)) {
            // While reloading, leave the hand FOV untouched.
            resetModelFovTransition();
            return;
        }
        if (state != null && state.scopeOnlyOptic() && state.hasFixedModelFov()) {
            float ads = Mth.m_14036_(state.aimingProgress(), 0f, 1f);
            float targetFov = Mth.m_14179_(ads, (float) unmodifiedHandFov, state.fixedModelFov());
            event.setFOV(resolveStableModelFov(state, targetFov, System.nanoTime()));
        } else {
            resetModelFovTransition();
        }
    }

    private static void updateHeldItemTransition(VariableZoomOpticResolver.ScopeZoomState state, long now) {
        String key = state == null ? null : state.heldItemKey();
        int physicalViewId = state == null ? Integer.MIN_VALUE : state.physicalViewId();
        boolean magnified = state != null && state.magnifiedScope();
        // null to null is no change. null to a key, or a key to null, counts as an item change.
        boolean itemChanged = lastHeldItemKey == null ? key != null : !lastHeldItemKey.equals(key);
        // A view change counts only for the same held item and only once a view has been recorded.
        // The first frame after equipping is therefore never treated as a switch.
        boolean physicalViewChanged = !itemChanged && key != null
                && lastPhysicalViewId != Integer.MIN_VALUE && physicalViewId != lastPhysicalViewId;
        if (itemChanged) {
            // Equipping/de-equipping is the hard reset.
            if (lastHeldStateWasMagnified || magnified) {
                // Math.max keeps a longer guard that is already running from being shortened.
                restoreWorldFovUntilNs = Math.max(restoreWorldFovUntilNs, now + WORLD_FOV_RELEASE_GUARD_NS);
            }
            // Snap the world FOV dynamics instead of animating the old zoom
            // into the new item.
            if (Double.isFinite(unmodifiedWorldFov)) {
                VariableZoomOpticResolver.snapWorldFovDynamics((float) unmodifiedWorldFov);
            }
            // Dropping the lens samples makes lensActive false until the new item produces its own
            // fresh sample.
            VariableZoomLensTracker.clear();
            lastHeldItemKey = key;
            lastPhysicalViewId = physicalViewId;
        } else if (physicalViewChanged) {
            // A different optic view on the same item gets a shorter guard and
            // must not reuse the lens sample of the previous view.
            opticViewSwitchGuardUntilNs = Math.max(opticViewSwitchGuardUntilNs,
                    now + OPTIC_VIEW_SWITCH_GUARD_NS);
            if (Double.isFinite(unmodifiedWorldFov)) {
                VariableZoomOpticResolver.snapWorldFovDynamics((float) unmodifiedWorldFov);
            }
            VariableZoomLensTracker.clear();
            lastPhysicalViewId = physicalViewId;
        } else if (key == null) {
            // With nothing held, the recorded view is forgotten. The next item's first view is
            // then not compared against a stale id.
            lastPhysicalViewId = Integer.MIN_VALUE;
        }
        // Recorded on every call, so the next item change knows whether the previous state was
        // magnified.
        lastHeldStateWasMagnified = magnified;
    }

    private static float resolveStableModelFov(VariableZoomOpticResolver.ScopeZoomState state, float targetFov, long now) {
        String key = state.heldItemKey();
        int physicalViewId = state.physicalViewId();
        boolean itemChanged = lastModelFovKey == null ? key != null : !lastModelFovKey.equals(key);
        boolean physicalViewChanged = !itemChanged && lastModelPhysicalViewId != Integer.MIN_VALUE
                && physicalViewId != lastModelPhysicalViewId;
        // On the first call, or after resetModelFovTransition, the output jumps straight to the
        // target with no easing.
        if (itemChanged || !Float.isFinite(lastModelFovOutput)) {
            lastModelFovKey = key;
            lastModelPhysicalViewId = physicalViewId;
            lastModelFovOutput = targetFov;
            modelTransitionFromFov = targetFov;
            // Zero marks that no view transition is running.
            modelTransitionStartNs = 0L;
            return targetFov;
        }
        if (physicalViewChanged) {
            // The ease starts from the last output. A switch during a running transition therefore
            // continues from the current value instead of jumping.
            modelTransitionFromFov = lastModelFovOutput;
            modelTransitionStartNs = now;
            lastModelPhysicalViewId = physicalViewId;
        }
        if (modelTransitionStartNs > 0L) {
            // t is the elapsed time over 140 ms. For example, 70 ms in gives t = 0.5.
            float t = Mth.m_14036_((now - modelTransitionStartNs) / (float) MODEL_VIEW_TRANSITION_NS, 0f, 1f);
            // Smoothstep ease from the previous view's model FOV to the new one.
            float eased = t * t * (3f - 2f * t);
            lastModelFovOutput = Mth.m_14179_(eased, modelTransitionFromFov, targetFov);
            // Once finished, the output equals the target exactly and the transition ends.
            if (t >= 1f) {
                modelTransitionStartNs = 0L;
                lastModelFovOutput = targetFov;
            }
        } else {
            lastModelFovOutput = targetFov;
        }
        return lastModelFovOutput;
    }

    private static void resetModelFovTransition() {
        lastModelFovKey = null;
        lastModelPhysicalViewId = Integer.MIN_VALUE;
        lastModelFovOutput = Float.NaN;
        modelTransitionFromFov = Float.NaN;
        modelTransitionStartNs = 0L;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // While disabled, none of the state below is updated or reset.
        if (event.phase != TickEvent.Phase.END || shaderUnavailable || !safeEnabled()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Without a world or a player, all lens and FOV state is reset and the chain is released.
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) {
            scopeOnlyAdsOffsetSuppressed = false;
            scopeOnlyAdsOffsetStateNs = 0L;
            finalRenderedWorldFov = Double.NaN;
            finalRenderedWorldFovNs = 0L;
            VariableZoomLensTracker.clear();
            restoreWorldFovUntilNs = 0L;
            opticViewSwitchGuardUntilNs = 0L;
            lastHeldItemKey = null;
            lastHeldStateWasMagnified = false;
            lastPhysicalViewId = Integer.MIN_VALUE;
            resetModelFovTransition();
            closeShader();
            return;
        }

        VariableZoomOpticResolver.ScopeZoomState tickState =
                VariableZoomOpticResolver.getLocalScopeState(mc, mc.m_91296_());
        updateAdsOffsetSuppression(tickState, System.nanoTime());
        // With the cooldown at 40, the preload runs on every 41st END tick. After a reset it runs
        // on the very next tick.
        if (preloadCooldown > 0) {
            preloadCooldown--;
            return;
        }
        preloadCooldown = 40;
        ensureShaderReady(mc);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // With a shader pack in use the Oculus final-framebuffer hook runs the
        // pass instead. Never render the scope shader from both paths.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        if (OculusScopeCompat.isShaderPackInUse()) {
            return;
        }
        processScopeShader(event.getPartialTick());
    }

    public static void processAfterOculusFinalFramebuffer() {
        if (!OculusScopeCompat.isShaderPackInUse()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        processScopeShader(mc == null ? 0f : mc.m_91296_());
    }

    private static void processScopeShader(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_ == null
                || shaderUnavailable || !safeEnabled() || mc.f_91080_ != null
                || !mc.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        VariableZoomOpticResolver.ScopeZoomState state =
                VariableZoomOpticResolver.getLocalScopeState(mc, partialTick);

        // A PiP capture replaces this fullscreen pass when one is available.
        if (ScopePipCapture.shouldUsePip(state) && ScopePipCapture.hasCapture()) {
            return;
        }
        updateAdsOffsetSuppression(state, System.nanoTime());

        VariableZoomLensTracker.LensSample lensSample =
                state == null ? null : VariableZoomLensTracker.getFreshSample(state.heldItemKey());
        // ensureShaderReady is checked last, so the chain is only created or resized when a pass
        // would actually run.
        if (shouldUseScopeOnlyZoom(state) && lensSample != null && ensureShaderReady(mc)) {
            float magnification = state.effectiveMagnification();
            float aimingProgress = Mth.m_14036_(state.aimingProgress(), 0f, 1f);
            // Smoothstep of the aim progress. For example, 0.5 stays 0.5 and 0.25 becomes 0.15625.
            float scopeProgress = aimingProgress * aimingProgress * (3f - 2f * aimingProgress);

            try {
                ScopePassGeometry geometry = resolveScopePassGeometry(state.aimingProgress(), lensSample);
                if (geometry == null) {
                    return;
                }
                // If no cached effect exposes Magnification, the thrown exception reaches the
                // catch below. The shader is then disabled until the next resource reload.
                if (!updateShaderUniforms(magnification, scopeProgress, geometry)) {
                    throw new IllegalStateException("Required 'Magnification' uniform is missing from the scope shader");
                }
                processScopedPostChain(mc, partialTick, geometry);
                mc.m_91385_().m_83947_(false);
            } catch (RuntimeException exception) {
                MinefenScp5kTacz.LOGGER.warn("Disabling Pneuma scope shader after render failure", exception);
                shaderUnavailable = true;
                closeShader();
            }
        }
    }

    private static boolean shouldSuppressWorldFov(VariableZoomOpticResolver.ScopeZoomState state) {
        return state != null && state.magnifiedScope();
    }

    private static boolean shouldUseScopeOnlyZoom(VariableZoomOpticResolver.ScopeZoomState state) {
        if (!shouldSuppressWorldFov(state)) {
            return false;
        }
        if (state.aimingProgress() <= 0.001f) {
            return false;
        }
        // The comparison is strict. With the 1.01 fallback, exactly 1.01x does not use the
        // scope-only path.
        return state.effectiveMagnification() > safeDouble(VariableZoomConfig.SCOPE_ONLY_ZOOM_MIN_MAGNIFICATION, 1.01D);
    }

    private static void updateAdsOffsetSuppression(VariableZoomOpticResolver.ScopeZoomState state, long nowNs) {
        // Suppress the ADS offset while actively aiming a magnified scope outside
        // of reloads. Readers treat the state as stale shortly after its last
        // update, so a missed update cannot remove weapon motion permanently.
        scopeOnlyAdsOffsetSuppressed = !VariableZoomOpticResolver.isReloading(Minecraft.m_91087_())
                && state != null && state.magnifiedScope()
                && state.activelyAiming() && state.aimingProgress() > 0.001f;
        // Stamped on every call, even when suppression is false, so readers can judge freshness.
        scopeOnlyAdsOffsetStateNs = nowNs;
    }

    /**
     * Whether the ADS offset should currently be suppressed. The state expires
     * 150 ms after its last update.
     */
    public static boolean shouldSuppressAdsOffset() {
        if (shaderUnavailable || !safeEnabled()) {
            return false;
        }
        long updatedNs = scopeOnlyAdsOffsetStateNs;
        // A zero timestamp means the state was never set. Otherwise suppression holds for 150 ms
        // after the last stamp.
        return scopeOnlyAdsOffsetSuppressed && updatedNs != 0L
                && System.nanoTime() - updatedNs < 150_000_000L;
    }

    /**
     * True while the main view of a magnified scope is active with more than
     * 1.01x magnification.
     */
    public static boolean isScopeOnlyMagnificationActive() {
        if (shaderUnavailable || !safeEnabled()) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state =
                VariableZoomOpticResolver.getLocalScopeState(mc, mc == null ? 0f : mc.m_91296_());
        return state != null && state.magnifiedScope() && state.activeMainView()
                && state.effectiveMagnification() > 1.01f;
    }

    /**
     * Recently rendered world FOV, falling back to TaCZ's world FOV dynamics,
     * then to the unmodified world FOV and finally to 70.
     */
    public static double getEffectiveWorldFov() {
        long capturedAt = finalRenderedWorldFovNs;
        // A missing capture gets the maximum age, so it always fails the freshness test. The age
        // >= 0 check rejects a timestamp that lies ahead of now.
        long age = capturedAt == 0L ? Long.MAX_VALUE : System.nanoTime() - capturedAt;
        double captured = finalRenderedWorldFov;
        // The open range 1..179 rejects degenerate values from any source.
        if (Double.isFinite(captured) && captured > 1.0D && captured < 179.0D
                && age >= 0L && age <= FINAL_WORLD_FOV_MAX_AGE_NS) {
            return captured;
        }
        try {
            double dynamics = CameraSetupEvent.WORLD_FOV_DYNAMICS.get();
            if (Double.isFinite(dynamics) && dynamics > 1.0D && dynamics < 179.0D) {
                return dynamics;
            }
        } catch (RuntimeException ignored) {
            // Fall through to the unmodified FOV.
        }
        if (Double.isFinite(unmodifiedWorldFov) && unmodifiedWorldFov > 1.0D && unmodifiedWorldFov < 179.0D) {
            return unmodifiedWorldFov;
        }
        return 70.0D;
    }

    private static void captureFinalRenderedWorldFov(double fov) {
        // NaN or out-of-range values are ignored. The previous capture then ages out on its own.
        if (Double.isFinite(fov) && fov > 1.0D && fov < 179.0D) {
            finalRenderedWorldFov = fov;
            finalRenderedWorldFovNs = System.nanoTime();
        }
    }

    /**
     * True while the main view of a magnified scope is aimed in far enough for
     * scoped world features to be rendered.
     */
    public static boolean shouldRenderScopedWorldFeatures() {
        if (shaderUnavailable || !safeEnabled()) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state =
                VariableZoomOpticResolver.getLocalScopeState(mc, mc == null ? 0f : mc.m_91296_());
        if (state == null || !state.magnifiedScope() || !state.activeMainView()) {
            return false;
        }
        // Only the zoomed main scope, not unmagnified sights.
        return state.aimingProgress() > 0.05f && state.effectiveMagnification() > 1.01f;
    }

    /**
     * Clears every frame and guard state so the next frames start as if nothing had been held.
     */
    public static void resetForResourceReload() {
        // A resource reload gives a previously disabled shader another chance
        // to initialize with the new resources.
        shaderUnavailable = false;
        preloadCooldown = 0;
        scopeOnlyAdsOffsetSuppressed = false;
        scopeOnlyAdsOffsetStateNs = 0L;
        finalRenderedWorldFov = Double.NaN;
        finalRenderedWorldFovNs = 0L;
        restoreWorldFovUntilNs = 0L;
        opticViewSwitchGuardUntilNs = 0L;
        lastHeldItemKey = null;
        lastHeldStateWasMagnified = false;
        lastPhysicalViewId = Integer.MIN_VALUE;
        resetModelFovTransition();
        VariableZoomLensTracker.clear();
        closeShader();
    }

    private static boolean safeEnabled() {
        if (TaczExpandsCompat.shouldDisableVariableZoom()) {
            return false;
        }
        try {
            return VariableZoomConfig.SCOPE_ONLY_ZOOM_ENABLED != null
                    && VariableZoomConfig.SCOPE_ONLY_ZOOM_ENABLED.get();
        } catch (RuntimeException ignored) {
            // Keep the renderer path defensive: a malformed config must not
            // make ordinary held-item rendering throw every frame.
            return false;
        }
    }

    private static Double safeDouble(net.minecraftforge.common.ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            Double actual = value == null ? null : SyncedServerConfig.get(value);
            return actual == null || !Double.isFinite(actual) ? fallback : actual;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static boolean ensureShaderReady(Minecraft mc) {
        if (shaderUnavailable) {
            return false;
        }
        if (mc == null || mc.m_91268_() == null || mc.m_91097_() == null || mc.m_91098_() == null) {
            return false;
        }

        try {
            int width = mc.m_91268_().m_85441_();
            int height = mc.m_91268_().m_85442_();

            // Create the chain lazily and resize it whenever the window changes.
            if (scopeChain == null) {
                scopeChain = new PostChain(
                        mc.m_91097_(),
                        mc.m_91098_(),
                        mc.m_91385_(),
                        SCOPE_SHADER
                );
                // Effects are resolved once per chain creation and reused for every frame's
                // uniforms.
                cachedScopeEffects = resolveScopeEffects(scopeChain);
                // -1 forces the resize below on the same call.
                chainWidth = -1;
                chainHeight = -1;
            }

            if (chainWidth != width || chainHeight != height) {
                scopeChain.m_110025_(width, height);
                chainWidth = width;
                chainHeight = height;
            }

            return true;
        } catch (IOException | RuntimeException exception) {
            // A load failure disables the effect until the next resource reload.
            shaderUnavailable = true;
            closeShader();
            // Keep the mod playable when the post-effect chain cannot be loaded.
            return false;
        }
    }

    /**
     * Derives the geometry of the fullscreen lens pass.
     * <p>
     * {@code sampleCenter} is where the magnified image is sampled from, taken
     * from the aim projection's magnification source when it is valid.
     * {@code apertureCenter} and the radii describe the lens area on screen,
     * taken from the tracked lens sample.
     */
    private static ScopePassGeometry resolveScopePassGeometry(
            float aimingProgress,
            VariableZoomLensTracker.LensSample lensSample
    ) {
        if (lensSample == null) {
            return null;
        }

        float fixedCenterX = safeDouble(VariableZoomConfig.SCOPE_ONLY_ZOOM_CENTER_X, 0.5D).floatValue();
        float fixedCenterY = safeDouble(VariableZoomConfig.SCOPE_ONLY_ZOOM_CENTER_Y, 0.5D).floatValue();
        // The configured center acts as an offset from the screen center that
        // is applied to both the aperture and the sample point.
        float dx = fixedCenterX - 0.5f;
        float dy = fixedCenterY - 0.5f;
        // The configured center shifts both points. For example, x = 0.55 gives dx = 0.05, so an
        // aperture at 0.48 moves to 0.53.
        float centerX = lensSample.apertureCenterX() + dx;
        float centerY = lensSample.apertureCenterY() + dy;
        VariableZoomAimProjection.ScreenProjection opticProjection =
                VariableZoomAimProjection.resolveScopeMagnificationSourceCenter(aimingProgress, getEffectiveWorldFov());
        // Without a valid projection, the sample point is the configured center itself.
        float sampleCenterX = opticProjection.valid() ? opticProjection.x() + dx : fixedCenterX;
        float sampleCenterY = opticProjection.valid() ? opticProjection.y() + dy : fixedCenterY;

        Minecraft mc = Minecraft.m_91087_();
        float framebufferAspect = 1f;
        // A zero height keeps the aspect at 1 and avoids a division by zero.
        if (mc != null && mc.m_91268_() != null && mc.m_91268_().m_85442_() > 0) {
            framebufferAspect = (float) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_();
        }
        // The lens grows with the ADS progress and the configured inner scale.
        float magnificationScale = Mth.m_14036_(aimingProgress, 0f, 1f);
        float lensShaderInnerScale = safeDouble(VariableZoomConfig.SCOPE_ONLY_ZOOM_INNER_SCALE, 1.0D).floatValue();
        float modelScale = lensSample.radiusModifier() * magnificationScale * lensShaderInnerScale;
        // Clamp each axis to the configured maximum radius; the x limit is
        // corrected for the framebuffer aspect ratio.
        float configuredMaxRadiusY = safeDouble(VariableZoomConfig.SCOPE_ONLY_ZOOM_RADIUS, 0.30D).floatValue();
        // For example, a radius of 0.30 in a 1920x1080 window (aspect 1.778) gives about 0.169
        // horizontally. The 0.25 floor caps the x limit at four times the y limit for very tall
        // windows.
        float configuredMaxRadiusX = configuredMaxRadiusY / Math.max(0.25f, framebufferAspect);
        float effectiveRadiusX = lensSample.apertureRadiusX() * modelScale;
        float effectiveRadiusY = lensSample.apertureRadiusY() * modelScale;
        float innerRadiusX = Math.min(effectiveRadiusX, configuredMaxRadiusX);
        float innerRadiusY = Math.min(effectiveRadiusY, configuredMaxRadiusY);
        float requestedFeather = safeDouble(VariableZoomConfig.SCOPE_ONLY_ZOOM_EDGE_FEATHER, 0.0035D).floatValue();
        // At zero aim progress modelScale is 0, so the radii fall below the threshold and the pass
        // is skipped without error.
        if (innerRadiusX <= 0.0005f || innerRadiusY <= 0.0005f) {
            return null;
        }

        return new ScopePassGeometry(
                sampleCenterX,
                sampleCenterY,
                centerX,
                centerY,
                innerRadiusX,
                innerRadiusY,
                requestedFeather
        );
    }

    private static boolean updateShaderUniforms(float magnification, float scopeProgress, ScopePassGeometry geometry) {
        if (scopeChain == null || geometry == null) {
            return false;
        }

        float sharpness = safeDouble(VariableZoomConfig.SCOPE_SHADER_SHARPNESS, 0.10D).floatValue();
        boolean sawMagnification = false;

        for (EffectInstance effect : cachedScopeEffects) {
            if (effect == null) {
                continue;
            }

            // |= makes the result true if any effect has the uniform. Math.max keeps the image
            // from shrinking below 1x.
            sawMagnification |= setUniform(effect, "Magnification", Math.max(1.0f, magnification));
            setUniform(effect, "LensBlend", Mth.m_14036_(scopeProgress, 0f, 1f));
            setUniform(effect, "SampleCenter", geometry.sampleCenterX(), geometry.sampleCenterY());
            // Bind the shader's display-region inputs explicitly instead of
            // relying on shader defaults.
            setUniform(effect, "DisplayCenter", geometry.apertureCenterX(), geometry.apertureCenterY());
            setUniform(effect, "ApertureCenter", geometry.apertureCenterX(), geometry.apertureCenterY());
            setUniform(effect, "LensRadius", geometry.radiusX(), geometry.radiusY());
            setUniform(effect, "EdgeFeather", geometry.feather());
            setUniform(effect, "Sharpness", Mth.m_14036_(sharpness, 0f, 0.5f));
        }

        return sawMagnification;
    }

    /**
     * Runs the scope post chain on the main target with linear filtering,
     * optionally limited by a scissor rectangle around the lens aperture.
     */
    private static void processScopedPostChain(Minecraft mc, float partialTick, ScopePassGeometry geometry) {
        if (scopeChain == null || mc == null || mc.m_91385_() == null) {
            return;
        }

        boolean scissorActive = false;
        int sourceTexture = mc.m_91385_().m_83975_();
        int previousMinFilter = GL11.GL_NEAREST;
        int previousMagFilter = GL11.GL_NEAREST;
        boolean filtersCaptured = false;
        try {
            if (safeBoolean(VariableZoomConfig.SCOPE_SHADER_SCISSOR_ENABLED, true)) {
                int[] scissor = computeScopeScissor(mc, geometry);
                if (scissor != null && scissor[2] > 0 && scissor[3] > 0) {
                    RenderSystem.enableScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
                    scissorActive = true;
                }
            }

            // Sample the magnified image with linear filtering and restore the
            // main target's previous filters afterwards.
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            RenderSystem.bindTexture(sourceTexture);
            // The current filters are read before they are changed, so the restore puts back the
            // real previous values.
            previousMinFilter = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER);
            previousMagFilter = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER);
            // Set only after both queries. The finally block then never writes the NEAREST
            // placeholders.
            filtersCaptured = true;
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            scopeChain.m_110023_(partialTick);
        } finally {
            if (filtersCaptured) {
                RenderSystem.activeTexture(GL13.GL_TEXTURE0);
                RenderSystem.bindTexture(sourceTexture);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, previousMinFilter);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, previousMagFilter);
            }
            if (scissorActive) {
                RenderSystem.disableScissor();
            }
            // Texture unit 0 is left active on every exit path.
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        }
    }

    private static int[] computeScopeScissor(Minecraft mc, ScopePassGeometry geometry) {
        if (mc.m_91268_() == null) {
            return null;
        }
        int width = mc.m_91268_().m_85441_();
        int height = mc.m_91268_().m_85442_();
        if (width <= 0 || height <= 0) {
            return null;
        }

        // For example, a feather of 0.0035 at 1080 pixels high gives ceil(3.78) + 2 = 6 pixels of
        // padding, with at least 3.
        int pad = Math.max(3, (int) Math.ceil(geometry.feather() * height) + 2);
        // Normalized coordinates are scaled to pixels. For example, a center of 0.5 with radius
        // 0.169 on a 1920-wide window gives floor(635.5) - 6 = 629.
        int minX = (int) Math.floor((geometry.apertureCenterX() - geometry.radiusX()) * width) - pad;
        int minY = (int) Math.floor((geometry.apertureCenterY() - geometry.radiusY()) * height) - pad;
        int maxX = (int) Math.ceil((geometry.apertureCenterX() + geometry.radiusX()) * width) + pad;
        int maxY = (int) Math.ceil((geometry.apertureCenterY() + geometry.radiusY()) * height) + pad;

        minX = Mth.m_14045_(minX, 0, width);
        minY = Mth.m_14045_(minY, 0, height);
        maxX = Mth.m_14045_(maxX, 0, width);
        maxY = Mth.m_14045_(maxY, 0, height);
        // An empty rectangle returns null, and the pass then runs without a scissor.
        if (maxX <= minX || maxY <= minY) {
            return null;
        }
        // The layout is x, y, width and height in pixels.
        return new int[]{minX, minY, maxX - minX, maxY - minY};
    }

    private static boolean safeBoolean(net.minecraftforge.common.ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            Boolean actual = value == null ? null : SyncedServerConfig.get(value);
            return actual == null ? fallback : actual;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private record ScopePassGeometry(
            float sampleCenterX,
            float sampleCenterY,
            float apertureCenterX,
            float apertureCenterY,
            float radiusX,
            float radiusY,
            float feather
    ) {}

    /**
     * Scans every List field of PostChain for PostPass entries. Any reflection failure is
     * swallowed and leaves the list short or empty. An empty list makes updateShaderUniforms
     * report no Magnification, which disables the shader on its first render.
     */
    private static java.util.List<EffectInstance> resolveScopeEffects(PostChain chain) {
        java.util.List<EffectInstance> effects = new java.util.ArrayList<>();
        try {
            for (Field f : PostChain.class.getDeclaredFields()) {
                if (java.util.List.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object value = f.get(chain);
                    if (value instanceof java.util.List<?> list) {
                        for (Object pass : list) {
                            if (pass instanceof PostPass postPass) {
                                EffectInstance effect = getEffectInstance(postPass);
                                if (effect != null) {
                                    effects.add(effect);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // An immutable copy, so the cached list cannot change after creation.
        return java.util.List.copyOf(effects);
    }

    private static EffectInstance getEffectInstance(PostPass pass) {
        try {
            // Takes the first public no-argument method whose return type is EffectInstance.
            // Failures yield null, so that pass gets no uniforms.
            for (Method m : pass.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && EffectInstance.class.isAssignableFrom(m.getReturnType())) {
                    Object value = m.invoke(pass);
                    if (value instanceof EffectInstance effect) {
                        return effect;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean setUniform(EffectInstance effect, String name, float value) {
        try {
            Uniform uniform = effect.m_108952_(name);
            // A missing uniform is reported as false rather than raised.
            if (uniform == null) {
                return false;
            }
            uniform.m_5985_(value);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean setUniform(EffectInstance effect, String name, float x, float y) {
        try {
            Uniform uniform = effect.m_108952_(name);
            if (uniform == null) {
                return false;
            }
            uniform.m_7971_(x, y);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void closeShader() {
        if (scopeChain != null) {
            // Clearing the cached effects and the size means the next ensureShaderReady rebuilds
            // the chain and resizes it.
            scopeChain.close();
            scopeChain = null;
            cachedScopeEffects = java.util.List.of();
            chainWidth = -1;
            chainHeight = -1;
        }
    }
}

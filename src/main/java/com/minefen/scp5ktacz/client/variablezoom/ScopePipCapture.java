/*
 * Decides each frame whether to copy the already rendered main scene into a cache framebuffer,
 * stores that copy, and later draws the cached image across the screen through whatever stencil
 * the caller has bound. shouldCapture gates a capture pass with a frame counter and with the
 * camera, position, zoom and aim-axis changes since the last copy; beginCapture and endCapture
 * bracket that pass. copyFromMain stores the frame, records the snapshot the next shouldCapture
 * compares against, and clears the main target for normal rendering. blitThroughCurrentStencil
 * composites the cache whenever shouldComposite agrees. All state is static and shared by these
 * calls, and clear frees the cache and resets the recorded state.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.client.compat.oculus.OculusPipHistoryBank;
import com.minefen.scp5ktacz.client.compat.oculus.OculusScopeCompat;
import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Captures the already-rendered main scene, then composites that 2D frame back into
 * the scope lens for high-magnification scopes.
 */
public final class ScopePipCapture {
    /**
     * Lower bounds for the cache size; ensureTarget raises the scaled size to these but then caps
     * it at the source size, so a small window gets a cache no larger than itself.
     */
    private static final int MIN_CACHE_W = 480;
    private static final int MIN_CACHE_H = 270;
    /**
     * Three seconds in nanoseconds; after this long without a frame that qualifies for real PIP,
     * shouldCapture clears the Oculus history bank.
     */
    private static final long IDLE_HISTORY_RELEASE_NANOS = 3_000_000_000L;

    /**
     * Cache framebuffer, created lazily by ensureTarget and freed only in clear.
     */
    private static MainTarget target;
    /**
     * Set by beginCapture and cleared by endCapture and clear; the shown code always changes it
     * together with renderingCapture.
     */
    private static boolean capturePass;
    /**
     * True once copyFromMain has filled the cache; invalidateCapture and clear drop it, but only
     * clear frees the target.
     */
    private static boolean captureAvailable;
    private static boolean renderingCapture;
    /**
     * Makes the activation message log once; clear does not reset it.
     */
    private static boolean loggedActive;

    /**
     * Incremented on each shouldCapture call and compared with lastCaptureSerial to space
     * captures. Long.MIN_VALUE means no capture yet; until recordCaptureState sets it, the null
     * key and NaN checks make shouldCapture return true before serials are compared.
     */
    private static long frameSerial;
    private static long lastCaptureSerial = Long.MIN_VALUE;
    /**
     * Snapshot from the last copy; NaN means none has been taken, which makes shouldCapture
     * request a capture.
     */
    private static float lastYaw = Float.NaN;
    private static float lastPitch = Float.NaN;
    private static double lastX = Double.NaN;
    private static double lastY = Double.NaN;
    private static double lastZ = Double.NaN;
    private static float lastZoom = Float.NaN;
    private static float lastAxisYaw = Float.NaN;
    private static float lastAxisPitch = Float.NaN;
    /**
     * Held-item key at the last copy; a different key forces a capture.
     */
    private static String lastKey;
    /**
     * Item key and scale for the dynamic cache size; the scale only grows while the key stays the
     * same.
     */
    private static String cacheScaleKey;
    private static float allocatedDynamicScale;
    /**
     * Reload flag last seen, so observeReloadGeometryTransition reacts only to changes.
     */
    private static boolean lastReloading;
    /**
     * System.nanoTime of the last qualifying frame; 0 means the idle timer is not running.
     */
    private static long lastRealPipSeenNanos;

    private ScopePipCapture() {
    }

    public static boolean isCapturePass() { return capturePass; }
    public static boolean isRenderingCapture() { return renderingCapture; }

    public static void beginCapture() {
        capturePass = true;
        renderingCapture = true;
    }

    /**
     * Restores the Oculus history bank before dropping the flags that
     * shouldGuardOculusTemporalState and shouldReuseOculusShadows read.
     */
    public static void endCapture() {
        OculusPipHistoryBank.restoreNormal();
        capturePass = false;
        renderingCapture = false;
    }

    /**
     * True only during a capture render with a shader pack in use; a missing or failing config
     * entry counts as enabled.
     */
    public static boolean shouldGuardOculusTemporalState() {
        return renderingCapture
            && OculusScopeCompat.isShaderPackInUse()
            && safeBoolean(VariableZoomConfig.SCOPE_PIP_OCULUS_TEMPORAL_GUARD, true);
    }

    public static boolean shouldReuseOculusShadows() {
        return renderingCapture
            && OculusScopeCompat.isShaderPackInUse()
            && safeBoolean(VariableZoomConfig.SCOPE_PIP_OCULUS_REUSE_SHADOWS, true);
    }

    /**
     * Returns a new two-element array of yaw and pitch axis offsets for the current aim progress,
     * or zeros when there is no scope state or the projection result is short or not finite, so
     * callers can read indexes 0 and 1 without checks.
     */
    public static float[] resolveCaptureAxisOffsets(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state =
            VariableZoomOpticResolver.getLocalScopeState(mc, partialTick);
        if (state == null) return new float[]{0.0F, 0.0F};

        float[] offsets = VariableZoomAimProjection.resolveScopeAxisOffsets(state.aimingProgress());
        if (offsets == null || offsets.length < 2
            || !Float.isFinite(offsets[0]) || !Float.isFinite(offsets[1])) {
            return new float[]{0.0F, 0.0F};
        }
        return new float[]{offsets[0], offsets[1]};
    }

    /**
     * Counts every call, including those that return false, so refresh intervals are measured in
     * calls rather than in captures. Returns true without comparing deltas whenever adaptive
     * refresh is off, no cache exists, the held item changed or no snapshot exists; otherwise
     * large jumps force a capture and smaller motion chooses a frame interval.
     */
    public static boolean shouldCapture(float partialTick) {
        frameSerial++;
        long now = System.nanoTime();
        // Runs before the eligibility checks, so history is released even while later checks keep
        // failing; resetting to zero stops the timer until the next qualifying frame.
        if (lastRealPipSeenNanos != 0L && now - lastRealPipSeenNanos >= IDLE_HISTORY_RELEASE_NANOS) {
            // No real PIP for a while: release the Oculus history textures;
            // the next scope entry starts cold.
            OculusPipHistoryBank.clearAll();
            lastRealPipSeenNanos = 0L;
        }
        Minecraft mc = Minecraft.m_91087_();
        // A missing client object, an open screen, the options camera check or disabled PIP skips
        // capture, while the idle timer above still runs.
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_ == null
            || mc.f_91080_ != null || !mc.f_91066_.m_92176_().m_90612_() || !safePipEnabled()) {
            return false;
        }
        // Reload changes are also observed in shouldComposite, so whichever runs first drops stale
        // lens geometry.
        observeReloadGeometryTransition(mc);
        VariableZoomOpticResolver.ScopeZoomState state =
            VariableZoomOpticResolver.getLocalScopeState(mc, partialTick);
        if (!isRealPipState(state)) return false;
        // Only frames that qualify for real PIP restart the idle timer.
        lastRealPipSeenNanos = now;
        if (!safeBoolean(VariableZoomConfig.SCOPE_PIP_ADAPTIVE_REFRESH, true)) return true;
        if (!captureAvailable || target == null) return true;

        LocalPlayer p = mc.f_91074_;
        if (lastKey == null || !lastKey.equals(state.heldItemKey())) return true;
        double rotThreshold = safeDouble(VariableZoomConfig.SCOPE_PIP_CAMERA_REFRESH_THRESHOLD, 0.020D);
        double positionThreshold = safeDouble(VariableZoomConfig.SCOPE_PIP_POSITION_REFRESH_THRESHOLD, 0.0025D);
        double zoomThreshold = safeDouble(VariableZoomConfig.SCOPE_PIP_ZOOM_REFRESH_THRESHOLD, 0.00075D);
        if (!Float.isFinite(lastYaw) || !Double.isFinite(lastX) || !Float.isFinite(lastZoom)
            || !Float.isFinite(lastAxisYaw)) return true;

        // The yaw difference is wrapped, so crossing the ±180 seam counts as a small turn: 179 to
        // -179 gives 2 rather than 358.
        double yawDelta = Math.abs(Mth.m_14177_(p.m_146908_() - lastYaw));
        double pitchDelta = Math.abs(p.m_146909_() - lastPitch);
        double dx = p.m_20185_() - lastX;
        double dy = p.m_20186_() - lastY;
        double dz = p.m_20189_() - lastZ;
        // Squared distance is compared with squared thresholds, which avoids a square root.
        double positionDeltaSq = dx * dx + dy * dy + dz * dz;
        double zoomDelta = Math.abs(state.effectiveMagnification() - lastZoom);
        float[] axisOffsets = resolveCaptureAxisOffsets(partialTick);
        // Half the rotation threshold but at least 0.004; with the 0.020 default this gives 0.010.
        double axisThreshold = Math.max(0.004D, rotThreshold * 0.50D);
        double axisYawDelta = Math.abs(axisOffsets[0] - lastAxisYaw);
        double axisPitchDelta = Math.abs(axisOffsets[1] - lastAxisPitch);
        // Large changes skip the interval: a 1.25 degree turn, a 0.5 axis offset change, a move of
        // 0.1 position units (0.01 squared) or a 0.1 zoom change captures at once.
        if (yawDelta >= 1.25D || pitchDelta >= 1.25D
            || axisYawDelta >= 0.50D || axisPitchDelta >= 0.50D
            || positionDeltaSq >= 0.10D * 0.10D || zoomDelta >= 0.10D) return true;
        // Each delta must be strictly above its threshold, so a delta exactly equal to it counts
        // as still.
        boolean moving = yawDelta > rotThreshold
            || pitchDelta > rotThreshold
            || positionDeltaSq > positionThreshold * positionThreshold
            || zoomDelta > zoomThreshold
            || axisYawDelta > axisThreshold
            || axisPitchDelta > axisThreshold;
        int interval;
        if (OculusScopeCompat.isShaderPackInUse()) {
            // With a shader pack the refresh interval does not depend on movement.
            interval = safeInt(VariableZoomConfig.SCOPE_PIP_SHADER_REFRESH_INTERVAL, 3);
        } else {
            interval = moving
                ? safeInt(VariableZoomConfig.SCOPE_PIP_MOVING_REFRESH_INTERVAL, 2)
                : safeInt(VariableZoomConfig.SCOPE_PIP_STATIC_REFRESH_INTERVAL, 2);
        }
        // With interval 3, a capture at serial 10 allows the next at serial 13; intervals below 1
        // are treated as 1, so every call can capture.
        return frameSerial - lastCaptureSerial >= Math.max(1, interval);
    }

    /**
     * Real PIP needs PIP enabled, a magnified scope in the active main view, an aim animation past
     * 0.001 and a magnification at or above a mode-specific minimum. Without a shader pack the
     * sharp-lens mode applies when its option is on; if both no-shader options are off, the result
     * is false.
     */
    private static boolean isRealPipState(VariableZoomOpticResolver.ScopeZoomState state) {
        if (!safePipEnabled() || state == null || !state.magnifiedScope() || !state.activeMainView()) {
            return false;
        }
        boolean hasShader = OculusScopeCompat.isShaderPackInUse();
        boolean unshaderedLens = !hasShader && safeBoolean(VariableZoomConfig.SCOPE_PIP_SHARP_NO_SHADER_ENABLED, true);
        if (!hasShader && !unshaderedLens
            && !safeBoolean(VariableZoomConfig.SCOPE_PIP_WITHOUT_SHADER_ENABLED, true)) return false;

        // No PIP before the aim animation has started.
        if (state.aimingProgress() <= 0.001F) return false;

        // Minimums are 1.20 with a shader pack, 1.05 for the sharp no-shader lens and 2.60
        // otherwise; for example 2.0x with no shader pack and the sharp option off returns false.
        double minimum = hasShader
            ? safeDouble(VariableZoomConfig.SCOPE_PIP_SHADER_REAL_MIN_MAGNIFICATION, 1.20D)
            : unshaderedLens
                ? safeDouble(VariableZoomConfig.SCOPE_PIP_SHARP_NO_SHADER_MIN_MAGNIFICATION, 1.05D)
                : safeDouble(VariableZoomConfig.SCOPE_PIP_REAL_MIN_MAGNIFICATION, 2.60D);
        return state.effectiveMagnification() >= minimum;
    }

    public static boolean shouldUsePip(VariableZoomOpticResolver.ScopeZoomState state) {
        return isRealPipState(state);
    }

    /**
     * Fraction of the source resolution used for the cache. It is full size without a shader pack
     * when the sharp option is on; otherwise it is the configured maximum clamped to 0.35..1.0, or
     * a value driven by lens size when dynamic scaling is on and a fresh lens sample exists.
     */
    private static float desiredCacheScale(int srcW, int srcH) {
        if (!OculusScopeCompat.isShaderPackInUse()
            && safeBoolean(VariableZoomConfig.SCOPE_PIP_SHARP_NO_SHADER_ENABLED, true)) return 1.0F;
        float max = (float) safeDouble(VariableZoomConfig.SCOPE_PIP_CAPTURE_SCALE, 0.78D);
        max = Mth.m_14036_(max, 0.35F, 1.00F);
        if (!safeBoolean(VariableZoomConfig.SCOPE_PIP_DYNAMIC_CAPTURE_SCALE, true)) return max;

        Minecraft mc = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state = mc == null
            ? null : VariableZoomOpticResolver.getLocalScopeState(mc, mc.m_91296_());
        VariableZoomLensTracker.LensSample lens = state == null
            ? null : VariableZoomLensTracker.getFreshSample(state.heldItemKey());
        if (lens == null) return max;

        // The scale follows the larger projected lens diameter, rounded up to a tenth.
        // The allocation only grows while the same item is held, so it never shrinks back down.
        float diameter = Math.max(lens.apertureRadiusX() * 2.0F, lens.apertureRadiusY() * 2.0F);
        // Example: radii 0.20 and 0.15 with modifier 1.0 give a diameter of 0.40 and demand 0.40 ×
        // 1.0 × 1.30 = 0.52, which rounds up to 0.6 and stays below the 0.78 default maximum, so
        // the scale is 0.6.
        float demand = Mth.m_14036_(diameter * Math.max(0.75F, lens.radiusModifier()) * 1.30F, 0.35F, 1.0F);
        float quantized = (float) (Math.ceil(demand * 10.0F) / 10.0D);
        String key = state.heldItemKey();
        // A new item resets the allocation, so a smaller lens can again choose a smaller cache.
        if (cacheScaleKey == null || !cacheScaleKey.equals(key)) {
            cacheScaleKey = key;
            allocatedDynamicScale = 0.0F;
        }
        allocatedDynamicScale = Math.max(allocatedDynamicScale, quantized);
        return Math.min(max, Math.max(0.35F, allocatedDynamicScale));
    }

    /**
     * Example: 1920x1080 at scale 0.6 gives 1152x648, while 640x360 at 0.35 gives 224x126, which
     * is raised to 480x270.
     */
    private static RenderTarget ensureTarget(int srcW, int srcH) {
        float scale = desiredCacheScale(srcW, srcH);
        int w = Math.max(MIN_CACHE_W, Math.round((float) srcW * scale));
        int h = Math.max(MIN_CACHE_H, Math.round((float) srcH * scale));
        w = Math.min(srcW, w);
        h = Math.min(srcH, h);
        if (target == null) {
            target = new MainTarget(w, h);
            target.m_83931_(0.0F, 0.0F, 0.0F, 1.0F);
            target.m_83954_(Minecraft.f_91002_);
        } else if (target.f_83915_ != w || target.f_83916_ != h) {
            target.m_83941_(w, h, Minecraft.f_91002_);
        }
        return target;
    }

    /**
     * Copy the freshly rendered main color buffer into the capture cache, then
     * reset the main target for the normal render.
     */
    public static void copyFromMain(RenderTarget main) {
        if (main == null) return;
        RenderTarget dst = ensureTarget(main.f_83915_, main.f_83916_);
        // The read and draw framebuffer bindings are saved here and restored after the blit, so
        // the caller's bindings are unchanged.
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, dst.f_83920_);
        // Nearest filtering gives an exact copy when sizes match; a scaled copy uses linear
        // filtering to smooth the downscale.
        int filter = (main.f_83915_ == dst.f_83915_ && main.f_83916_ == dst.f_83916_)
            ? GL11.GL_NEAREST : GL11.GL_LINEAR;
        GlStateManager._glBlitFrameBuffer(0, 0, main.f_83915_, main.f_83916_,
            0, 0, dst.f_83915_, dst.f_83916_,
            GL11.GL_COLOR_BUFFER_BIT, filter);
        // The same filter value used for the blit is passed to the cache target.
        dst.m_83936_(filter);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
        // The flag and snapshot are set only after the blit, so refresh checks compare against the
        // frame just stored.
        captureAvailable = true;
        recordCaptureState();
        // Main is cleared only after its colour has been copied; clearing first would store an
        // empty frame.
        resetMainTargetForNormalRender(main);
        if (!loggedActive) {
            loggedActive = true;
            MinefenScp5kTacz.LOGGER.info(
                "Pneuma hybrid PIP active: low magnification uses the lens shader; "
                    + "high magnification uses adaptive true PIP");
        }
    }

    /**
     * Clear the main target and restore ordinary unscissored, unmasked state so the
     * normal world and held-item rendering start from a clean framebuffer.
     */
    private static void resetMainTargetForNormalRender(RenderTarget main) {
        if (main == null) return;
        main.m_83947_(true);
        // Scissor is disabled and every mask enabled before clearing, because GL clears honour the
        // scissor box and the write masks.
        RenderSystem.disableScissor();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.stencilMask(0xFF);
        RenderSystem.viewport(0, 0, main.f_83915_, main.f_83916_);
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT,
            Minecraft.f_91002_);
    }

    /**
     * Snapshot taken at each copy, which shouldCapture compares with live values. Without scope
     * state the zoom defaults to 1.0 and the key to null, so the next shouldCapture returns true.
     */
    private static void recordCaptureState() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        VariableZoomOpticResolver.ScopeZoomState state =
            VariableZoomOpticResolver.getLocalScopeState(mc, mc.m_91296_());
        lastYaw = mc.f_91074_.m_146908_();
        lastPitch = mc.f_91074_.m_146909_();
        lastX = mc.f_91074_.m_20185_();
        lastY = mc.f_91074_.m_20186_();
        lastZ = mc.f_91074_.m_20189_();
        lastZoom = state == null ? 1.0F : state.effectiveMagnification();
        lastKey = state == null ? null : state.heldItemKey();
        float[] axisOffsets = resolveCaptureAxisOffsets(mc.m_91296_());
        lastAxisYaw = axisOffsets[0];
        lastAxisPitch = axisOffsets[1];
        // Ties the snapshot to the frame counter, so the next interval is measured from this copy.
        lastCaptureSerial = frameSerial;
    }

    public static boolean hasCapture() {
        return captureAvailable && target != null;
    }

    /**
     * Needs a stored capture, the client objects and a frame that still qualifies for real PIP;
     * the capture may be from an earlier frame when adaptive refresh skipped copies.
     */
    public static boolean shouldComposite() {
        if (!hasCapture()) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return false;
        observeReloadGeometryTransition(mc);
        return isRealPipState(VariableZoomOpticResolver.getLocalScopeState(mc, mc.m_91296_()));
    }

    /**
     * Clears lens tracking and deferred overlay data on every change of reload state, both when a
     * reload starts and when it ends.
     */
    private static void observeReloadGeometryTransition(Minecraft mc) {
        boolean reloading = VariableZoomOpticResolver.isReloading(mc);
        if (reloading == lastReloading) return;
        lastReloading = reloading;
        // Lens geometry sampled before a reload transition is stale; drop it so the
        // next composite samples the current lens again.
        VariableZoomLensTracker.clear();
        ScopePipDeferredOculusOverlay.clear();
    }

    /**
     * Mark the current capture as unusable until the next copy.
     */
    public static void invalidateCapture() {
        // The target stays allocated, so the next copy reuses it.
        captureAvailable = false;
    }

    /**
     * Draw the captured frame inside the current stencil lens.
     */
    public static void blitThroughCurrentStencil() {
        blitThroughCurrentStencil(true);
    }

    /**
     * Draws a screen-sized quad textured from the cache without touching stencil state, so the
     * caller's stencil limits it to the lens. Depth, blend, viewport, scissor, projection and
     * shader state are saved first and restored in finally, even when drawing throws.
     */
    public static void blitThroughCurrentStencil(boolean useScissorOptimization) {
        if (!shouldComposite()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91063_ == null || mc.m_91268_() == null) return;
        int screenW = mc.m_91268_().m_85441_();
        int screenH = mc.m_91268_().m_85442_();
        if (screenW <= 0 || screenH <= 0) return;

        boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        int previousDepthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int[] previousViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, previousViewport);
        int[] previousScissor = new int[4];
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, previousScissor);
        ShaderInstance previousShader = RenderSystem.getShader();

        RenderSystem.backupProjectionMatrix();
        try {
            // The scissor only trims the area drawn; the stencil already masks everything outside
            // the lens.
            if (useScissorOptimization
                && safeBoolean(VariableZoomConfig.SCOPE_SHADER_SCISSOR_ENABLED, true)) {
                applyLensScissor(mc, screenW, screenH);
            }
            // Depth test and blending are off, so captured pixels overwrite the lens area opaquely
            // whatever the stored depth.
            RenderSystem.disableDepthTest();
            RenderSystem.disableBlend();
            RenderSystem.depthMask(false);
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.viewport(0, 0, screenW, screenH);

            ShaderInstance shader = mc.f_91063_.f_172635_;
            shader.m_173350_("DiffuseSampler", target.m_83975_());
            // Orthographic projection in screen pixels with y pointing down; the quad is moved to
            // z -2000, between the 1000 near plane and the 3000 far plane.
            Matrix4f proj = new Matrix4f().setOrtho(0.0F, screenW, screenH, 0.0F, 1000.0F, 3000.0F);
            RenderSystem.setProjectionMatrix(proj, VertexSorting.f_276633_);
            if (shader.f_173308_ != null) shader.f_173308_.m_5679_(new Matrix4f().translation(0.0F, 0.0F, -2000.0F));
            if (shader.f_173309_ != null) shader.f_173309_.m_5679_(proj);
            shader.m_173363_();

            // Share of the cache texture that holds image data, taken as the ratio of the target's
            // two size fields; 1.0 when they match.
            float texelU = (float) target.f_83917_ / (float) target.f_83915_;
            float texelV = (float) target.f_83918_ / (float) target.f_83916_;
            float centerU = 0.5F;
            float centerV = 0.5F;
            VariableZoomOpticResolver.ScopeZoomState aperture = VariableZoomOpticResolver.getLocalScopeState(mc, mc.m_91296_());
            VariableZoomLensTracker.LensSample apertureSample = aperture == null
                ? null : VariableZoomLensTracker.getFreshSample(aperture.heldItemKey());
            if (apertureSample != null) {
                centerU = apertureSample.apertureCenterX();
                centerV = apertureSample.apertureCenterY();
            }
            // Shift the sampled window so the scene centre lands on the lens centre.
            float cropShiftU = (0.5F - centerU) * texelU;
            float cropShiftV = (0.5F - centerV) * texelV;
            float u0 = cropShiftU;
            float u1 = texelU + cropShiftU;
            // Texture rows run bottom-up while the projection is top-left, so v runs opposite to y.
            float v0 = cropShiftV;
            float v1 = texelV + cropShiftV;

            BufferBuilder b = Tesselator.m_85913_().m_85915_();
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            // Vertices run clockwise from the bottom-left in screen space; the bottom edge takes
            // v0 and the top edge v1.
            b.m_5483_(0.0D, screenH, 0.0D).m_7421_(u0, v0).m_6122_(255, 255, 255, 255).m_5752_();
            b.m_5483_(screenW, screenH, 0.0D).m_7421_(u1, v0).m_6122_(255, 255, 255, 255).m_5752_();
            b.m_5483_(screenW, 0.0D, 0.0D).m_7421_(u1, v1).m_6122_(255, 255, 255, 255).m_5752_();
            b.m_5483_(0.0D, 0.0D, 0.0D).m_7421_(u0, v1).m_6122_(255, 255, 255, 255).m_5752_();
            BufferUploader.m_231209_(b.m_231175_());
            shader.m_173362_();
        } finally {
            RenderSystem.restoreProjectionMatrix();
            // The previous shader is restored only if one existed; depth writes end enabled
            // whatever they were before.
            if (previousShader != null) RenderSystem.setShader(() -> previousShader);
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(previousDepthFunction);
            if (depthEnabled) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (blendEnabled) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            GL11.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
            // The scissor box is always restored and the test turned off again if it was off
            // before; a test that was already on stays on.
            GL11.glScissor(previousScissor[0], previousScissor[1], previousScissor[2], previousScissor[3]);
            if (!scissorEnabled) GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }

    /**
     * Turns a fresh lens sample into a pixel scissor box padded by 6 and clamped to the screen;
     * with no sample the scissor is left alone. Example: centre 0.5, radius 0.25 and modifier 1.0
     * on 1920x1080 give x 474..1446 and y 264..816, a 972x552 box.
     */
    private static void applyLensScissor(Minecraft mc, int width, int height) {
        VariableZoomOpticResolver.ScopeZoomState aperture =
            VariableZoomOpticResolver.getLocalScopeState(mc, mc.m_91296_());
        VariableZoomLensTracker.LensSample sample = aperture == null
            ? null : VariableZoomLensTracker.getFreshSample(aperture.heldItemKey());
        if (sample == null) return;
        // Radii are scaled by the lens modifier and kept at 0.01 or more, and the size below is at
        // least 1, so the box never collapses.
        float rx = Math.max(0.01F, sample.apertureRadiusX() * sample.radiusModifier());
        float ry = Math.max(0.01F, sample.apertureRadiusY() * sample.radiusModifier());
        int pad = 6;
        int x0 = Mth.m_14045_((int) Math.floor((sample.apertureCenterX() - rx) * width) - pad, 0, width);
        int x1 = Mth.m_14045_((int) Math.ceil((sample.apertureCenterX() + rx) * width) + pad, 0, width);
        // The lens centre comes from NDC, so it is bottom-up like GL's scissor.
        int y0 = Mth.m_14045_((int) Math.floor((sample.apertureCenterY() - ry) * height) - pad, 0, height);
        int y1 = Mth.m_14045_((int) Math.ceil((sample.apertureCenterY() + ry) * height) + pad, 0, height);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
    }

    public static float currentMagnification(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state =
            VariableZoomOpticResolver.getLocalScopeState(mc, partialTick);
        // Magnification is clamped to 1..64, or is 1 when there is no scope state.
        return state == null
            ? 1.0F : Mth.m_14036_(state.effectiveMagnification(), 1.0F, 64.0F);
    }

    /**
     * Frees the cache and resets capture flags, snapshots, counters, reload tracking and the
     * dynamic scale, so the next eligible frame requests a capture; loggedActive is kept.
     */
    public static void clear() {
        OculusPipHistoryBank.clearAll();
        captureAvailable = false;
        capturePass = false;
        renderingCapture = false;
        lastZoom = Float.NaN;
        lastPitch = Float.NaN;
        lastYaw = Float.NaN;
        lastAxisPitch = Float.NaN;
        lastAxisYaw = Float.NaN;
        lastZ = Double.NaN;
        lastY = Double.NaN;
        lastX = Double.NaN;
        lastKey = null;
        cacheScaleKey = null;
        allocatedDynamicScale = 0.0F;
        lastReloading = false;
        lastRealPipSeenNanos = 0L;
        frameSerial = 0L;
        lastCaptureSerial = Long.MIN_VALUE;
        if (target != null) {
            target.m_83930_();
            target = null;
        }
    }

    private static boolean safePipEnabled() {
        // Any RuntimeException from reading the value yields the fallback, which here is enabled.
        try { return VariableZoomConfig.SCOPE_PIP_RERENDER_ENABLED.get(); }
        catch (RuntimeException ignored) { return true; }
    }

    private static boolean safeBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        // A null entry or a thrown RuntimeException yields the fallback, while a null stored value
        // counts as false.
        try { return value == null ? fallback : Boolean.TRUE.equals(value.get()); }
        catch (RuntimeException ignored) { return fallback; }
    }

    private static double safeDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try { return value == null ? fallback : value.get(); }
        catch (RuntimeException ignored) { return fallback; }
    }

    private static int safeInt(ForgeConfigSpec.IntValue value, int fallback) {
        try { return value == null ? fallback : value.get(); }
        catch (RuntimeException ignored) { return fallback; }
    }
}

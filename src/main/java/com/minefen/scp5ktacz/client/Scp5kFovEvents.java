/*
 * Adjusts the first-person weapon-model FOV while the local player aims a TACZ gun and records the
 * resulting value for other render code. tuneWeaponModelFov finds the gun's scope, picks that
 * scope's view FOV for the current zoom step, applies the sight-minimum and light-weapon
 * adjustments, then eases from the event FOV towards that target by a smoothstepped aiming
 * progress. Its finally block runs on every exit from the try, so the stable-model-FOV pass and
 * both captures happen even when no gun or scope is found. getFinalWeaponModelFov serves the
 * captured value for one second, then falls back to TACZ's configured item-model FOV.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsOpticPolicy;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsScopeProjection;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.event.CameraSetupEvent;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * FOV event hooks. Blends the weapon-model FOV towards the scope attachment's
 * view FOV while aiming and records the final weapon-model FOV for other
 * render code.
 */
public final class Scp5kFovEvents {
    /**
     * Volatile so render code on other threads sees the latest capture; stays NaN until the first
     * value passes the range check in captureFinalWeaponModelFov.
     */
    private static volatile float finalWeaponModelFov = Float.NaN;
    private static volatile long finalWeaponModelFovNanos;

    public static void tuneWeaponModelFov(ViewportEvent.ComputeFov event) {
        // Returning here, before the try, skips the finally block, so nothing is captured for this
        // event.
        if (event == null || event.usedConfiguredFov()) {
            return;
        }
        try {
        // A null ENABLED field ends the method, even though getBoolean would treat null as true.
        if (Scp5kWeaponMotionConfig.ENABLED == null
                || !getBoolean(Scp5kWeaponMotionConfig.ENABLED, true)) {
            return;
        }

        Entity entity = event.getCamera().m_90592_();
        if (!(entity instanceof LocalPlayer player)) return;

        ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return;

        // An empty attachment slot falls back to the gun's built-in scope; with neither present
        // the FOV is left as it is.
        ResourceLocation scopeId = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            scopeId = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) return;

        Optional<ClientAttachmentIndex> optionalIndex =
                TimelessAPI.getClientAttachmentIndex(scopeId);
        if (optionalIndex.isEmpty()) return;

        ClientAttachmentIndex index = optionalIndex.get();
        float[] views = index.getViewsFov();
        // Without view FOVs there is no target, so only the finally block acts.
        if (views == null || views.length == 0) return;
        CompoundTag tag = gun.getAttachmentTag(stack, AttachmentType.SCOPE);
        int zoomIndex = AttachmentItemDataAccessor.getZoomNumberFromTag(tag);

        // floorMod keeps any zoom number in range: with 3 views, zoom 5 picks index 2 and zoom -1
        // also picks index 2.
        float targetFov = views[Math.floorMod(zoomIndex, views.length)];
        if (index.isSight() && !index.isScope()
                && getBoolean(Scp5kWeaponMotionConfig.OPTIC_PRESENTATION_ENABLED, true)) {
            // Sights (not scopes) get a configurable minimum model FOV.
            targetFov = Math.max(targetFov, (float) getDouble(
                    Scp5kWeaponMotionConfig.OPTIC_SIGHT_MIN_MODEL_FOV, 45.0));
        }
        boolean automaticLegacyProjection =
                TaczExpandsOpticPolicy.shouldUseLegacyLowMagnification(stack, gun, index);
        // The manual option applies only to sights that are not scopes and is off unless
        // configured.
        boolean manualLegacyProjection = index.isSight()
                && !index.isScope()
                && getBoolean(Scp5kWeaponMotionConfig.LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_ENABLED, false);
        if (Scp5kWeaponMotion.isLightHandlingWeapon(player)
                && (automaticLegacyProjection || manualLegacyProjection)) {
            // Light weapons pull the optic's FOV towards the gun's iron-sight model FOV.
            float ironFov = TimelessAPI.getGunDisplay(stack)
                    .map(GunDisplayInstance::getZoomModelFov)
                    .orElse(targetFov);
            // Automatic legacy projection forces full strength 1.0; otherwise the configured
            // strength (default 1.0) is passed to Mth with bounds 0 and 1.
            float strength = automaticLegacyProjection ? 1.0f
                    : (float) Mth.m_14008_(getDouble(
                    Scp5kWeaponMotionConfig.LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_STRENGTH, 1.0), 0.0, 1.0);
            targetFov = Mth.m_14179_(strength, targetFov, ironFov);
        }

        // Smoothstep the aiming progress before blending towards the target FOV.
        float aimingProgress = IClientPlayerGunOperator.fromLocalPlayer(player)
                .getClientAimingProgress((float) event.getPartialTick());
        float clamped = Mth.m_14036_(aimingProgress, 0.0f, 1.0f);
        // Smoothstep eases the start and end of aiming: progress 0.5 stays 0.5, while 0.25 becomes
        // 0.0625 × 2.5 = 0.15625.
        float blend = clamped * clamped * (3.0f - 2.0f * clamped);
        float adsFov = Mth.m_14179_(blend,
                (float) event.getFOV(), targetFov);
        event.setFOV(adsFov);

        } finally {
            // Runs before the captures, so they record the FOV after applyStableModelFov has had
            // its chance to change it.
            VariableZoomScopeEffect.applyStableModelFov(event);
            Scp5kFovEvents.captureFinalWeaponModelFov(event.getFOV());
            TaczExpandsScopeProjection.captureGunModelFov(event.getFOV());
        }
    }

    public static float getFinalWeaponModelFov() {
        long age = System.nanoTime() - finalWeaponModelFovNanos;
        // A capture is served for at most one second; a negative age also falls through. A value
        // stored 0.5 s ago is returned, one from 2 s ago is not.
        if (Float.isFinite(finalWeaponModelFov) && age >= 0 && age <= 1_000_000_000L) {
            return finalWeaponModelFov;
        }
        try {
            double configured = CameraSetupEvent.ITEM_MODEL_FOV_DYNAMICS.get();
            // A non-finite configured value, or any RuntimeException while reading it, yields NaN,
            // so callers must check for NaN.
            return Double.isFinite(configured) ? (float) configured : Float.NaN;
        } catch (RuntimeException ignored) {
            return Float.NaN;
        }
    }

    /**
     * Forwards the world FOV to the scope projection; it does not touch the weapon-model capture.
     */
    public static void captureScopeWorldFov(ViewportEvent.ComputeFov event) {
        if (event != null) {
            TaczExpandsScopeProjection.captureScopeWorldFov(event.getFOV());
        }
    }

    private static void captureFinalWeaponModelFov(double fov) {
        // NaN, infinities and values outside (1, 179) are dropped, leaving the previous value and
        // timestamp in place so it ages out after one second.
        if (Double.isFinite(fov) && fov > 1.0 && fov < 179.0) {
            finalWeaponModelFov = (float) fov;
            finalWeaponModelFovNanos = System.nanoTime();
        }
    }

    /**
     * A null config entry, or a RuntimeException from SyncedServerConfig, returns the fallback
     * instead of failing the FOV event.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value).booleanValue();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value).doubleValue();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private Scp5kFovEvents() {}
}

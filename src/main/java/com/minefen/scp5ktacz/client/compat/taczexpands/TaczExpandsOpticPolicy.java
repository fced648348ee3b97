/*
 * Decides whether a gun's current scope should take the legacy low-magnification path or the
 * high-magnification path when TACZ Expands advanced optic projection applies. Both checks find
 * the scope's client attachment index (the installed scope, otherwise the built-in one), read the
 * selected magnification, and compare it with a synced server threshold whose default is 2.5,
 * using a small epsilon. Settings are read through SyncedServerConfig, and defaults are used when
 * a value is null or reading fails. The current-item variants take the stack from TACZ's
 * KeepingItemRenderer.
 */
package com.minefen.scp5ktacz.client.compat.taczexpands;

import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

public final class TaczExpandsOpticPolicy {
    /**
     * Tolerance so that a magnification at the threshold within float error counts as high. With a
     * threshold of 2.5 and a zoom of 2.49995, the sum 2.50005 is at least 2.5, so the scope counts
     * as high.
     */
    private static final float EPSILON = 0.0001F;

    private TaczExpandsOpticPolicy() {
    }

    public static boolean shouldUseLegacyLowMagnification(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }
        ClientAttachmentIndex index = resolveScopeIndex(stack, gun);
        return index != null && shouldUseLegacyLowMagnification(stack, gun, index);
    }

    /**
     * Requires advanced projection, the split toggle and the legacy-model-FOV toggle, both toggles
     * defaulting to true. A 2x zoom against a 2.5 threshold gives 2.0001, which is below 2.5, so
     * the legacy path is used.
     */
    public static boolean shouldUseLegacyLowMagnification(ItemStack stack, IGun gun, ClientAttachmentIndex index) {
        if (stack == null || stack.m_41619_() || gun == null || index == null) {
            return false;
        }
        if (!TaczExpandsCompat.shouldUseAdvancedOpticProjectionForCurrentScope()) {
            return false;
        }
        if (!getBoolean(Scp5kWeaponMotionConfig.TACZEXPANDS_AUTO_MAGNIFICATION_SPLIT, true)
                || !getBoolean(Scp5kWeaponMotionConfig.TACZEXPANDS_LOW_MAG_LEGACY_MODEL_FOV, true)) {
            return false;
        }
        float threshold = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_HIGH_MAGNIFICATION_THRESHOLD, 2.5D);
        return getSelectedMagnification(stack, gun, index) + EPSILON < threshold;
    }

    /**
     * This is not the exact complement of the legacy check. It returns true when projection or the
     * split is off, returns false for an empty stack, a non-gun or a missing scope, and ignores
     * the legacy-model-FOV toggle.
     */
    public static boolean shouldUseHighMagnificationPath(ItemStack stack) {
        if (!TaczExpandsCompat.shouldUseAdvancedOpticProjectionForCurrentScope()) {
            // Without advanced optic projection every scope takes this path.
            return true;
        }
        if (!getBoolean(Scp5kWeaponMotionConfig.TACZEXPANDS_AUTO_MAGNIFICATION_SPLIT, true)) {
            return true;
        }
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }
        ClientAttachmentIndex index = resolveScopeIndex(stack, gun);
        if (index == null) {
            return false;
        }
        float threshold = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_HIGH_MAGNIFICATION_THRESHOLD, 2.5D);
        return getSelectedMagnification(stack, gun, index) + EPSILON >= threshold;
    }

    public static boolean shouldUseLegacyLowMagnificationForCurrentItem() {
        ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        return shouldUseLegacyLowMagnification(stack);
    }

    public static boolean shouldUseHighMagnificationForCurrentItem() {
        ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        return shouldUseHighMagnificationPath(stack);
    }

    /**
     * Prefers the zoom array entry chosen by the scope tag's zoom number, wrapped with floorMod so
     * out-of-range numbers still index: on a 3-entry array, 5 picks index 2 and -1 picks index 2.
     * Non-finite or non-positive entries, or any runtime error, fall back to the gun's aiming zoom
     * and finally to 1.0.
     */
    public static float getSelectedMagnification(ItemStack stack, IGun gun, ClientAttachmentIndex index) {
        try {
            float[] zoom = index.getZoom();
            if (zoom != null && zoom.length > 0) {
                CompoundTag tag = gun.getAttachmentTag(stack, AttachmentType.SCOPE);
                int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(tag);
                float selected = zoom[Math.floorMod(zoomNumber, zoom.length)];
                if (Float.isFinite(selected) && selected > 0.0F) {
                    return selected;
                }
            }
        } catch (RuntimeException ignored) {
        }
        try {
            float selected = gun.getAimingZoom(stack);
            return Float.isFinite(selected) && selected > 0.0F ? selected : 1.0F;
        } catch (RuntimeException ignored) {
            return 1.0F;
        }
    }

    /**
     * An empty installed scope id falls back to the gun's built-in scope. The result is null when
     * neither exists or when the id has no client index.
     */
    private static ClientAttachmentIndex resolveScopeIndex(ItemStack stack, IGun gun) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        ResourceLocation scopeId = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            scopeId = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            return null;
        }
        return TimelessAPI.getClientAttachmentIndex(scopeId).orElse(null);
    }

    /**
     * A null value or any RuntimeException from the synced lookup returns the fallback; getDouble
     * below follows the same rule.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}

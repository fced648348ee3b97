/*
 * Computes a gun's effective control as the handling profile's base plus the summed control
 * modifiers of its attachments. runtimeControl adds attachmentControlModifier for the main-hand
 * item to the base, and relativeControl expresses that result as a ratio to the base.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.data.PneumaAttachmentDataExtension;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Runtime weapon control: the handling profile's base control adjusted by the
 * control modifiers of the gun's installed or built-in attachments, read from
 * the client attachment index.
 */
public final class Scp5kWeaponControl {
    private Scp5kWeaponControl() {
    }

    /**
     * The base is floored at 0.05 and the result is kept within 0.20 to 1.50. For example, base
     * 0.8 with modifier -0.3 gives 0.5, and a null player adds no modifier.
     */
    public static float runtimeControl(LocalPlayer player, Scp5kHandlingProfile profile) {
        if (profile == null) {
            return 1.0f;
        }
        final float base = Math.max(0.05f, profile.weaponControl);
        final float modifier = player == null ? 0.0f : attachmentControlModifier(player.m_21205_());
        return Mth.m_14036_(base + modifier, 0.20f, 1.50f);
    }

    /**
     * Following that example, 0.5 / 0.8 = 0.625, kept within 0.25 to 2.00. A null profile gives 1.
     */
    public static float relativeControl(LocalPlayer player, Scp5kHandlingProfile profile) {
        if (profile == null) {
            return 1.0f;
        }
        final float base = Math.max(0.05f, profile.weaponControl);
        return Mth.m_14036_(runtimeControl(player, profile) / base, 0.25f, 2.00f);
    }

    public static float attachmentControlModifier(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0.0f;
        }
        final IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return 0.0f;
        }
        float total = 0.0f;
        // Every attachment type except NONE is checked. An installed attachment takes precedence,
        // and the built-in one is used only when the slot is empty.
        for (final AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE) {
                continue;
            }
            ResourceLocation id = gun.getAttachmentId(stack, type);
            if (DefaultAssets.isEmptyAttachmentId(id)) {
                id = gun.getBuiltInAttachmentId(stack, type);
            }
            if (DefaultAssets.isEmptyAttachmentId(id)) {
                continue;
            }
            // Attachments with no index or no data in the client cache add nothing.
            final CommonAttachmentIndex index = CommonNetworkCache.INSTANCE.getAttachmentIndex(id);
            if (index == null || index.getData() == null) {
                continue;
            }
            total += (float) PneumaAttachmentDataExtension.getControlModifier(index.getData());
        }
        // The sum is clamped to the range -0.75 to 0.75.
        return Mth.m_14036_(total, -0.75f, 0.75f);
    }
}

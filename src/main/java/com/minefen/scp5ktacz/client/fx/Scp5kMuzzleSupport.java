/*
 * Tells whether a gun model has muzzle locators. hasFlash needs an authored muzzle_flash node, and
 * hasLocator accepts either that or muzzle_pos. supports applies hasLocator to a stack's display
 * model and gives false when the stack has no gun display.
 */
package com.minefen.scp5ktacz.client.fx;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockGunModel;

import net.minecraft.world.item.ItemStack;

public final class Scp5kMuzzleSupport {
    private Scp5kMuzzleSupport() {}

    public static boolean hasLocator(BedrockGunModel wrapper) {
        return hasFlash(wrapper) || Scp5kMuzzlePosCapture.authoredNode(wrapper, "muzzle_pos") != null;
    }

    public static boolean hasFlash(BedrockGunModel wrapper) {
        return Scp5kMuzzlePosCapture.authoredNode(wrapper, "muzzle_flash") != null;
    }

    public static boolean supports(ItemStack stack) {
        return TimelessAPI.getGunDisplay(stack)
                .map(display -> hasLocator(display.getGunModel()))
                .orElse(false);
    }
}

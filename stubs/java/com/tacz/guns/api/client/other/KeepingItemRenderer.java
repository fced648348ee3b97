// Stand-in for TACZ 1.1.x com.tacz.guns.api.client.other.KeepingItemRenderer: the item the first-person hand shows
// (the local player's main-hand item).
package com.tacz.guns.api.client.other;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public class KeepingItemRenderer {
    private static final KeepingItemRenderer RENDERER = new KeepingItemRenderer();

    public static KeepingItemRenderer getRenderer() {
        return RENDERER;
    }

    public ItemStack getCurrentItem() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null || minecraft.f_91074_ == null ? ItemStack.f_41583_ : minecraft.f_91074_.m_21205_();
    }
}

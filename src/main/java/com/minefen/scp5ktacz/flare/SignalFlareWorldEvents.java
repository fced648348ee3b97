/*
 * Server-side per-tick handling for a burning flare lying as an item entity. Water puts it out at
 * once: the stack is swapped for a spent flare and a sound plays. Out of water, each call burns
 * one unit of fuel, read and written through SignalFlareBurningItem, until none is left and the
 * flare becomes spent.
 */
package com.minefen.scp5ktacz.flare;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class SignalFlareWorldEvents {

    private SignalFlareWorldEvents() {
    }

    public static void tickDroppedFlare(ItemEntity itemEntity) {
        if (itemEntity.m_9236_().f_46443_) {
            return;
        }
        ItemStack stack = itemEntity.m_32055_();
        if (!stack.m_150930_(SignalFlareRegistry.BURNING.get())) {
            return;
        }
        if (itemEntity.m_20072_()) {
            itemEntity.m_32045_(new ItemStack(SignalFlareRegistry.SPENT.get()));
            itemEntity.m_9236_().m_6263_(
                    null,
                    itemEntity.m_20185_(),
                    itemEntity.m_20186_(),
                    itemEntity.m_20189_(),
                    SoundEvents.f_11937_,
                    SoundSource.BLOCKS,
                    0.6F,
                    1.2F);
            return;
        }
        // For example, a stored fuel of 1 becomes 0 here, so the entity gets a spent flare instead
        // of a zero being written back. Higher values are stored on the entity's own stack.
        int fuel = SignalFlareBurningItem.fuel(stack) - 1;
        if (fuel <= 0) {
            itemEntity.m_32045_(new ItemStack(SignalFlareRegistry.SPENT.get()));
        } else {
            SignalFlareBurningItem.setFuel(stack, fuel);
        }
    }
}

/*
 * Makes Inventory.getSelected return ItemStack.f_41583_ while this inventory's f_35978_ is parked
 * in TerminalSessions, without touching the stored slot.
 */
package com.minefen.scp5ktacz.mixin.tablet;

import com.minefen.scp5ktacz.tablet.state.TerminalSessions;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class InventoryMixin {
    @Inject(method = {"getSelected", "m_36056_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void gocTablet$virtualEmptyHand(CallbackInfoReturnable<ItemStack> cir) {
        Inventory self = (Inventory) (Object) this;
        // Only this getter is overridden, so code that reads the slot list directly still sees the
        // real stack.
        if (TerminalSessions.parked(self.f_35978_)) cir.setReturnValue(ItemStack.f_41583_);
    }
}

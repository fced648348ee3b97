/*
 * At the end of each ItemEntity tick, calls SignalFlareWorldEvents.tickDroppedFlare with that
 * entity; any check that the item is a flare is left to that method.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.flare.SignalFlareWorldEvents;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class ItemEntitySignalFlareMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void pneuma$tickBurningSignalFlare(CallbackInfo ci) {
        SignalFlareWorldEvents.tickDroppedFlare((ItemEntity) (Object) this);
    }
}

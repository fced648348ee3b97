/*
 * Lets other code call Minecraft's startUseItem directly by casting the client instance to this
 * interface.
 */
package com.minefen.scp5ktacz.mixin.client.accessor;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the vanilla use-item entry point. */
@Mixin(Minecraft.class)
public interface MinecraftUseAccessor {
    @Invoker("startUseItem")
    void pneuma$startUseItem();
}

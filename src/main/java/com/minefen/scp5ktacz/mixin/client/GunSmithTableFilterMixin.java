/*
 * Answers TaCZ's shouldFilterByMainHand query with false when Scp5kInteraction reports an F-key
 * opening of the workbench; otherwise TaCZ decides as usual.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kInteraction;
import com.tacz.guns.client.gui.GunSmithTableScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 通过 F 键打开工作台时显示全部配方，不按主手枪械筛选。 */
@Mixin(value = GunSmithTableScreen.class, remap = false)
public abstract class GunSmithTableFilterMixin {
    /** require=1：强制成功注入，调用约定失效时进游戏抛异常好过静默退化 */
    @Inject(method = "shouldFilterByMainHand", at = @At("HEAD"), cancellable = true,
            require = 1)
    private void pneuma$showAllRecipesForF(
            CallbackInfoReturnable<Boolean> cir) {
        // When this returns false the injection does nothing, and TaCZ's original method body
        // supplies the answer.
        if (Scp5kInteraction.consumeWorkbenchOpenFromF()) {
            cir.setReturnValue(false);
        }
    }
}

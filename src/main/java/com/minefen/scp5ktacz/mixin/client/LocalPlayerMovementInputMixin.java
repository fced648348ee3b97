/*
 * Shares state across three hooks on LocalPlayer.aiStep. Just before the parent aiStep call, the
 * input object and its forward and strafe values are saved into the unique fields, then
 * Scp5kDirectionalMovementEvents adjusts the input. Just after that call returns, the saved values
 * are written back, but only if the same input object is still in place. The TAIL hook then hands
 * the player to Scp5kBunnyHopLimiter once movement for the tick is done.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kBunnyHopLimiter;
import com.minefen.scp5ktacz.client.Scp5kDirectionalMovementEvents;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在 {@code super.aiStep()} 调用前按方向调整移动输入，调用后恢复原始的
 * forward / strafe 值；tick 结束时再限制连跳的空中速度。
 */
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMovementInputMixin {
    /**
     * Identity of the input object at save time, used to tell whether the restore hook still holds
     * the same object.
     */
    @Unique
    private Input pneuma$inputBeforeTravel;

    @Unique
    private float pneuma$forwardBeforeTravel;

    @Unique
    private float pneuma$strafeBeforeTravel;

    @Inject(
            method = "aiStep",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/AbstractClientPlayer;aiStep()V"
            ),
            // 注入目标找不到时直接报错，不静默退化
            require = 1
    )
    private void pneuma$applyDirectionalTravelRatio(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        Input input = player.f_108618_;

        // Stored even when null, so the restore hook sees the null and writes nothing back.
        pneuma$inputBeforeTravel = input;
        if (input == null) {
            return;
        }

        // Saved before the directional adjustment, so the restore writes back the values as they
        // were before this mixin changed them.
        pneuma$forwardBeforeTravel = input.f_108567_;
        pneuma$strafeBeforeTravel = input.f_108566_;
        Scp5kDirectionalMovementEvents.applyAfterSprintDecision(player);
    }

    @Inject(
            method = "aiStep",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/AbstractClientPlayer;aiStep()V",
                    shift = At.Shift.AFTER
            ),
            require = 1
    )
    private void pneuma$restoreInputAfterTravel(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        Input input = player.f_108618_;
        if (input == null || input != pneuma$inputBeforeTravel) {
            // input 已被替换时不把旧值写回
            return;
        }

        // After this, any code that reads the input later in aiStep sees the unadjusted values
        // again.
        input.f_108567_ = pneuma$forwardBeforeTravel;
        input.f_108566_ = pneuma$strafeBeforeTravel;
    }

    /**
     * TAIL runs after the restore, so the limiter sees the player after the parent movement step
     * with the input already put back.
     */
    @Inject(method = "aiStep", at = @At("TAIL"), require = 1)
    private void pneuma$limitRepeatedJumpAirSpeed(CallbackInfo ci) {
        Scp5kBunnyHopLimiter.afterTravel((LocalPlayer) (Object) this);
    }
}

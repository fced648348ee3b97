/*
 * Measures how far each mouse-driven turn actually rotated the local player and reports the change
 * to Scp5kMouseTurnCapture. The HEAD hook snapshots yaw and pitch. The wrapped LocalPlayer.turn
 * call first passes the input through Scp5kLookInput, records the rotation difference, and then
 * applies Scp5kFiringCamera's mechanical turn. The TAIL hook records the difference only when the
 * wrap did not. The unique fields carry state from HEAD through the wrap to TAIL within one
 * turnPlayer call, so at most one record is made per call.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.minefen.scp5ktacz.client.Scp5kFiringCamera;
import com.minefen.scp5ktacz.client.Scp5kLookInput;
import com.minefen.scp5ktacz.client.Scp5kMouseTurnCapture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Priority above the default 1000 to order this mixin after default-priority mixins on MouseHandler. */
@Mixin(value = MouseHandler.class, priority = 1500)
public abstract class MouseTurnCaptureMixin {
    /**
     * Rotation snapshot taken in the HEAD hook; it only has meaning when pneuma$hadPlayer is true.
     */
    @Unique
    private float pneuma$yawBefore;

    @Unique
    private float pneuma$pitchBefore;

    /**
     * False when no player existed at HEAD, in which case neither the wrap nor the TAIL hook
     * records anything.
     */
    @Unique
    private boolean pneuma$hadPlayer;

    /** Set once the wrapped turn has recorded this call's applied rotation. */
    @Unique
    private boolean pneuma$recordedUserTurn;

    @WrapOperation(
            method = "turnPlayer",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"
            )
    )
    private void pneuma$lookHandling(
            LocalPlayer player,
            double yaw,
            double pitch,
            Operation<Void> original
    ) {
        // The raw deltas go through Scp5kLookInput, and only its returned yaw and pitch reach the
        // original turn.
        Scp5kLookInput.Turn handled = Scp5kLookInput.apply(player, yaw, pitch);
        original.call(player, handled.yaw(), handled.pitch());

        // Record the rotation that was actually applied, not the raw input.
        if (pneuma$hadPlayer) {
            // The yaw difference is wrapped into -180 to 180 degrees, so turning from 179 to -179
            // counts as 2 rather than -358. Pitch is taken as a plain difference.
            float yawDelta = Mth.m_14177_(player.m_146908_() - pneuma$yawBefore);
            float pitchDelta = player.m_146909_() - pneuma$pitchBefore;
            // Recorded before the mechanical firing-camera turn, so that rotation is not part of
            // the reported delta.
            Scp5kMouseTurnCapture.recordAppliedTurn(yawDelta, pitchDelta);
            // Tells the TAIL hook this call is already recorded, so it does not record a second
            // time.
            pneuma$recordedUserTurn = true;
        }

        // Apply any pending mechanical firing-camera turn after the user turn.
        Scp5kFiringCamera.applyMechanicalTurn(player);
    }

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void pneuma$beforeTurn(CallbackInfo ci) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Reset on every call, so a wrap that ran in an earlier call cannot suppress this call's
        // fallback.
        pneuma$recordedUserTurn = false;
        pneuma$hadPlayer = player != null;
        if (player != null) {
            pneuma$yawBefore = player.m_146908_();
            pneuma$pitchBefore = player.m_146909_();
        }
    }

    @Inject(method = "turnPlayer", at = @At("TAIL"))
    private void pneuma$afterTurn(CallbackInfo ci) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Skips when HEAD had no player to snapshot, when the player is gone now, or when the wrap
        // already recorded this call.
        if (!pneuma$hadPlayer || player == null || pneuma$recordedUserTurn) {
            return;
        }

        // Fallback when the wrapped turn did not run, e.g. because another mod replaced it.
        float yawDelta = Mth.m_14177_(player.m_146908_() - pneuma$yawBefore);
        // Same delta calculation as in the wrap, so the fallback reports in the same units and yaw
        // range.
        float pitchDelta = player.m_146909_() - pneuma$pitchBefore;
        Scp5kMouseTurnCapture.recordAppliedTurn(yawDelta, pitchDelta);
    }
}

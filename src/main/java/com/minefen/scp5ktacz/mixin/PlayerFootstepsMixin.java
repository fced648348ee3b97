/*
 * Replaces player step sounds and adds a gear-shuffle sound through two hooks on Player. Step
 * sounds are cancelled and rerouted to Scp5kFootsteps whenever it reports enabled. Each tick
 * compares the crouching and moving flags with the previous tick's values to detect when either
 * one stops.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.client.Scp5kFootsteps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerFootstepsMixin {
    /**
     * These three fields carry last tick's state between tick calls on the same player.
     */
    @Unique
    private boolean scp5k$footstepStateInitialized;

    @Unique
    private boolean scp5k$wasCrouching;

    @Unique
    private boolean scp5k$wasMoving;

    @Inject(method = "playStepSound", at = @At("HEAD"), cancellable = true)
    private void scp5k$replacePlayerStepSound(BlockPos pos, BlockState state, CallbackInfo ci) {
        Player player = (Player)(Object)this;
        if (!Scp5kFootsteps.isEnabled(player)) {
            return;
        }

        // Cancelling before playStep keeps the normal step sound from playing alongside the
        // replacement.
        ci.cancel();
        Scp5kFootsteps.playStep(player, pos, state);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void scp5k$playGearShuffleWhenMovementEnds(CallbackInfo ci) {
        Player player = (Player)(Object)this;
        boolean crouching = player.m_6047_();
        boolean moving = player.m_20096_() && player.m_20184_().m_165925_() > 0.0025D;

        // The first tick only seeds the previous-state fields, so a player who begins still or
        // standing is not treated as having just stopped.
        if (!scp5k$footstepStateInitialized) {
            scp5k$footstepStateInitialized = true;
            scp5k$wasCrouching = crouching;
            scp5k$wasMoving = moving;
            return;
        }

        // Ending movement also requires m_20096_() this tick, so losing speed while that check is
        // false plays no shuffle.
        if ((scp5k$wasCrouching && !crouching) || (scp5k$wasMoving && !moving && player.m_20096_())) {
            Scp5kFootsteps.playShuffle(player);
        }

        scp5k$wasCrouching = crouching;
        scp5k$wasMoving = moving;
    }
}

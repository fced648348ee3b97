/*
 * Rescales the local player's movement input so that forward, backward, strafe and diagonal motion
 * travel at configured fractions of the vanilla speed. applyAfterSprintDecision picks one ratio
 * from the input direction and the player's current sprint state, then scales the input vector to
 * the new length. Config reads go through helpers that return hard-coded defaults when a value is
 * null or the lookup throws.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

public final class Scp5kDirectionalMovementEvents {
    /**
     * Input axes within ±0.0001 count as zero.
     */
    private static final float EPSILON = 0.0001F;

    private Scp5kDirectionalMovementEvents() {
    }

    /**
     * Leaves the input unchanged when either feature flag is off, input is missing, a skip state
     * applies, or no axis is pressed.
     */
    public static void applyAfterSprintDecision(LocalPlayer player) {
        if (!getBoolean(Scp5kCommonConfig.SCP5K_MOVEMENT_ENABLED, true)
            || !getBoolean(Scp5kCommonConfig.DIRECTIONAL_MOVE_SPEED_ENABLED, true)) {
            return;
        }
        if (player == null || player.f_108618_ == null || shouldSkip(player)) {
            return;
        }

        Input input = player.f_108618_;
        float forward = input.f_108567_;
        float strafe = input.f_108566_;
        boolean hasForward = Math.abs(forward) > EPSILON;
        boolean hasStrafe = Math.abs(strafe) > EPSILON;
        if (!hasForward && !hasStrafe) {
            return;
        }

        float ratio;
        if (hasForward && hasStrafe) {
            // The sprint diagonal ratio (default 0.80) applies only when moving forward while
            // sprinting; other diagonals use 0.90.
            boolean sprintDiagonal = forward > 0.0F && player.m_20142_();
            ratio = (float) getDouble(
                sprintDiagonal ? Scp5kCommonConfig.MOVE_SPRINT_DIAGONAL_RATIO : Scp5kCommonConfig.MOVE_DIAGONAL_RATIO,
                sprintDiagonal ? 0.80D : 0.90D
            );
        } else if (hasStrafe) {
            ratio = (float) getDouble(Scp5kCommonConfig.MOVE_STRAFE_RATIO, 0.85D);
        } else if (forward < 0.0F) {
            ratio = (float) getDouble(Scp5kCommonConfig.MOVE_BACKWARD_RATIO, 0.72D);
        } else {
            ratio = (float) getDouble(Scp5kCommonConfig.MOVE_FORWARD_RATIO, 1.0D);
        }

        // Example: forward 1 and strafe 1 with ratio 0.9 gives magnitude 1.414, requested 0.9 and
        // scale 0.636, so each axis becomes 0.636. Magnitude is nonzero here because at least one
        // axis exceeds EPSILON.
        float magnitude = Mth.m_14116_(forward * forward + strafe * strafe);
        float vanillaTravelMagnitude = Math.min(magnitude, 1.0F);
        // The cap at 1 keeps a ratio above 1 from pushing travel past the vanilla maximum.
        float requestedTravelMagnitude = Math.min(vanillaTravelMagnitude * ratio, 1.0F);
        float scale = requestedTravelMagnitude / magnitude;
        // Rescale the input vector so its length matches the requested travel magnitude.
        input.f_108567_ = forward * scale;
        input.f_108566_ = strafe * scale;
    }

    private static boolean shouldSkip(LocalPlayer player) {
        // Any one of these player states leaves the input untouched.
        return player.m_5833_()
            || player.m_150110_().f_35935_
            || player.m_21255_()
            || player.m_20159_()
            || player.m_20069_()
            || player.m_20077_();
    }

    /**
     * A null spec or a RuntimeException from the synced lookup yields the fallback, so movement
     * keeps working with default ratios.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}

/*
 * Damps chained jumps for the local player. onJump classifies each jump as the first of a chain or
 * a repeat, and afterTravel, called after movement, counts grounded ticks and caps airborne speed
 * while a repeat is being limited. A jump is a repeat if it comes within MAX_CHAIN_TICKS of the
 * previous one, with fewer than GROUND_TICKS_TO_RESET grounded ticks between them. The first jump
 * sets the ceiling to the larger of its horizontal speed and the attribute-based cap. State is
 * static and bound to one tracked player; a different player, a disabled feature or any shouldSkip
 * condition resets the chain.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kBunnyHopLimiter {
    /**
     * groundedTicks starts at this value, so the first jump after a reset is never a repeat.
     */
    private static final int GROUND_TICKS_TO_RESET = 6;
    private static final int MAX_CHAIN_TICKS = 30;

    private static LocalPlayer trackedPlayer;
    private static int groundedTicks = GROUND_TICKS_TO_RESET;
    private static long lastJumpTick = Long.MIN_VALUE;
    private static double firstJumpSpeedCeiling;
    private static boolean limitingRepeatedHop;

    private Scp5kBunnyHopLimiter() {
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        // Only the local player's own client-side jump is handled.
        if (!(event.getEntity() instanceof LocalPlayer player) || !player.m_9236_().m_5776_() || Minecraft.m_91087_().f_91074_ != player) {
            return;
        }
        if (player != trackedPlayer) {
            resetFor(player);
        }
        if (!enabled() || shouldSkip(player)) {
            resetChain();
            return;
        }

        Vec3 motion = player.m_20184_();
        double beforeX = motion.f_82479_;
        double beforeZ = motion.f_82481_;
        if (player.m_20142_()) {
            float yaw = player.m_146908_() * ((float) Math.PI / 180.0F);
            // Match vanilla's sprint-jump forward impulse while deciding whether this
            // is the first jump or a re-jump inside the chain.
            beforeX += Mth.m_14031_(yaw) * 0.2F;
            beforeZ -= Mth.m_14089_(yaw) * 0.2F;
        }

        long tick = player.m_9236_().m_46467_();
        // The check tick >= lastJumpTick rejects world time that moved backwards. Last jump at
        // 100, now 120, with 3 grounded ticks: a repeat.
        boolean repeated = lastJumpTick != Long.MIN_VALUE
                && tick >= lastJumpTick
                && tick - lastJumpTick <= MAX_CHAIN_TICKS
                && groundedTicks < GROUND_TICKS_TO_RESET;
        double beforeSpeed = Math.hypot(beforeX, beforeZ);
        if (!repeated) {
            // A speed of 0.3 against a cap of 0.25 sets the ceiling to 0.3.
            firstJumpSpeedCeiling = Math.max(beforeSpeed, groundSpeedCeiling(player));
            limitingRepeatedHop = false;
        } else {
            // A repeat keeps retention times the pre-jump speed, capped by the ceiling, and
            // rescales horizontal motion with vertical motion unchanged. Speed 0.4, retention 0.8
            // and ceiling 0.3 give 0.3, a scale of 0.75. Near-zero speed scales to zero instead of
            // dividing by it.
            double retention = SyncedServerConfig.get(Scp5kCommonConfig.BUNNY_HOP_MOMENTUM_RETENTION);
            double allowed = Math.min(beforeSpeed * retention, speedCeiling(player));
            double scale = beforeSpeed > 1.0E-8D ? allowed / beforeSpeed : 0.0D;
            player.m_20334_(beforeX * scale, motion.f_82480_, beforeZ * scale);
            limitingRepeatedHop = true;
        }
        lastJumpTick = tick;
        groundedTicks = 0;
    }

    public static void afterTravel(LocalPlayer player) {
        if (player != trackedPlayer) {
            // A new player is only rebound on this tick; nothing is capped until its next jump.
            resetFor(player);
            return;
        }
        if (!enabled() || shouldSkip(player)) {
            resetChain();
            return;
        }

        if (player.m_20096_()) {
            // The count saturates at the reset value, and reaching it clears the chain.
            groundedTicks = Math.min(GROUND_TICKS_TO_RESET, groundedTicks + 1);
            if (groundedTicks == GROUND_TICKS_TO_RESET) {
                resetChain();
            }
            return;
        }

        // Any airborne tick restarts the count, so a chain ends only after six grounded ticks in a
        // row.
        groundedTicks = 0;
        if (limitingRepeatedHop) {
            Vec3 motion = player.m_20184_();
            double speed = Math.hypot(motion.f_82479_, motion.f_82481_);
            double ceiling = speedCeiling(player);
            // Only speed above the ceiling is scaled down; slower motion is left alone.
            if (speed > ceiling && speed > 1.0E-8D) {
                double scale = ceiling / speed;
                player.m_20334_(motion.f_82479_ * scale, motion.f_82480_, motion.f_82481_ * scale);
            }
        }
    }

    private static double speedCeiling(LocalPlayer player) {
        // Never below the current ground cap, even after a reset sets firstJumpSpeedCeiling to 0.
        return Math.max(firstJumpSpeedCeiling, groundSpeedCeiling(player));
    }

    private static double groundSpeedCeiling(LocalPlayer player) {
        // The attribute value, floored at zero, times the synced air speed cap factor.
        return Math.max(0.0D, player.m_21133_(Attributes.f_22279_))
                * SyncedServerConfig.get(Scp5kCommonConfig.BUNNY_HOP_AIR_SPEED_CAP_FACTOR);
    }

    private static boolean enabled() {
        return SyncedServerConfig.get(Scp5kCommonConfig.SCP5K_MOVEMENT_ENABLED)
                && SyncedServerConfig.get(Scp5kCommonConfig.BUNNY_HOP_LIMITER_ENABLED);
    }

    private static boolean shouldSkip(LocalPlayer player) {
        return player.m_5833_()
                || player.m_150110_().f_35935_
                || player.m_21255_()
                || player.m_20159_()
                || player.m_20069_()
                || player.m_20077_();
    }

    private static void resetFor(LocalPlayer player) {
        trackedPlayer = player;
        resetChain();
    }

    private static void resetChain() {
        groundedTicks = GROUND_TICKS_TO_RESET;
        lastJumpTick = Long.MIN_VALUE;
        firstJumpSpeedCeiling = 0.0D;
        limitingRepeatedHop = false;
    }
}

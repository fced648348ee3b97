/*
 * Redirects the shoot call inside the shoot message's server handler. When the player has a fresh
 * physical-aim state, the true-trajectory and weapon-axis options are both on, and the state's
 * direction is active, the shot uses the client's pitch and yaw plus the state's offsets. In every
 * other case the original suppliers are passed through unchanged.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.network.PhysicalAimState;
import com.minefen.scp5ktacz.network.PhysicalAimStateManager;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.network.message.ClientMessagePlayerShoot;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ClientMessagePlayerShoot.class, remap = false)
public abstract class ClientMessagePlayerShootMixin {
    private static final String HANDLE_LAMBDA = "lambda$handle$0(Lnet/minecraftforge/network/NetworkEvent$Context;Lcom/tacz/guns/network/message/ClientMessagePlayerShoot;)V";

    /**
     * A static redirect receives the original call's four arguments followed by the enclosing
     * lambda's parameters, which is how the sender and message are reached here.
     */
    @Redirect(
            method = HANDLE_LAMBDA,
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/tacz/guns/api/entity/IGunOperator;shoot(Ljava/util/function/Supplier;Ljava/util/function/Supplier;JF)Lcom/tacz/guns/api/entity/ShootResult;"
            ),
            require = 1
    )
    private static ShootResult pneuma$applyPhysicalWeaponAxis(
            IGunOperator operator,
            Supplier<Float> pitchSupplier,
            Supplier<Float> yawSupplier,
            long timestamp,
            float chargeProgress,
            NetworkEvent.Context context,
            ClientMessagePlayerShoot message
    ) {
        ServerPlayer player = context.getSender();
        PhysicalAimState state = PhysicalAimStateManager.getFresh(player);
        // Any missing piece falls back to the unmodified shot: no fresh state for this player,
        // either config switch off, or an inactive direction.
        if (state == null || !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED)
                || !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_WEAPON_AXIS)
                || !state.directionActive()) {
            return operator.shoot(pitchSupplier, yawSupplier, timestamp, chargeProgress);
        }

        float pitchOffset = state.pitchOffset();
        float yawOffset = state.yawOffset();
        // The offsets are captured once, but they are added only when shoot reads the supplier;
        // for example, a supplied pitch of 10.0 with a pitchOffset of -1.5 yields 8.5.
        Supplier<Float> physicalPitch = () -> finiteOrFallback(pitchSupplier,
                player == null ? 0.0F : player.m_146909_()) + pitchOffset;
        Supplier<Float> physicalYaw = () -> finiteOrFallback(yawSupplier,
                player == null ? 0.0F : player.m_146908_()) + yawOffset;
        return operator.shoot(physicalPitch, physicalYaw, timestamp, chargeProgress);
    }

    /**
     * Returns the supplier's value unless the supplier or the value is null, or the value is NaN
     * or infinite. In those cases it returns the player's current angle, or 0 for a null player,
     * so an offset is never added to a non-finite angle.
     */
    private static float finiteOrFallback(Supplier<Float> supplier, float fallback) {
        if (supplier == null) {
            return fallback;
        }
        Float value = supplier.get();
        return value == null || !Float.isFinite(value) ? fallback : value;
    }
}

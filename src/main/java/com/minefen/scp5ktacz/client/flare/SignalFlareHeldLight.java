package com.minefen.scp5ktacz.client.flare;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Client-side placement of a flare held in a hand. */
public final class SignalFlareHeldLight {
    private SignalFlareHeldLight() {
    }

    /** Point beside the holder's body on the side of the given hand, slightly forward, at 58% of its height. */
    public static Vec3 point(LivingEntity holder, InteractionHand hand) {
        // This is true for the main hand of a right-handed holder or the off hand of a left-handed
        // one.
        boolean rightArm = (hand == InteractionHand.MAIN_HAND) == (holder.m_5737_() == HumanoidArm.RIGHT);
        double side = (rightArm ? 1.0 : -1.0) * 0.38;
        double yaw = Math.toRadians(holder.f_20883_);
        // The offset is 0.38 sideways and 0.10 forward along body yaw. At yaw 0 (facing +z) the
        // right hand sits at x - 0.38, z + 0.10.
        return holder.m_20182_().m_82520_(-Math.cos(yaw) * side - Math.sin(yaw) * 0.10,
                holder.m_20206_() * 0.58,
                -Math.sin(yaw) * side + Math.cos(yaw) * 0.10);
    }
}

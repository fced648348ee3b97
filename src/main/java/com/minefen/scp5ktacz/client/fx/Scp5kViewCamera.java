package com.minefen.scp5ktacz.client.fx;

import net.minecraft.client.Camera;

import org.joml.Quaternionf;

/** Camera orientation built from yaw and pitch only, without roll. */
final class Scp5kViewCamera {
    /**
     * Yaw shifted by 180° and both angles negated; 0.017453292 is π/180.
     */
    static Quaternionf rotation(Camera camera) {
        float deg = 0.017453292F;
        return new Quaternionf().rotationYXZ(
                -(camera.m_90590_() + 180F) * deg,
                -camera.m_90589_() * deg, 0F);
    }

    private Scp5kViewCamera() {
    }
}

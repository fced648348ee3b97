/*
 * renderToWorld takes the origin of inverseView × renderedPose and adds the camera position;
 * worldToRender subtracts the camera position and applies view, so the two round-trip when given a
 * matrix and its inverse.
 */
package com.minefen.scp5ktacz.client.fx;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Conversions between world coordinates and camera-relative render coordinates. */
final class Scp5kWorldSpace {
    static Vec3 renderToWorld(Matrix4f inverseView, Vec3 cameraPosition, Matrix4f renderedPose) {
        Vector3f relative = new Matrix4f(inverseView).mul(renderedPose)
                .transformPosition(new Vector3f());
        return cameraPosition.m_82520_(relative.x(), relative.y(), relative.z());
    }

    /**
     * Subtracting in double before narrowing to float keeps large world coordinates from losing
     * precision in the float vector.
     */
    static Vector3f worldToRender(Matrix4f view, Vec3 cameraPosition, Vec3 worldPosition) {
        Vec3 relative = worldPosition.m_82546_(cameraPosition);
        return view.transformPosition(new Vector3f((float) relative.f_82479_,
                (float) relative.f_82480_, (float) relative.f_82481_));
    }

    private Scp5kWorldSpace() {
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.Camera (SRG names): eye position and rotation of the viewed entity for a frame.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float DEG = (float) Math.PI / 180.0F;
    private Entity f_90551_;
    private Vec3 f_90552_ = Vec3.f_82478_;
    private final Vector3f f_90554_ = new Vector3f(0.0F, 0.0F, -1.0F);
    private float f_90557_;
    private float f_90558_;
    private final Quaternionf f_90553_ = new Quaternionf();

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        f_90551_ = entity;
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        m_90584_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        // Minecraft pulls a third-person camera closer when blocks lie within those 4 blocks, but
        // this stub ignores the level argument and always sets it the full distance back.
        if (detached) {
            if (mirrored) m_90572_(f_90558_ + 180.0F, -f_90557_);
            // third person: 4 blocks behind the eye along the view axis
            m_90584_(f_90552_.f_82479_ - f_90554_.x() * 4.0, f_90552_.f_82480_ - f_90554_.y() * 4.0, f_90552_.f_82481_ - f_90554_.z() * 4.0);
        }
    }

    protected void m_90572_(float yRot, float xRot) {
        f_90557_ = xRot;
        f_90558_ = yRot;
        f_90553_.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, 0.0F);
        f_90554_.set(0.0F, 0.0F, -1.0F).rotate(f_90553_);
    }

    protected void m_90584_(double x, double y, double z) {
        f_90552_ = new Vec3(x, y, z);
    }

    public Vec3 m_90583_() {
        return f_90552_;
    }

    public float m_90589_() {
        return f_90557_;
    }

    public float m_90590_() {
        return f_90558_;
    }

    public Quaternionf m_253121_() {
        return f_90553_;
    }

    public Entity m_90592_() {
        return f_90551_;
    }
}

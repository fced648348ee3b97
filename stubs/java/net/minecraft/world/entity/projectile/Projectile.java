// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.projectile.Projectile (SRG names): owner, shooting with
// velocity and spread, and hit dispatch to block/entity handlers.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Imitates the game's projectile, but the owner is held only as an object reference and never
 * written to saved data, so a reloaded projectile has no owner.
 */
public abstract class Projectile extends Entity {
    private Entity owner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }

    public Entity m_19749_() {
        return owner;
    }

    @Override
    public void m_141965_(ClientboundAddEntityPacket packet) {
        // Unlike the game, the superclass is not called first, so the packet's position, rotation
        // and motion are not applied here.
        Entity entity = m_9236_().m_6815_(packet.m_131509_());
        if (entity != null) m_5602_(entity);
    }

    @Override
    public void m_8119_() {
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.m_8119_();
    }

    private boolean checkLeftOwner() {
        if (owner == null) return true;
        for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82369_(m_20184_()).m_82400_(1.0D), e -> !e.m_5833_() && e.m_6087_())) {
            if (entity == owner) return false;
        }
        return true;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275D * inaccuracy;
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82520_(triangle(spread), triangle(spread), triangle(spread)).m_82490_(velocity);
        m_20256_(motion);
        m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * (180.0D / Math.PI)));
        m_146926_((float) (Math.atan2(motion.f_82480_, Math.sqrt(motion.m_165925_())) * (180.0D / Math.PI)));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    private double triangle(double deviation) {
        return deviation * (m_9236_().f_46441_.m_188500_() - m_9236_().f_46441_.m_188500_());
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float deg = (float) Math.PI / 180.0F;
        float x = -Mth.m_14031_(yRot * deg) * Mth.m_14089_(xRot * deg);
        float y = -Mth.m_14031_((xRot + roll) * deg);
        float z = Mth.m_14089_(yRot * deg) * Mth.m_14089_(xRot * deg);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0D : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    protected boolean m_5603_(Entity target) {
        if (target.m_5833_() || !target.m_6084_() || !target.m_6087_()) return false;
        return owner == null || leftOwner || target != owner;
    }

    protected void m_6532_(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) hit);
        else if (hit.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) hit);
    }

    protected void m_5790_(EntityHitResult hit) {
    }

    /**
     * Empty here; in the game the struck block is told it was hit.
     */
    protected void m_8060_(BlockHitResult hit) {
    }

    protected void m_37283_() {
        Vec3 motion = m_20184_();
        m_146926_(lerpRotation(f_19860_, (float) (Math.atan2(motion.f_82480_, Math.sqrt(motion.m_165925_())) * (180.0D / Math.PI))));
        m_146922_(lerpRotation(f_19859_, (float) (Math.atan2(motion.f_82479_, motion.f_82481_) * (180.0D / Math.PI))));
    }

    private static float lerpRotation(float from, float to) {
        while (to - from < -180.0F) from -= 360.0F;
        while (to - from >= 180.0F) from += 360.0F;
        return Mth.m_14179_(0.2F, from, to);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (leftOwner) tag.m_128379_("LeftOwner", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        leftOwner = tag.m_128471_("LeftOwner");
    }
}

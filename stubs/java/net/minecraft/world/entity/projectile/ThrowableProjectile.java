// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.projectile.ThrowableProjectile (SRG names): a thrown
// projectile flying with drag and gravity, handling what it hits along each tick's motion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // Unlike the game, every non-miss hit reaches m_6532_ here: there is no nether portal or
        // end gateway handling, no Forge impact event that could cancel it, and no check of blocks
        // the projectile is inside.
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        Vec3 motion = m_20184_();
        double x = m_20185_() + motion.f_82479_;
        double y = m_20186_() + motion.f_82480_;
        double z = m_20189_() + motion.f_82481_;
        m_37283_();
        m_20256_(motion.m_82490_(m_20069_() ? 0.8F : 0.99F));
        if (!m_20068_()) {
            Vec3 slowed = m_20184_();
            m_20334_(slowed.f_82479_, slowed.f_82480_ - m_7139_(), slowed.f_82481_);
        }
        m_6034_(x, y, z);
    }

    protected float m_7139_() {
        return 0.03F;
    }
}

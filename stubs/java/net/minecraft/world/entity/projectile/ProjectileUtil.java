// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.projectile.ProjectileUtil (SRG names): what a moving
// projectile hits this tick, block first, then the nearest entity on the way; the pickable entity a look ray meets first.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> canHit) {
        Vec3 motion = projectile.m_20184_();
        Level level = projectile.m_9236_();
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        HitResult entityHit = m_37304_(level, projectile, from, to, projectile.m_20191_().m_82369_(motion).m_82400_(1.0D), canHit);
        return entityHit != null ? entityHit : hit;
    }

    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> canHit) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity entity : level.m_6249_(projectile, area, canHit)) {
            Optional<Vec3> clip = entity.m_20191_().m_82400_(0.3D).m_82371_(from, to);
            if (clip.isPresent()) {
                double distance = from.m_82557_(clip.get());
                if (distance < best) {
                    found = entity;
                    best = distance;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }

    // What the shooter's look ray from `from` to `to` hits first among pickable entities, within maxDistSq
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSq) {
        double best = maxDistSq;
        EntityHitResult found = null;
        // Unlike Minecraft, entities that share the shooter's root vehicle get no special handling
        // here.
        for (Entity entity : shooter.m_9236_().m_6249_(shooter, area, filter)) {
            AABB box = entity.m_20191_().m_82400_(entity.m_6143_());
            Optional<Vec3> clip = box.m_82371_(from, to);
            if (box.m_82390_(from)) {
                if (best >= 0.0D) {
                    found = new EntityHitResult(entity, clip.orElse(from));
                    best = 0.0D;
                }
            } else if (clip.isPresent() && from.m_82557_(clip.get()) < best) {
                found = new EntityHitResult(entity, clip.get());
                best = from.m_82557_(clip.get());
            }
        }
        return found;
    }
}

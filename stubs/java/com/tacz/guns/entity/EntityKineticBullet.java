// Stand-in for TACZ 1.1.x com.tacz.guns.entity.EntityKineticBullet: a bullet with position and motion; on the server
// it hits blocks and entities on its way, posting EntityHurtByGunEvent around each hit.
package com.tacz.guns.entity;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkHooks;

import org.apache.commons.lang3.tuple.Pair;
import org.joml.Vector2d;
import org.joml.Vector3f;

public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = EntityType.Builder.<EntityKineticBullet>m_20704_(EntityKineticBullet::new, MobCategory.MISC)
            .m_20699_(0.0625F, 0.0625F).m_20712_("bullet");
    public static final TagKey<EntityType<?>> PRETEND_MELEE_DAMAGE_ON = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("tacz", "pretend_melee_damage_on"));
    private ResourceLocation ammoId = DefaultAssets.EMPTY_ATTACHMENT_ID;
    private int life = 200;
    private float damageAmount = 5;
    private float gravity = 0;
    private float friction = 0.01F;
    private int pierce = 1;
    private Vec3 startPos;
    @Nullable
    private Vector3f firstPersonRenderOffset;

    public EntityKineticBullet(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public EntityKineticBullet(Level level, LivingEntity shooter, ResourceLocation ammoId, BulletData bulletData, float damageMultiplier) {
        this(TYPE, level);
        m_5602_(shooter);
        this.ammoId = ammoId;
        this.life = Math.max(1, (int) (bulletData.getLifeSecond() * 20));
        this.damageAmount = bulletData.getDamageAmount() * damageMultiplier;
        this.gravity = bulletData.getGravity();
        this.friction = bulletData.getFriction();
        this.pierce = Math.max(1, bulletData.getPierce());
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        this.startPos = m_20182_();
    }

    // pitch/yaw in degrees, spread (x: pitch, y: yaw) in degrees, velocity in blocks per tick.
    public void shoot(double pitch, double yaw, float velocity, Vector2d spread) {
        float xRot = (float) (pitch + spread.x), yRot = (float) (yaw + spread.y);
        m_20256_(Vec3.m_82498_(xRot, yRot).m_82490_(velocity));
        m_146926_(xRot);
        m_146922_(yRot);
        f_19860_ = xRot;
        f_19859_ = yRot;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 motion = m_20184_();
        Vec3 to = from.m_82549_(motion);
        if (!m_9236_().f_46443_) {
            HitResult blockHit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit.m_6662_() != HitResult.Type.MISS) to = blockHit.m_82450_();
            Set<Entity> hit = new HashSet<>();
            EntityHitResult entityHit;
            while (pierce > 0 && (entityHit = ProjectileUtil.m_37304_(m_9236_(), this, from, to,
                    m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0), e -> m_5603_(e) && !hit.contains(e))) != null) {
                hit.add(entityHit.m_82443_());
                onHitEntity(entityHit.m_82443_());
                pierce--;
            }
            if (pierce <= 0 || blockHit.m_6662_() != HitResult.Type.MISS || --life <= 0) {
                m_146870_();
                return;
            }
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(motion.m_82490_(1 - friction).m_82520_(0, -gravity, 0));
    }

    /**
     * In this stub every hit counts as a body hit and uses the fixed damage amount. Unlike TACZ,
     * it does no headshot check, applies no headshot multiplier, and does not change the damage
     * with the distance flown from the start position.
     */
    private void onHitEntity(Entity entity) {
        LivingEntity attacker = m_19749_() instanceof LivingEntity living ? living : null;
        EntityHurtByGunEvent.Pre pre = new EntityHurtByGunEvent.Pre(this, entity, attacker, damageAmount, LogicalSide.SERVER);
        if (MinecraftForge.EVENT_BUS.post(pre)) return;
        DamageSource source = m_9236_().m_269111_().m_269390_(this, m_19749_());
        tacAttackEntity(new MaybeMultipartEntity(entity, entity), pre.getBaseAmount(), Pair.of(source, source));
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(this, entity, attacker, pre.getBaseAmount(), LogicalSide.SERVER));
    }

    // The left source carries the armoured share of the damage, the right one the armour-piercing share (none here).
    private void tacAttackEntity(MaybeMultipartEntity parts, float damage, Pair<DamageSource, DamageSource> sources) {
        parts.core().f_19802_ = 0;
        parts.hitPart().m_6469_(sources.getLeft(), damage);
    }

    public ResourceLocation getAmmoId() {
        return ammoId;
    }

    @Nullable
    public Vector3f getFirstPersonRenderOffset() {
        return firstPersonRenderOffset;
    }

    public void setFirstPersonRenderOffset(Vector3f offset) {
        this.firstPersonRenderOffset = offset;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // The entity part that was hit and the entity that owns it (the same entity unless it is a multipart one).
    public record MaybeMultipartEntity(Entity hitPart, Entity core) {
    }
}

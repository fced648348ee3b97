/*
 * A thrown glowstick that bounces off blocks with damping, ricochets weakly off entities, and can
 * come to rest lying on a floor. The rest flag, yaw and roll live in synced entity data so clients
 * can draw the resting pose. The bounce count and despawn age stay on the server and are saved to
 * NBT. Each server tick may despawn the stick by config, drop it again if its floor is gone, and
 * hold it still while settled. A settled stick can be picked up by interacting with it when config
 * allows.
 */
package com.minefen.scp5ktacz.glowstick;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public final class GlowstickEntity extends ThrowableItemProjectile {
    /**
     * These synced values are read by clients: whether the stick is at rest, and the yaw and roll
     * it rests with.
     */
    private static final EntityDataAccessor<Boolean> SETTLED =
            SynchedEntityData.m_135353_(GlowstickEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> REST_YAW =
            SynchedEntityData.m_135353_(GlowstickEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> REST_ROLL =
            SynchedEntityData.m_135353_(GlowstickEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Counts block and entity hits. It only matters for relaxing the settle threshold once seven
     * or more hits have occurred.
     */
    private int impacts;
    /**
     * Server ticks counted toward despawn. The counter does not advance while the never-despawn
     * option is on.
     */
    private int activeAgeTicks;

    public GlowstickEntity(EntityType<? extends GlowstickEntity> entityType, Level level) {
        super(entityType, level);
    }

    public GlowstickEntity(Level level, LivingEntity shooter) {
        super(GlowstickRegistry.GLOWSTICK_PROJECTILE.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return GlowstickRegistry.GLOWSTICK.get();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SETTLED, false);
        this.f_19804_.m_135372_(REST_YAW, 0.0F);
        this.f_19804_.m_135372_(REST_ROLL, 0.0F);
    }

    public boolean isSettled() {
        return this.f_19804_.m_135370_(SETTLED);
    }

    public float getRestYaw() {
        return this.f_19804_.m_135370_(REST_YAW);
    }

    public float getRestRoll() {
        return this.f_19804_.m_135370_(REST_ROLL);
    }

    @Override
    protected float m_7139_() {
        // The throwable superclass applies this downward acceleration to the motion each tick.
        return 0.035F;
    }

    @Override
    public boolean m_6087_() {
        // The client takes the option from SyncedServerConfig and the server reads the config
        // entry directly, so both sides agree on whether the stick can be targeted.
        boolean pickupEnabled = this.m_9236_().f_46443_
                ? SyncedServerConfig.get(Scp5kCommonConfig.GLOWSTICK_PICKUP_ENABLED)
                : Scp5kCommonConfig.GLOWSTICK_PICKUP_ENABLED.get();
        return this.m_6084_() && this.isSettled() && pickupEnabled;
    }

    @Override
    public float m_6143_() {
        // Only a targetable stick gets a non-zero pick radius, which widens the crosshair hit area
        // by 0.11.
        return this.m_6087_() ? 0.11F : 0.0F;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        boolean pickupEnabled = this.m_9236_().f_46443_
                ? SyncedServerConfig.get(Scp5kCommonConfig.GLOWSTICK_PICKUP_ENABLED)
                : Scp5kCommonConfig.GLOWSTICK_PICKUP_ENABLED.get();
        if (!this.isSettled() || !pickupEnabled) {
            return InteractionResult.PASS;
        }

        // The client only reports success; the inventory change and removal happen on the server.
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        ItemStack recovered = new ItemStack(GlowstickRegistry.GLOWSTICK.get());
        // If the inventory can't take the glowstick, the entity stays in the world and the
        // interaction fails.
        if (!player.m_150109_().m_36054_(recovered)) {
            return InteractionResult.FAIL;
        }

        this.m_9236_().m_6263_(
                null,
                this.m_20185_(),
                this.m_20186_(),
                this.m_20189_(),
                SoundEvents.f_12019_,
                SoundSource.PLAYERS,
                0.35F,
                1.0F);
        // The entity is discarded only after the item was added, so a glowstick is never in both
        // places at once.
        this.m_146870_();
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_8119_() {
        if (!this.m_9236_().f_46443_ && !Scp5kCommonConfig.GLOWSTICK_NEVER_DESPAWN.get()) {
            this.activeAgeTicks++;
            // For example, a 60-second setting gives 1200 ticks. The timer runs whether the stick
            // is flying or settled, and a setting of 0 removes it on the first tick.
            int despawnTicks = Scp5kCommonConfig.GLOWSTICK_DESPAWN_SECONDS.get() * 20;
            if (this.activeAgeTicks >= despawnTicks) {
                this.m_146870_();
                return;
            }
        }

        // A settled stick whose support has gone, for example a broken block below it, is
        // unsettled and given a 0.08 downward push so it falls and can settle again.
        if (!this.m_9236_().f_46443_ && this.isSettled() && !this.hasFloorSupport()) {
            this.f_19804_.m_135381_(SETTLED, false);
            this.m_20334_(0.0, -0.08, 0.0);
            this.f_19812_ = true;
        }

        // Gravity is off while settled. Motion is zeroed both before and after the superclass tick
        // so nothing that tick adds moves a resting stick.
        this.m_20242_(this.isSettled());
        if (this.isSettled()) {
            this.m_20256_(Vec3.f_82478_);
        }

        super.m_8119_();

        if (this.isSettled()) {
            this.m_20256_(Vec3.f_82478_);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (this.isSettled()) {
            return;
        }

        // The stick is moved 0.095 out from the hit face along its normal, so it is not left
        // inside the block.
        super.m_8060_(result);
        Vec3 normal = Vec3.m_82528_(result.m_82434_().m_122436_());
        Vec3 velocity = this.m_20184_();
        double normalSpeed = velocity.m_82526_(normal);
        Vec3 placedPosition = result.m_82450_().m_82549_(normal.m_82490_(0.095));
        this.m_6034_(placedPosition.f_82479_, placedPosition.f_82480_, placedPosition.f_82481_);
        this.f_19812_ = true;

        // A dot product of zero or more means the stick is moving along or away from the face. It
        // keeps its velocity and only its position is corrected.
        if (normalSpeed >= 0.0) {
            return;
        }

        // Velocity splits into the part along the face and the part into it. The along-face part
        // is damped, and the into-face part is reversed and scaled by bounce. For example, a floor
        // hit at (0.4, -0.5, 0) gives tangent (0.4, 0, 0) and reflected (0.224, 0.17, 0), whose
        // squared length is about 0.079.
        Vec3 tangentVelocity = velocity.m_82546_(normal.m_82490_(normalSpeed));
        boolean floorContact = result.m_82434_() == Direction.UP;
        double tangentDamping = floorContact ? 0.56 : 0.72;
        double bounce = floorContact ? 0.34 : 0.43;
        Vec3 reflected = tangentVelocity.m_82490_(tangentDamping).m_82549_(normal.m_82490_(-normalSpeed * bounce));
        this.impacts++;

        // The stick settles only on an upward face with support below, and only when the rebound
        // is small: squared speed under 0.025, or under 0.1 once seven or more hits have occurred.
        // Wall and ceiling hits always bounce.
        if (floorContact && this.hasFloorSupport() && (reflected.m_82556_() < 0.025 || this.impacts >= 7 && reflected.m_82556_() < 0.1)) {
            this.settle(tangentVelocity);
        } else {
            this.m_20256_(reflected);
            this.f_19812_ = true;
        }
    }

    private boolean hasFloorSupport() {
        // Probes a thin box 0.04 wide, from 0.11 to 0.085 below the stick's position, for any
        // non-empty block collision shape.
        AABB support = new AABB(
                this.m_20185_() - 0.02,
                this.m_20186_() - 0.11,
                this.m_20189_() - 0.02,
                this.m_20185_() + 0.02,
                this.m_20186_() - 0.085,
                this.m_20189_() + 0.02);
        for (VoxelShape shape : this.m_9236_().m_186434_(this, support)) {
            if (!shape.m_83281_()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (this.isSettled()) {
            return;
        }

        super.m_5790_(result);
        Vec3 velocity = this.m_20184_();
        // The normal points from the hit entity's box center to the hit point. If that is close to
        // zero, as for a hit at the center, the reversed direction of travel is used instead.
        Vec3 normal = result.m_82450_().m_82546_(result.m_82443_().m_20191_().m_82399_()).m_82541_();
        if (normal.m_82556_() < 0.001) {
            normal = velocity.m_82541_().m_82548_();
        }
        // This is a mirror reflection about the normal that keeps 28% of the speed. A rebound with
        // squared speed under 0.012 becomes a straight 0.12 drop, and entity hits never settle the
        // stick.
        Vec3 reflected = velocity.m_82546_(normal.m_82490_(2.0 * velocity.m_82526_(normal))).m_82490_(0.28);
        if (reflected.m_82556_() < 0.012) {
            reflected = new Vec3(0.0, -0.12, 0.0);
        }
        Vec3 placedPosition = result.m_82450_().m_82549_(normal.m_82490_(0.10));
        this.m_6034_(placedPosition.f_82479_, placedPosition.f_82480_, placedPosition.f_82481_);
        this.m_20256_(reflected);
        this.impacts++;
        this.f_19812_ = true;
    }

    private void settle(Vec3 tangentVelocity) {
        Vec3 horizontal = new Vec3(tangentVelocity.f_82479_, 0.0, tangentVelocity.f_82481_);
        // Rest yaw follows the direction of horizontal slide at the final bounce; for example, a
        // tangent of (0, 0, 1) gives atan2(-1, 0), which is -90 degrees. With no horizontal
        // motion, the current yaw is kept.
        float yaw = horizontal.m_82556_() > 0.0001
                ? (float) Math.toDegrees(Math.atan2(-horizontal.f_82481_, horizontal.f_82479_))
                : this.m_146908_();
        this.f_19804_.m_135381_(REST_YAW, yaw);
        // Roll comes from the entity id, so it stays fixed for each stick and varies between
        // sticks. For example, id 10 gives 370 mod 360, which is 10 degrees, and floorMod keeps
        // negative products within 0 to 359.
        this.f_19804_.m_135381_(REST_ROLL, (float) Math.floorMod(this.m_19879_() * 37, 360));
        this.f_19804_.m_135381_(SETTLED, true);
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saving the synced pose and both counters lets a reloaded stick keep its resting pose and
        // despawn progress.
        tag.m_128379_("Settled", this.isSettled());
        tag.m_128350_("RestYaw", this.getRestYaw());
        tag.m_128350_("RestRoll", this.getRestRoll());
        tag.m_128405_("Impacts", this.impacts);
        tag.m_128405_("ActiveAgeTicks", this.activeAgeTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(SETTLED, tag.m_128471_("Settled"));
        this.f_19804_.m_135381_(REST_YAW, tag.m_128457_("RestYaw"));
        this.f_19804_.m_135381_(REST_ROLL, tag.m_128457_("RestRoll"));
        this.impacts = tag.m_128451_("Impacts");
        // A negative stored age is clamped to zero. The gravity flag is also set here, so it
        // matches the loaded rest state before the first tick.
        this.activeAgeTicks = Math.max(0, tag.m_128451_("ActiveAgeTicks"));
        this.m_20242_(this.isSettled());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet is used so clients create this mod entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

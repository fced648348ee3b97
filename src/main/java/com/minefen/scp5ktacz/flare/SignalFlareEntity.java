/*
 * Models the thrown burning flare. On the f_46443_-false side it counts remainingFuel down once
 * per update, copies it into the synced FUEL entry every 20 ticks, and turns into a dropped spent
 * item when fuel runs out or it touches water. Block hits bounce it with damped tangent and normal
 * parts until it rests on an upward face; entity hits set fire to and damage the target, then slow
 * it. Settling fixes a rest yaw and roll and pins the flare in place. A settled flare can be taken
 * back as a burning item with its fuel, and it falls again if the block under it goes away.
 */
package com.minefen.scp5ktacz.flare;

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

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SignalFlareEntity extends ThrowableItemProjectile {
   /**
    * FUEL is what the f_46443_ side sees; SETTLED, REST_YAW and REST_ROLL carry the resting pose
    * to it.
    */
   private static final EntityDataAccessor<Integer> FUEL = SynchedEntityData.m_135353_(SignalFlareEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Boolean> SETTLED = SynchedEntityData.m_135353_(SignalFlareEntity.class, EntityDataSerializers.f_135035_);
   private static final EntityDataAccessor<Float> REST_YAW = SynchedEntityData.m_135353_(SignalFlareEntity.class, EntityDataSerializers.f_135029_);
   private static final EntityDataAccessor<Float> REST_ROLL = SynchedEntityData.m_135353_(SignalFlareEntity.class, EntityDataSerializers.f_135029_);
   /**
    * Counts bounces: entity hits settle on the third, block hits on an upward face by the fifth;
    * saved as "Impacts".
    */
   private int impactCount;
   /**
    * The authoritative countdown; FUEL may lag it by up to 19 ticks.
    */
   private int remainingFuel = SignalFlareBurningItem.MAX_FUEL_TICKS;

   public SignalFlareEntity(EntityType<? extends SignalFlareEntity> type, Level level) { super(type, level); }
   public SignalFlareEntity(Level level, LivingEntity owner, int fuel) {
      super(SignalFlareRegistry.PROJECTILE.get(), owner, level);
      // Clamped so an out-of-range request can't exceed a full flare or go negative.
      remainingFuel = Math.max(0, Math.min(SignalFlareBurningItem.MAX_FUEL_TICKS, fuel));
      f_19804_.m_135381_(FUEL, remainingFuel);
   }
   @Override protected Item m_7881_() { return SignalFlareRegistry.BURNING.get(); }

   /**
    * Sets the defaults that the throwing constructor overwrites for FUEL.
    */
   @Override protected void m_8097_() {
      super.m_8097_();
      f_19804_.m_135372_(FUEL, SignalFlareBurningItem.MAX_FUEL_TICKS);
      f_19804_.m_135372_(SETTLED, false);
      f_19804_.m_135372_(REST_YAW, 0f);
      f_19804_.m_135372_(REST_ROLL, 0f);
   }

   /**
    * On the f_46443_ side this is the synced copy, possibly up to 19 ticks stale.
    */
   public int getFuel() { return m_9236_().f_46443_ ? f_19804_.m_135370_(FUEL) : remainingFuel; }
   public boolean isSettled() { return f_19804_.m_135370_(SETTLED); }
   public float getRestRoll() { return f_19804_.m_135370_(REST_ROLL); }
   /**
    * In flight the flare faces its horizontal motion, atan2(-x, z): motion (0,0,1) gives 0° and
    * (1,0,0) gives -90°; almost no horizontal speed falls back to m_146908_.
    */
   public float getVisualYaw() {
      if (isSettled()) return f_19804_.m_135370_(REST_YAW);
      Vec3 motion = m_20184_();
      return motion.m_165925_() > 1.0E-6 ? (float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_)) : m_146908_();
   }
   /**
    * Pitch comes from vertical speed against horizontal speed, e.g. straight down (0,-1,0) gives
    * atan2(1,0) = 90°; settled flares lie flat at 0.
    */
   public float getVisualPitch() {
      if (isSettled()) return 0f;
      Vec3 motion = m_20184_();
      return motion.m_82556_() > 1.0E-6 ? (float) Math.toDegrees(Math.atan2(-motion.f_82480_, Math.sqrt(motion.m_165925_()))) : m_146909_();
   }
   @Override protected float m_7139_() { return .045f; }

   @Override public void m_8119_() {
      if (!m_9236_().f_46443_) {
         // A settled flare whose floor disappeared starts falling again
         if (isSettled() && !hasFloorSupport()) { f_19804_.m_135381_(SETTLED, false); m_20334_(0, -.08, 0); f_19812_ = true; }
         // Water is checked before fuel, so a flare with fuel left still goes out.
         if (m_20072_()) { extinguish(); return; }
         // At 1 the decrement would reach 0, so it goes out here and never holds 0 fuel.
         if (remainingFuel <= 1) { extinguish(); return; }
         remainingFuel--;
         // Syncs only on multiples of 20 (1180, 1160, …) to limit data updates.
         if (remainingFuel % 20 == 0) f_19804_.m_135381_(FUEL, remainingFuel);
         m_20242_(isSettled());
         if (isSettled()) m_20256_(Vec3.f_82478_);
      }
      super.m_8119_();
      // Applied again after the parent tick so nothing it adds leaves a settled flare drifting.
      if (!m_9236_().f_46443_ && isSettled()) m_20256_(Vec3.f_82478_);
   }

   /**
    * The in-flight tumble (31° and 13° per tick of f_19797_) must match the renderer, or the burn
    * point will drift off the drawn tip.
    */
   public Vec3 getBurnPoint() {
      // Distance from the entity origin to the burning tip along the flare's local z axis
      float renderedBurnTipZ = -0.20623171f;
      Quaternionf orientation = new Quaternionf().rotationY((float) Math.toRadians(-getVisualYaw()));
      if (isSettled()) orientation.rotateZ((float) Math.toRadians(getRestRoll()));
      else orientation.rotateX((float) Math.toRadians(getVisualPitch())).rotateZ((float) Math.toRadians(f_19797_ * 31f)).rotateX((float) Math.toRadians(f_19797_ * 13f));
      Vector3f offset = orientation.transform(new Vector3f(0, 0, renderedBurnTipZ));
      return m_20182_().m_82520_(offset.x(), offset.y(), offset.z());
   }

   /**
    * Plays a sound, drops one spent flare at the entity, then removes it; nothing happens on the
    * f_46443_ side.
    */
   private void extinguish() {
      if (m_9236_().f_46443_) return;
      m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11937_, SoundSource.BLOCKS, .6f, 1.2f);
      m_19983_(new ItemStack(SignalFlareRegistry.SPENT.get()));
      m_146870_();
   }

   @Override protected void m_8060_(BlockHitResult hit) {
      super.m_8060_(hit);
      // Once settled, further block hits are ignored.
      if (isSettled()) return;
      Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_());
      Vec3 velocity = m_20184_();
      double inward = velocity.m_82526_(normal);
      // Motion along or away from the face, such as a graze, is not treated as an impact.
      if (inward >= 0) return;
      Vec3 contact = hit.m_82450_().m_82549_(normal.m_82490_(.095));
      m_6034_(contact.f_82479_, contact.f_82480_, contact.f_82481_);
      f_19812_ = true;
      // The rebound keeps 42% of the tangent and reflects 27% of the inward part; velocity
      // (0.5,-1,0) on an UP face gives tangent (0.5,0,0) and rebound (0.21,0.27,0), squared length
      // 0.117, which is at least 0.035, so it bounces.
      Vec3 tangent = velocity.m_82546_(normal.m_82490_(inward));
      Vec3 rebound = tangent.m_82490_(.42).m_82549_(normal.m_82490_(-inward * .27));
      impactCount++;
      // Only UP faces can settle it; walls and ceilings always bounce.
      if (hit.m_82434_() == Direction.UP && (rebound.m_82556_() < .035 || impactCount >= 5)) settle(tangent);
      else { m_6034_(hit.m_82450_().f_82479_ + normal.f_82479_ * .09, hit.m_82450_().f_82480_ + normal.f_82480_ * .09, hit.m_82450_().f_82481_ + normal.f_82481_ * .09); m_20256_(rebound); f_19812_ = true; }
   }
   /**
    * The probe is 0.04 wide and spans 0.085 to 0.11 below the origin; any non-empty collision
    * shape there counts as support.
    */
   private boolean hasFloorSupport() {
      // Thin box just below the flare's position
      AABB probe = new AABB(m_20185_() - .02, m_20186_() - .11, m_20189_() - .02, m_20185_() + .02, m_20186_() - .085, m_20189_() + .02);
      for (VoxelShape shape : m_9236_().m_186434_(this, probe)) if (!shape.m_83281_()) return true;
      return false;
   }
   @Override protected void m_5790_(EntityHitResult hit) {
      super.m_5790_(hit);
      // Only a living target other than the owner is set on fire (5) and damaged by 2, and only
      // when f_46443_ is false.
      if (hit.m_82443_() instanceof LivingEntity living && living != m_19749_() && !m_9236_().f_46443_) { living.m_20254_(5); living.m_6469_(m_9236_().m_269111_().m_269390_(this, m_19749_()), 2f); }
      Vec3 velocity = m_20184_();
      // Reverses and quarters the velocity: (0.8,0,0) becomes (-0.2,0,0), squared length 0.04,
      // which is at least 0.02, so it flies on unless this is the third impact.
      m_20256_(velocity.m_82490_(-.25));
      impactCount++;
      // Settles using the velocity from before the hit, so the rest yaw follows the direction of
      // travel.
      if (impactCount >= 3 || m_20184_().m_82556_() < .02) settle(velocity);
   }
   /**
    * Roll is id×71 mod 360, stable per entity, e.g. id 7 gives 497 mod 360 = 137°.
    */
   private void settle(Vec3 travel) {
      if (travel.m_165925_() > 1.0E-4) f_19804_.m_135381_(REST_YAW, (float) Math.toDegrees(Math.atan2(-travel.f_82479_, travel.f_82481_)));
      else f_19804_.m_135381_(REST_YAW, getVisualYaw());
      f_19804_.m_135381_(REST_ROLL, (float) Math.floorMod(m_19879_() * 71, 360));
      m_146926_(0); f_19860_ = 0; f_19804_.m_135381_(SETTLED, true); m_20242_(true); m_20256_(Vec3.f_82478_); f_19812_ = true;
   }
   /**
    * Only a settled flare can be taken; if the inventory refuses the item, FAIL is returned and
    * the flare stays.
    */
   @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
      if (!isSettled()) return InteractionResult.PASS;
      if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
      ItemStack recovered = SignalFlareBurningItem.withFuel(getFuel());
      if (!player.m_150109_().m_36054_(recovered)) return InteractionResult.FAIL;
      m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12019_, SoundSource.PLAYERS, .35f, .9f);
      m_146870_();
      return InteractionResult.CONSUME;
   }
   /**
    * Only a live, settled flare can be targeted, with a 0.15 margin that m_6143_ returns.
    */
   @Override public boolean m_6087_() { return m_6084_() && isSettled(); }
   @Override public float m_6143_() { return m_6087_() ? .15f : 0f; }
   /**
    * Stores getFuel, which on the saving side is remainingFuel.
    */
   @Override public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      tag.m_128405_("Fuel", getFuel());
      tag.m_128379_("Settled", isSettled());
      tag.m_128405_("Impacts", impactCount);
      tag.m_128350_("RestYaw", f_19804_.m_135370_(REST_YAW));
      tag.m_128350_("RestRoll", getRestRoll());
   }
   @Override public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      // Clamped only at 0; a value of 0 or 1 puts the flare out on its next update.
      remainingFuel = Math.max(0, tag.m_128451_("Fuel"));
      f_19804_.m_135381_(FUEL, remainingFuel);
      f_19804_.m_135381_(SETTLED, tag.m_128471_("Settled"));
      impactCount = tag.m_128451_("Impacts");
      m_20242_(isSettled());
      // When there is no "RestYaw" entry, the current yaw is used.
      f_19804_.m_135381_(REST_YAW, tag.m_128441_("RestYaw") ? tag.m_128457_("RestYaw") : m_146908_());
      f_19804_.m_135381_(REST_ROLL, tag.m_128457_("RestRoll"));
   }
   @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

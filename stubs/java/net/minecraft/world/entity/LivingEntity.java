// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity (SRG names): health, absorption, effects,
// attributes with modifiers, equipment and hands, item use, damage and death, walking physics.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

/**
 * Imitates the game's living entity with plain fields and fixed rules: health is a plain field
 * rather than synched data, and only maximum health and movement speed are registered as
 * attributes. Equipment lives in two private lists here, whereas in the game the slot getter and
 * setter are abstract.
 */
public abstract class LivingEntity extends Entity {
    private static final UUID SPEED_MODIFIER_SPRINTING_UUID = UUID.fromString("662A6B8D-DA3E-4C1C-8813-96EA6097278D");
    private static final AttributeModifier SPEED_MODIFIER_SPRINTING =
            new AttributeModifier(SPEED_MODIFIER_SPRINTING_UUID, "Sprinting speed boost", 0.3D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final TagKey<DamageType> BYPASSES_RESISTANCE =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("bypasses_resistance"));
    // absorption is synched data: it travels to the clients with the entity's other values
    private static final EntityDataAccessor<Float> DATA_ABSORPTION = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final NonNullList<ItemStack> handItems = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private float health;
    private float lastHurt;
    public float f_20883_;
    public float f_20885_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    protected boolean f_20899_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean dead;
    public int f_20919_;
    public float f_20920_;
    public float f_20921_;
    private boolean swinging;
    private int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.put(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_));
        attributes.put(Attributes.f_22279_, new AttributeInstance(Attributes.f_22279_));
        health = m_21233_();
    }

    // attributes

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.get(attribute).m_22135_();
    }

    public float m_6113_() {
        return (float) m_21133_(Attributes.f_22279_);
    }

    @Override
    public void m_6858_(boolean sprinting) {
        super.m_6858_(sprinting);
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        speed.m_22120_(SPEED_MODIFIER_SPRINTING_UUID);
        if (sprinting) speed.m_22118_(SPEED_MODIFIER_SPRINTING);
    }

    // health

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Mth.m_14036_(health, 0.0F, m_21233_());
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public float m_6103_() {
        return f_19804_.m_135370_(DATA_ABSORPTION);
    }

    public void m_7911_(float amount) {
        f_19804_.m_135381_(DATA_ABSORPTION, Math.max(0.0F, amount));
    }

    public boolean m_6162_() {
        return false;
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /**
     * Unlike the game, armor, protection enchantments, knockback, hurt sounds and Forge's attack,
     * hurt and damage events are all skipped, so only the invulnerability window, Resistance and
     * absorption change the amount.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || amount <= 0.0F) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
        }
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(BYPASSES_RESISTANCE)) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        float absorbed = Math.min(amount, m_6103_());
        m_7911_(m_6103_() - absorbed);
        m_21153_(health - (amount - absorbed));
        if (m_21224_()) m_6667_(source);
        return true;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = Mth.m_14167_((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && m_6469_(source, damage);
    }

    /**
     * Dying here only sets the flag: unlike the game, no loot drops and no kill is credited, and
     * the event is built without the damage source.
     */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            if (health <= 0.0F) health = Float.MIN_VALUE;
            return;
        }
        dead = true;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_ABSORPTION, 0.0F);
    }

    // effects

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /**
     * The game merges a stronger effect into the old instance, posts Forge's effect events and
     * applies the effect's attribute modifiers; here the new instance simply replaces the old one.
     */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null || effect.m_19564_() > old.m_19564_()
                || effect.m_19564_() == old.m_19564_() && effect.m_19557_() > old.m_19557_()) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return false;
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().m_19552_(this, () -> { })) it.remove();
        }
    }

    // equipment and hands

    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems.get(slot.m_20749_()) : armorItems.get(slot.m_20749_());
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems.set(slot.m_20749_(), stack);
        else armorItems.set(slot.m_20749_(), stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public abstract HumanoidArm m_5737_();

    /**
     * Always false here, whereas the game reports whether a sleeping position is set.
     */
    public boolean m_5803_() {
        return false;
    }

    public boolean m_21255_() {
        return false;
    }

    // item use

    public boolean m_6117_() {
        return !f_20935_.m_41619_();
    }

    public InteractionHand m_7655_() {
        return usedHand;
    }

    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
    }

    public void m_21253_() {
        m_5810_();
    }

    // arm swing

    public void m_6674_(InteractionHand hand) {
        // The swing is fixed at six ticks here, whereas the game changes its length for Haste and
        // Mining Fatigue and tells clients from the server.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            f_20912_ = hand;
        }
    }

    private void updateSwingTime() {
        f_20920_ = f_20921_;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        } else if (!swinging) {
            swingTime = 0;
        }
        f_20921_ = swingTime / 6.0F;
    }

    public float m_21324_(float partialTick) {
        float diff = f_20921_ - f_20920_;
        if (diff < 0.0F) diff++;
        return f_20920_ + diff * partialTick;
    }

    private void updatingUsingItem() {
        if (m_6117_() && m_21120_(usedHand) != f_20935_) m_5810_();
    }

    // ticking and physics

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        if (!m_9236_().f_46443_) tickEffects();
        updatingUsingItem();
        updateSwingTime();
        m_8107_();
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        f_267362_.m_267566_(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
        f_20885_ = m_146908_();
        if (Math.abs(f_20883_ - m_146908_()) > 50.0F) f_20883_ = m_146908_() - Math.signum(m_146908_() - f_20883_) * 50.0F;
        if (m_21224_() && ++f_20919_ >= 20 && !m_9236_().f_46443_) m_146870_();
    }

    public void m_8107_() {
        if (Math.abs(m_20184_().f_82479_) < 0.003D) m_20334_(0.0D, m_20184_().f_82480_, m_20184_().f_82481_);
        if (Math.abs(m_20184_().f_82481_) < 0.003D) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_, 0.0D);
        if (!m_6109_()) return;
        m_6140_();
        if (f_20899_ && m_20096_()) m_6135_();
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    protected void m_6140_() {
    }

    protected void m_6135_() {
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_, 0.42D, motion.f_82481_);
        if (m_20142_()) {
            float yaw = m_146908_() * ((float) Math.PI / 180.0F);
            m_20256_(m_20184_().m_82520_(-Mth.m_14031_(yaw) * 0.2F, 0.0D, Mth.m_14089_(yaw) * 0.2F));
        }
        f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public void m_7023_(Vec3 input) {
        boolean grounded = m_20096_();
        float friction = grounded ? 0.6F * 0.91F : 0.91F;
        // The game divides by the cube of the block friction alone (0.6³ = 0.216, so speed × 1 on
        // a plain block); here the divisor uses 0.6 × 0.91, giving about 0.216 / 0.163 ≈ 1.33 ×
        // speed on the ground.
        float speed = grounded ? m_6113_() * (0.21600002F / (friction * friction * friction)) : (m_20142_() ? 0.026F : 0.02F);
        double lengthSqr = input.m_82556_();
        if (lengthSqr >= 1.0E-7D) {
            Vec3 scaled = (lengthSqr > 1.0D ? input.m_82541_() : input).m_82490_(speed);
            float sin = Mth.m_14031_(m_146908_() * ((float) Math.PI / 180.0F));
            float cos = Mth.m_14089_(m_146908_() * ((float) Math.PI / 180.0F));
            m_20256_(m_20184_().m_82520_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                    scaled.f_82481_ * cos + scaled.f_82479_ * sin));
        }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double y = motion.f_82480_;
        if (!m_20068_()) y -= 0.08D;
        m_20334_(motion.f_82479_ * friction, y * 0.98D, motion.f_82481_ * friction);
    }
}

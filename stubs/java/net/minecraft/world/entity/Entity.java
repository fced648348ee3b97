// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Entity (SRG names): id, UUID, level, position and motion,
// rotations, tags, bounding box from dimensions, synched data, block-colliding movement, fire, removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public int f_19802_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19812_;
    public float f_19789_;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private AABB bb;
    private EntityDimensions dimensions;
    private final Set<String> tags = new HashSet<>();
    private boolean removed;
    private boolean noGravity;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private boolean wasTouchingWater;
    private boolean inLava;
    private float moveDist;
    private float nextStep = 1.0F;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected abstract void m_8097_();

    // nothing saves or loads entities here
    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public Set<String> m_19880_() {
        return tags;
    }

    // position, motion, rotation

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.m_20393_(x, y, z);
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, m_20185_()), Mth.m_14139_(partialTick, f_19855_, m_20186_()),
                Mth.m_14139_(partialTick, f_19856_, m_20189_()));
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float m_5686_(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.m_14179_(partialTick, f_19860_, xRot);
    }

    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
    }

    public void m_19884_(double yRotDelta, double xRotDelta) {
        float dx = (float) xRotDelta * 0.15F;
        float dy = (float) yRotDelta * 0.15F;
        m_146926_(Mth.m_14036_(xRot + dx, -90.0F, 90.0F));
        m_146922_(yRot + dy);
        f_19860_ = Mth.m_14036_(f_19860_ + dx, -90.0F, 90.0F);
        f_19859_ += dy;
    }

    private static Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        float cosYaw = Mth.m_14089_(yaw);
        float sinYaw = Mth.m_14031_(yaw);
        float cosPitch = Mth.m_14089_(pitch);
        float sinPitch = Mth.m_14031_(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Direction m_6350_() {
        return Direction.m_122364_(yRot);
    }

    public Vec3 m_20154_() {
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 m_20252_(float partialTick) {
        return calculateViewVector(m_5686_(partialTick), m_5675_(partialTick));
    }

    public Vec3 m_20289_(float partialTick) {
        return calculateViewVector(m_5686_(partialTick) - 90.0F, m_5675_(partialTick));
    }

    public float m_20192_() {
        return dimensions.f_20378_ * 0.85F;
    }

    public double m_20188_() {
        return m_20186_() + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public Vec3 m_20299_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, m_20185_()),
                Mth.m_14139_(partialTick, f_19855_, m_20186_()) + m_20192_(), Mth.m_14139_(partialTick, f_19856_, m_20189_()));
    }

    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 from = m_20299_(partialTick);
        Vec3 to = from.m_82549_(m_20252_(partialTick).m_82490_(distance));
        // fluids have no shapes in this level, so both modes see through them
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }

    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    // size and state

    public AABB m_20191_() {
        return bb;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * This gives the sneak key here, while the game's crouching test goes by the crouching pose.
     */
    public boolean m_6047_() {
        return shiftKeyDown;
    }

    // nothing makes an entity invisible here
    public boolean m_20145_() {
        return false;
    }

    /**
     * Always false here, while the game reads the silent flag from the entity's synched data.
     */
    public boolean m_20067_() {
        return false;
    }

    /**
     * Always false here, while the game is true whenever the entity rides a vehicle, so riders
     * still count walked distance and play step sounds.
     */
    public boolean m_20159_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20069_() {
        return wasTouchingWater;
    }

    /**
     * This gives the touching-water state here, while the game also needs the eyes to be in water.
     */
    public boolean m_20072_() {
        return wasTouchingWater;
    }

    public boolean m_20077_() {
        return inLava;
    }

    public Team m_5647_() {
        return level.m_6188_().m_83500_(m_6302_());
    }

    public String m_6302_() {
        return uuid.toString();
    }

    // Whether this side simulates the entity's movement.
    public boolean m_6109_() {
        return !level.f_46443_;
    }

    public boolean m_6087_() {
        return false;
    }

    public float m_6143_() {
        return 0.0F;
    }

    public void m_6123_(Player player) {
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // life cycle

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
    }

    public void m_8119_() {
        m_6075_();
    }

    // Also records the previous position and counts the tick, as the level does before each entity tick.
    public void m_6075_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        updateFluidState();
        // Burning only counts down here, while the game deals fire damage every twenty ticks and
        // lava damage too.
        if (wasTouchingWater) remainingFireTicks = 0;
        else if (inLava) m_20254_(15);
        if (remainingFireTicks > 0) remainingFireTicks--;
        // The limit is fixed at -128 here, while the game removes an entity once it is 64 below
        // the level's lowest build height.
        if (m_20186_() < -128.0D) m_146870_();
    }

    /**
     * Only water and lava blocks count here, while the game goes by fluid states, so waterlogged
     * blocks count and the fluid's height matters.
     */
    private void updateFluidState() {
        wasTouchingWater = false;
        inLava = false;
        AABB box = bb.m_82406_(0.001D);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            wasTouchingWater |= state.m_60713_(Blocks.f_49990_);
            inLava |= state.m_60713_(Blocks.f_49991_);
        }
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    public void m_20254_(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // Moves by the given motion, stopped by the level's block shapes; walking over blocks plays step sounds.
    public void m_6478_(MoverType type, Vec3 motion) {
        List<AABB> boxes = new java.util.ArrayList<>();
        for (VoxelShape shape : level.m_186434_(this, bb.m_82369_(motion))) boxes.addAll(shape.m_83299_());
        AABB box = bb;
        double dy = motion.f_82480_;
        for (AABB b : boxes) dy = clip(b, box, 1, dy);
        box = box.m_82386_(0.0D, dy, 0.0D);
        // X is always clipped before Z here, while the game clips the larger horizontal motion
        // first and also steps up onto low blocks.
        double dx = motion.f_82479_;
        for (AABB b : boxes) dx = clip(b, box, 0, dx);
        box = box.m_82386_(dx, 0.0D, 0.0D);
        double dz = motion.f_82481_;
        for (AABB b : boxes) dz = clip(b, box, 2, dz);
        boolean hitX = dx != motion.f_82479_;
        boolean hitY = dy != motion.f_82480_;
        boolean hitZ = dz != motion.f_82481_;
        m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
        // a grounded entity moved level (a player moved by its client's packets) stays on the ground
        onGround = hitY && motion.f_82480_ < 0.0D || onGround && motion.f_82480_ == 0.0D;
        if (onGround && f_19789_ > 0.0F) {
            m_142535_(f_19789_, 1.0F, level.m_269111_().m_268989_());
            f_19789_ = 0.0F;
        } else if (dy < 0.0D) {
            f_19789_ -= (float) dy;
        }
        deltaMovement = new Vec3(hitX ? 0.0D : deltaMovement.f_82479_, hitY ? 0.0D : deltaMovement.f_82480_,
                hitZ ? 0.0D : deltaMovement.f_82481_);
        if (onGround && !m_20159_()) {
            moveDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
            BlockPos below = BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2D, m_20189_());
            BlockState state = level.m_8055_(below);
            if (moveDist > nextStep && !state.m_60795_()) {
                nextStep = moveDist + 1.0F;
                m_7355_(below, state);
            }
        }
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    private static double clip(AABB b, AABB box, int axis, double d) {
        if (d == 0.0D) return 0.0D;
        double[] bMin = {b.f_82288_, b.f_82289_, b.f_82290_};
        double[] bMax = {b.f_82291_, b.f_82292_, b.f_82293_};
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        for (int i = 0; i < 3; i++) {
            if (i != axis && (bMax[i] <= min[i] + 1.0E-7D || bMin[i] >= max[i] - 1.0E-7D)) return d;
        }
        if (d > 0.0D && bMin[axis] >= max[axis] - 1.0E-7D) return Math.min(d, bMin[axis] - max[axis]);
        if (d < 0.0D && bMax[axis] <= min[axis] + 1.0E-7D) return Math.max(d, bMax[axis] - min[axis]);
        return d;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {
        SoundType sound = state.m_60827_();
        m_5496_(sound.m_56776_(), sound.m_56773_() * 0.15F, sound.m_56774_());
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!m_20067_()) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    public abstract Packet<ClientGamePacketListener> m_5654_();

    // what a client entity takes from its spawn packet beyond the position and motion the listener sets
    public void m_141965_(ClientboundAddEntityPacket packet) {
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Player (SRG names): inventory and abilities,
// game profile, equipment from the inventory, step sounds, using and hitting entities, and the tick with Forge's player tick events.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Imitates the game's player with equipment drawn from the inventory, but some behaviour is fixed
 * here, such as the main arm always being the right one.
 */
public abstract class Player extends LivingEntity implements IForgePlayer {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu f_36095_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId() != null ? gameProfile.getId()
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + gameProfile.getName()).getBytes(StandardCharsets.UTF_8));
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        m_21051_(Attributes.f_22279_).m_22100_(0.1D);
        m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1, pos.m_123343_() + 0.5D);
        m_146922_(yRot);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    @Override
    public boolean m_6087_() {
        return !m_5833_() && super.m_6087_();
    }

    public boolean m_36341_() {
        return m_6144_();
    }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = m_7197_(stack, false, includeThrowerName);
        if (item == null) return null;
        ItemTossEvent event = new ItemTossEvent(item, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        if (!m_9236_().f_46443_) m_9236_().m_7967_(event.getEntity());
        return event.getEntity();
    }

    /**
     * Both flags are ignored: the game scatters a drop in a random direction when dropping around
     * and records the player as thrower when asked, while here the item is always thrown forward.
     */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        if (m_9236_().f_46443_) m_6674_(InteractionHand.MAIN_HAND);
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        RandomSource random = m_9236_().f_46441_;
        float deg = (float) Math.PI / 180.0F;
        float sinPitch = Mth.m_14031_(m_146909_() * deg);
        float cosPitch = Mth.m_14089_(m_146909_() * deg);
        float sinYaw = Mth.m_14031_(m_146908_() * deg);
        float cosYaw = Mth.m_14089_(m_146908_() * deg);
        float angle = random.m_188501_() * ((float) Math.PI * 2.0F);
        float spread = 0.02F * random.m_188501_();
        item.m_20334_(-sinYaw * cosPitch * 0.3F + Math.cos(angle) * spread,
                -sinPitch * 0.3F + 0.1F + (random.m_188501_() - random.m_188501_()) * 0.1F,
                cosYaw * cosPitch * 0.3F + Math.sin(angle) * spread);
        return item;
    }

    public abstract boolean m_5833_();

    public abstract boolean m_7500_();

    // Using an entity: its own interaction
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        // The game also lets the held item act on a living target when the entity itself does not
        // react, and answers a cancelled event with the event's result; here it only passes.
        if (m_5833_() || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this))) return InteractionResult.PASS;
        return entity.m_6096_(this, hand);
    }

    // A hit with the held item: a hand's damage (1), then the item's effect on the target it hurt
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this))) return;
        ItemStack stack = m_21205_();
        // No critical hits, sweeps, knockback, attack cooldown or attack damage attribute apply
        // here, unlike the game.
        if (target.m_6469_(m_9236_().m_269111_().m_269075_(this), 1.0F) && target instanceof LivingEntity living) {
            stack.m_41640_(living, this);
        }
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    // statistics are not counted here
    public void m_36246_(Stat<?> stat) {
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public float m_20192_() {
        // The game also gives lower eyes for swimming, gliding and sleeping poses.
        return m_6047_() ? 1.27F : 1.62F;
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    // Player's own step sound (a hook point in the game too)
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        super.m_7355_(pos, state);
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_8107_() {
        inventory.m_36068_();
        super.m_8107_();
        if (m_6084_() && !m_5833_()) {
            for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), e -> !e.m_5833_())) {
                if (!entity.m_213877_()) entity.m_6123_(this);
            }
        }
    }

    // Players move where their own client puts them.
    @Override
    public boolean m_6109_() {
        return m_7578_();
    }

    public boolean m_7578_() {
        return false;
    }
}

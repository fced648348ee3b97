// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.item.ItemEntity (SRG names): a dropped stack that falls,
// slides, ages out and is picked up by players.
package net.minecraft.world.entity.item;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Imitates the game's dropped item, but the stack is a plain field rather than synched data,
 * nearby stacks never merge, and pickup only adds to the inventory, with no Forge pickup event,
 * owner check, statistics or pickup animation.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(level.f_46441_.m_188500_() * 0.2D - 0.1D, 0.2D, level.f_46441_.m_188500_() * 0.2D - 0.1D);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_() {
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        Vec3 before = m_20184_();
        if (m_20069_()) m_20334_(before.f_82479_ * 0.99D, before.f_82480_ + (before.f_82480_ < 0.06D ? 5.0E-4D : 0.0D), before.f_82481_ * 0.99D);
        else if (!m_20068_()) m_20256_(before.m_82520_(0.0D, -0.04D, 0.0D));
        if (!m_20096_() || m_20184_().m_165925_() > 1.0E-5D || (f_19797_ + m_19879_()) % 4 == 0) {
            m_6478_(MoverType.SELF, m_20184_());
            float friction = m_20096_() ? 0.6F * 0.98F : 0.98F;
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ * friction, motion.f_82480_ * 0.98D, motion.f_82481_ * friction);
            if (m_20096_() && m_20184_().f_82480_ < 0.0D) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ * -0.5D, m_20184_().f_82481_);
        }
        if (age != -32768) age++;
        if (!m_9236_().f_46443_ && m_20184_().m_82546_(before).m_82556_() > 0.01D) f_19812_ = true;
        if (!m_9236_().f_46443_ && age >= lifespan) m_146870_();
    }

    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay != 0) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) m_146870_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}

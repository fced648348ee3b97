// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.projectile.ThrowableItemProjectile (SRG names): a thrown
// projectile carrying the item stack it is drawn as.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM_STACK =
            SynchedEntityData.m_135353_(ThrowableItemProjectile.class, EntityDataSerializers.f_135033_);

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    public void m_37446_(ItemStack stack) {
        if (!stack.m_150930_(m_7881_()) || stack.m_41783_() != null) {
            ItemStack copy = stack.m_41777_();
            copy.m_41764_(1);
            f_19804_.m_135381_(DATA_ITEM_STACK, copy);
        }
    }

    protected abstract Item m_7881_();

    protected ItemStack m_37454_() {
        return f_19804_.m_135370_(DATA_ITEM_STACK);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_ITEM_STACK, ItemStack.f_41583_);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ItemStack stack = m_37454_();
        if (!stack.m_41619_()) tag.m_128365_("Item", stack.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_37446_(ItemStack.m_41712_(tag.m_128469_("Item")));
    }
}

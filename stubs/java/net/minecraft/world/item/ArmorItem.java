// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorItem (SRG names): an armor piece of a material for one slot;
// using it puts it on, swapping with what was worn there.
package net.minecraft.world.item;

import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final Type type;
    private final ArmorMaterial material;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        // The game sets durability from the material here, which also limits the stack to 1; this
        // stub only sets the limit.
        super(properties.m_41487_(1));
        this.material = material;
        this.type = type;
    }

    public Type m_266204_() {
        return type;
    }

    public ArmorMaterial m_40401_() {
        return material;
    }

    public EquipmentSlot m_40402_() {
        return type.m_266308_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        ItemStack worn = player.m_6844_(m_40402_());
        // Unlike the game, a worn piece with Curse of Binding is swapped off too.
        if (ItemStack.m_41728_(held, worn)) return InteractionResultHolder.m_19100_(held);
        if (!level.f_46443_) player.m_36246_(Stats.f_12982_.m_12902_(this));
        ItemStack back = worn.m_41619_() ? held : worn.m_41777_();
        player.m_8061_(m_40402_(), held.m_41777_());
        if (back == held) held.m_41764_(0);
        return InteractionResultHolder.m_19092_(back, level.f_46443_);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}

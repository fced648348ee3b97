/*
 * Adds tooltip lines to a supply block's item: remaining and total uses read from the stack's
 * saved block-entity data, a general hint, and for ammo kinds the configured magazines per use and
 * reserve ceiling. If no saved count is present, the kind's initial uses are shown as both values.
 */
package com.minefen.scp5ktacz.supply;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class SupplyBlockItem extends BlockItem {
    public SupplyBlockItem(PneumaSupplyBlock block, Item.Properties properties) { super(block, properties); }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        SupplyKind kind = ((PneumaSupplyBlock) m_40614_()).kind();
        CompoundTag stored = stack.m_41737_("BlockEntityTag");
        // Capacity is clamped to 1..512, the range the config allows for use counts. Remaining is
        // clamped to 0..capacity and defaults to full. A fresh ammo cabinet stack at default
        // config therefore shows 8 of 8.
        int capacity = stored != null && stored.m_128441_("Capacity")
                ? Math.max(1, Math.min(512, stored.m_128451_("Capacity"))) : kind.initialUses();
        int remaining = stored != null && stored.m_128441_("Remaining")
                ? Math.max(0, Math.min(capacity, stored.m_128451_("Remaining"))) : capacity;
        lines.add(Component.m_237110_("supply.tacz_project_pneuma.remaining", remaining, capacity).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("supply.tacz_project_pneuma.hint").m_130940_(ChatFormatting.GRAY));
        if (kind.effect == SupplyKind.Effect.AMMO) {
            lines.add(Component.m_237110_("supply.tacz_project_pneuma.ammo_hint",
                    SupplyConfig.MAGAZINES.get(), SupplyConfig.RESERVE_MAGAZINES.get()).m_130940_(ChatFormatting.GRAY));
        }
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.InventoryMenu: the player's own inventory menu
// (crafting 0-4, kept empty here; armor 5-8, main 9-35, hotbar 36-44, offhand 45).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // The game backs slots 0-4 with a crafting result and a 2x2 grid; this container reads
        // empty and ignores writes.
        Container empty = new Container() {
            public ItemStack m_8020_(int slot) { return ItemStack.f_41583_; }
            public void m_6836_(int slot, ItemStack stack) { }
            public void m_6596_() { }
        };
        for (int i = 0; i < 5; i++) m_38897_(new Slot(empty, i, 0, 0));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 0; i < 27; i++) m_38897_(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }
}

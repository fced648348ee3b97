// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.ContainerSynchronizer (SRG names): sends menu slot changes to a client.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);
}

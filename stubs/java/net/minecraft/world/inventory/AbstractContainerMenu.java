// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.AbstractContainerMenu (SRG names): slots, and changes
// since the last broadcast handed to the synchronizer.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ContainerSynchronizer synchronizer;

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    public void m_150399_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /**
     * Unlike the game's class, this stub syncs only slots, not the carried stack, data slots or
     * container listeners.
     */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack stack = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), stack)) {
                ItemStack copy = stack.m_41777_();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.m_142074_(this, i, copy);
            }
        }
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.CreativeModeTab: a creative inventory tab.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS }

    /** Receives the stacks a tab shows (Forge's BuildCreativeModeTabContentsEvent is one). */
    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);

        default void m_246326_(ItemLike item) {
            m_246267_(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }
}

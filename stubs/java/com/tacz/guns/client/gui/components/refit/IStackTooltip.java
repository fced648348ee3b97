// Stand-in for TACZ 1.1.x com.tacz.guns.client.gui.components.refit.IStackTooltip: a refit widget with an item tooltip.
package com.tacz.guns.client.gui.components.refit;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

public interface IStackTooltip {
    void renderTooltip(Consumer<ItemStack> consumer);
}

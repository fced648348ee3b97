// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.inventory.InventoryScreen with Forge's
// renderEntityInInventoryFollowsAngle (a Forge addition, so not an SRG name): the entity preview; drawing is not rebuilt.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x, int y, int scale, float angleXComponent, float angleYComponent, LivingEntity entity) {
    }
}

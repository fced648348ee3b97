// Stand-in for Forge 47 net.minecraftforge.client.gui.overlay.ForgeGui: the in-game HUD handed to each overlay.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
}

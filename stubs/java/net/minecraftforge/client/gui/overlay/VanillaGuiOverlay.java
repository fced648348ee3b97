// Stand-in for Forge 47 net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: ids of the vanilla HUD layers.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * Only three vanilla layers here; Forge lists many more.
 */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar"),
    CROSSHAIR("crosshair"),
    PLAYER_HEALTH("player_health");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) {
        this.id = new ResourceLocation("minecraft", id);
    }

    public ResourceLocation id() {
        return id;
    }
}

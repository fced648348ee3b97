// Stand-in for Forge 47 net.minecraftforge.client.gui.overlay.GuiOverlayManager: the HUD layers in drawing order, the
// vanilla ones first (drawing nothing here), then those the mods register.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay layer : VanillaGuiOverlay.values()) {
            // Each vanilla layer draws nothing here, unlike Forge, where it draws its HUD part.
            OVERLAYS.add(new NamedGuiOverlay(layer.id(), (gui, graphics, partialTick, width, height) -> {}));
        }
    }

    public static List<NamedGuiOverlay> getOverlays() {
        return OVERLAYS;
    }
}

// Stand-in for Xaero's World Map 1.20.1 xaero.map.gui.GuiMap: the world map screen: the block x/z at the window's centre
// and the scale in window pixels per block; dragging pans, scrolling zooms about the cursor read from the mouse handler.
package xaero.map.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import xaero.map.MapProcessor;

public class GuiMap extends Screen {
    private double cameraX;
    private double cameraZ;
    private double scale = 3.0;

    public GuiMap(Screen parent, Screen escape, MapProcessor mapProcessor, Entity player) {
        super(Component.m_237113_(""));
        cameraX = player.m_20185_();
        cameraZ = player.m_20189_();
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        Window window = Minecraft.m_91087_().m_91268_();
        double pixels = (double) window.m_85441_() / window.m_85445_();
        cameraX -= dx * pixels / scale;
        cameraZ -= dy * pixels / scale;
        return true;
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        Minecraft mc = Minecraft.m_91087_();
        Window window = mc.m_91268_();
        double px = mc.f_91067_.m_91589_() * window.m_85441_() / window.m_85443_() - window.m_85441_() / 2.0;
        double pz = mc.f_91067_.m_91594_() * window.m_85442_() / window.m_85444_() - window.m_85442_() / 2.0;
        double next = Math.max(0.0625, Math.min(50.0, scale * Math.pow(1.2, delta)));
        cameraX += px / scale - px / next;
        cameraZ += pz / scale - pz / next;
        scale = next;
        return true;
    }
}

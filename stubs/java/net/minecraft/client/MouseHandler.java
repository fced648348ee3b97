// Stand-in for Minecraft 1.20.1 net.minecraft.client.MouseHandler (SRG names, with Forge's mouse events): cursor position, buttons and wheel to the screen or key mappings, and mouse motion turning the player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Routes input like the real handler, but it ignores the window handle and does not treat a
 * control-click on macOS as a right click.
 */
public class MouseHandler {
    private final Minecraft f_91503_;
    private double f_91507_;
    private double f_91508_;
    private int f_91510_ = -1;
    private double f_91516_;
    private double f_91517_;
    private boolean f_91520_;

    public MouseHandler(Minecraft minecraft) {
        f_91503_ = minecraft;
    }

    public void m_91531_(long window, int button, int action, int modifiers) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) return;
        boolean pressed = action == 1;
        f_91510_ = pressed ? button : -1;
        Screen screen = f_91503_.f_91080_;
        if (screen != null) {
            if (pressed) screen.m_6375_(guiX(), guiY(), button);
            else screen.m_6348_(guiX(), guiY(), button);
        } else {
            if (!f_91520_) m_91601_();
            InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
            KeyMapping.m_90835_(key, pressed);
            if (pressed) KeyMapping.m_90837_(key);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }

    public void m_91526_(long window, double xOffset, double yOffset) {
        Screen screen = f_91503_.f_91080_;
        if (screen != null) {
            // The raw wheel offset goes to the screen. The real handler first applies the
            // discrete-scroll and wheel-sensitivity options.
            screen.m_6050_(guiX(), guiY(), yOffset);
        } else if (f_91503_.f_91074_ != null && yOffset != 0.0
                && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset))) {
            f_91503_.f_91074_.m_150109_().m_35988_(yOffset);
        }
    }

    public void m_91561_(long window, double x, double y) {
        Screen screen = f_91503_.f_91080_;
        if (screen != null) {
            double oldX = guiX(), oldY = guiY();
            f_91507_ = x;
            f_91508_ = y;
            screen.m_94757_(guiX(), guiY());
            if (f_91510_ != -1) screen.m_7979_(guiX(), guiY(), f_91510_, guiX() - oldX, guiY() - oldY);
            return;
        }
        if (f_91520_) {
            f_91516_ += x - f_91507_;
            f_91517_ += y - f_91508_;
        }
        m_91530_();
        f_91507_ = x;
        f_91508_ = y;
    }

    // the accumulated motion, scaled by the sensitivity option, turns the player
    public void m_91530_() {
        double s = f_91503_.f_91066_.m_231964_().m_231551_() * 0.6 + 0.2;
        double scale = s * s * s * 8.0;
        double dx = f_91516_ * scale;
        double dy = f_91517_ * scale;
        f_91516_ = 0.0;
        f_91517_ = 0.0;
        if (f_91503_.f_91074_ != null) {
            f_91503_.f_91074_.m_19884_(dx, dy * (f_91503_.f_91066_.m_231820_().m_231551_() ? -1 : 1));
        }
    }

    private double guiX() {
        Window window = f_91503_.m_91268_();
        return f_91507_ * window.m_85445_() / window.m_85443_();
    }

    private double guiY() {
        Window window = f_91503_.m_91268_();
        return f_91508_ * window.m_85446_() / window.m_85444_();
    }

    public double m_91589_() {
        return f_91507_;
    }

    public double m_91594_() {
        return f_91508_;
    }

    public void m_91601_() {
        f_91520_ = true;
        centerCursor();
    }

    public void m_91602_() {
        f_91520_ = false;
        centerCursor();
    }

    /**
     * Only the stored position and motion are reset. The real grab and release also switch the
     * cursor mode and move the system cursor.
     */
    private void centerCursor() {
        f_91507_ = f_91503_.m_91268_().m_85443_() / 2.0;
        f_91508_ = f_91503_.m_91268_().m_85444_() / 2.0;
        f_91516_ = 0.0;
        f_91517_ = 0.0;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyboardHandler (SRG names, with Forge's key event): keys and typed characters to the screen or the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyboardHandler {
    private final Minecraft f_90867_;

    public KeyboardHandler(Minecraft minecraft) {
        f_90867_ = minecraft;
    }

    // action: 0 release, 1 press, 2 repeat
    public void m_90893_(long window, int key, int scancode, int action, int modifiers) {
        // Minecraft acts only when the window handle is the game's own window and also handles
        // debug and screenshot keys; this stub ignores the window argument and has neither.
        InputConstants.held(key, action != 0);
        InputConstants.Key mapped = InputConstants.m_84827_(key, scancode);
        Screen screen = f_90867_.f_91080_;
        if (action == 0) {
            KeyMapping.m_90835_(mapped, false);
        } else if (screen != null) {
            screen.m_7933_(key, scancode, modifiers);
        } else {
            KeyMapping.m_90835_(mapped, true);
            if (action == 1) KeyMapping.m_90837_(mapped);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scancode, action, modifiers));
    }

    public void m_90889_(long window, int codePoint, int modifiers) {
        Screen screen = f_90867_.f_91080_;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.m_5534_(c, modifiers);
    }
}

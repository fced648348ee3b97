// Stand-in for TACZ 1.1.x com.tacz.guns.client.gui.overlay.InteractKeyTextOverlay: with a gun in hand, shows the
// interact key under the crosshair when the looked-at block can be used with it.
package com.tacz.guns.client.gui.overlay;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.input.InteractKey;
import com.tacz.guns.config.util.InteractKeyConfigRead;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class InteractKeyTextOverlay implements IGuiOverlay {
    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !IGun.mainHandHoldGun(minecraft.f_91074_)) return;
        if (minecraft.f_91077_ instanceof BlockHitResult hit
                && InteractKeyConfigRead.canInteractBlock(minecraft.f_91073_.m_8055_(hit.m_82425_()))) {
            Component text = Component.m_237110_("gui.tacz.interact_key.text.desc", InteractKey.INTERACT_KEY.m_90863_());
            graphics.m_280653_(minecraft.f_91062_, text, width / 2, height / 2 + 20, 0xFFFFFF);
        }
    }
}

/*
 * Draws an 18 by 18 refit-screen button holding one attachment item, and passes that item to a
 * tooltip consumer only while m_198029_ is true. Rendering places the item one pixel inside a slot
 * texture.
 */
package com.minefen.scp5ktacz.client.refit;

import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.client.gui.components.refit.IStackTooltip;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class FreeAttachmentSlot extends Button implements IStackTooltip {
    private final ItemStack attachment;

    public FreeAttachmentSlot(int x, int y, ItemStack attachment, OnPress onPress) {
        super(x, y, 18, 18, Component.m_237119_(), onPress, Button.f_252438_);
        this.attachment = attachment;
    }

    /**
     * The consumer is called with the stored stack only when m_198029_ returns true; otherwise it
     * is never called.
     */
    public void renderTooltip(Consumer<ItemStack> consumer) {
        if (this.m_198029_()) {
            consumer.accept(this.attachment);
        }
    }

    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        int x = this.m_252754_();
        int y = this.m_252907_();
        // The true branch draws the full 18x18 slot texture at the button origin. The other branch
        // draws only the 16x16 region that starts one texel in, placed one pixel inside, so the
        // outer frame shows only in the first case.
        if (this.m_198029_()) {
            graphics.m_280163_(GunRefitScreen.SLOT_TEXTURE, x, y, 0.0F, 0.0F, 18, 18, 18, 18);
        } else {
            graphics.m_280163_(GunRefitScreen.SLOT_TEXTURE, x + 1, y + 1, 1.0F, 1.0F, 16, 16, 18, 18);
        }

        graphics.m_280480_(this.attachment, x + 1, y + 1);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}

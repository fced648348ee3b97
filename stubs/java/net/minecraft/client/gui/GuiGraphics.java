// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics (SRG names): GUI drawing: a pose stack and the GUI size; draw calls lay out text and keep it, but draw nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Fill, blit, scissor and item calls do nothing, unlike the real class. Text calls only compute
 * the end x, and plain strings are recorded in drawnText, a list the real class lacks.
 */
public class GuiGraphics {
    private final Minecraft f_279544_;
    private final PoseStack f_279612_ = new PoseStack();
    private final MultiBufferSource.BufferSource f_279627_;
    public final List<String> drawnText = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        f_279544_ = minecraft;
        f_279627_ = buffers;
    }

    public int m_280182_() {
        return f_279544_.m_91268_().m_85445_();
    }

    public int m_280206_() {
        return f_279544_.m_91268_().m_85446_();
    }

    public PoseStack m_280168_() {
        return f_279612_;
    }

    public void m_280262_() {
        f_279627_.m_109911_();
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
        m_280262_();
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280618_() {
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /**
     * This overload records nothing in drawnText, so text drawn through it, such as word-wrapped
     * lines, cannot be seen there.
     */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280614_(font, text, centerX - font.m_92895_(text.getString()) / 2, y, color, true);
    }

    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                          int textureWidth, int textureHeight) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }
}

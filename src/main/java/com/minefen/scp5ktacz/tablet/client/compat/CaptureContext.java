package com.minefen.scp5ktacz.tablet.client.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * An offscreen capture of an embedded screen: while one is entered, Minecraft's main render target is the capture
 * target, setScreen is ignored and the mouse reads the given position (MinecraftCaptureMixin, MouseCaptureMixin).
 */
public final class CaptureContext {
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    private record Frame(RenderTarget target, double mouseX, double mouseY) {}

    private static final ArrayDeque<Frame> STACK = new ArrayDeque<>();

    private CaptureContext() {}

    /** Mouse coordinates are in GUI units of the captured screen. */
    public static Scope enter(RenderTarget target, Screen screen, double mouseX, double mouseY) {
        Frame frame = new Frame(target, mouseX, mouseY);
        STACK.push(frame);
        return () -> STACK.removeFirstOccurrence(frame);
    }

    public static boolean active() { return !STACK.isEmpty(); }

    public static RenderTarget target() {
        Frame frame = STACK.peek();
        return frame == null ? null : frame.target;
    }

    // MouseHandler reports window coordinates; the screen converts them back to GUI units.
    public static double mouseX() {
        Frame frame = STACK.peek();
        if (frame == null) return 0;
        var window = Minecraft.m_91087_().m_91268_();
        return frame.mouseX * window.m_85443_() / Math.max(1, window.m_85445_());
    }

    public static double mouseY() {
        Frame frame = STACK.peek();
        if (frame == null) return 0;
        var window = Minecraft.m_91087_().m_91268_();
        return frame.mouseY * window.m_85444_() / Math.max(1, window.m_85446_());
    }
}

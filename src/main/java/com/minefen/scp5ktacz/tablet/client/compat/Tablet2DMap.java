/*
 * Forwards every call, with its arguments unchanged, to the object returned by
 * XaeroMapBridge.get(), so terminal code never touches the bridge directly. The class holds no
 * state of its own.
 */
package com.minefen.scp5ktacz.tablet.client.compat;

import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.core.MapProjection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** The terminal's 2D map; the embedded Xaero World Map, reached only through this class. */
public final class Tablet2DMap {
    /**
     * Built eagerly; as it has no fields, sharing one instance is enough.
     */
    private static final Tablet2DMap INSTANCE = new Tablet2DMap();

    private Tablet2DMap() {}

    public static Tablet2DMap get() { return INSTANCE; }

    /**
     * Looked up on every call and never cached, so each forwarded call goes to whatever
     * XaeroMapBridge.get() returns at that moment.
     */
    private static XaeroMapBridge bridge() { return XaeroMapBridge.get(); }

    public void update(TerminalScreen screen, double[] point, float partial) { bridge().update(screen, point, partial); }
    public void suspendCapture() { bridge().suspendCapture(); }
    public void release() { bridge().release(); }
    public void draw(GuiGraphics g) { bridge().draw(g); }
    public boolean captured() { return bridge().captured(); }
    public String status() { return bridge().status(); }
    public void releaseMouse(double x, double y) { bridge().releaseMouse(x, y); }
    public void tick() { bridge().tick(); }
    public MapProjection projection() { return bridge().projection(); }
    public String mapKey() { return bridge().mapKey(); }
    public ResourceLocation dimension() { return bridge().dimension(); }
    public boolean click(double x, double y, int button) { return bridge().click(x, y, button); }
    public void drag(double x, double y, double dx, double dy) { bridge().drag(x, y, dx, dy); }
    public boolean scroll(double x, double y, double amount) { return bridge().scroll(x, y, amount); }
}

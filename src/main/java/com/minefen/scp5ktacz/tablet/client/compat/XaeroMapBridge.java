/*
 * Embeds the optional world-map mod's GuiMap screen inside the tablet by reaching it only through
 * reflection and rendering it into an offscreen target each throttled frame. Availability is
 * checked first, then a one-time probe resolves the session class, its methods and the GuiMap
 * camera and scale fields. update() creates the screen, sizes the target, maps the tablet pointer
 * into screen space and renders; draw() then blits the cropped image into the fixed panel. Input
 * methods forward through the same pointer mapping. Any reflective or runtime error goes through
 * fail(), which disables the bridge until retry().
 */
package com.minefen.scp5ktacz.tablet.client.compat;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.RenderStateScope;
import com.minefen.scp5ktacz.tablet.client.render.TextureQuad;
import com.minefen.scp5ktacz.tablet.client.screen.TerminalScreen;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalTheme;
import com.minefen.scp5ktacz.tablet.core.MapProjection;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/** Runtime-only bridge; Xaero is optional and only reached through reflection. */
public final class XaeroMapBridge {
    /**
     * Panel rectangle in tablet GUI units, 396 by 224 starting at 104,56; pointer mapping, the
     * projection and draw() all use it.
     */
    public static final int X = 104, Y = 56, W = 396, H = 224;
    private static final XaeroMapBridge INSTANCE = new XaeroMapBridge();
    /**
     * Private buffer source, starting capacity 1 << 18 (262,144), used only for the GuiGraphics
     * that renders the embedded screen.
     */
    private final MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(1 << 18));
    private RenderTarget target; private Screen root; private Field hiddenUi; private Field cameraXField; private Field cameraZField; private Field scaleField;
    private Object processor; private MapProjection projection; private ResourceLocation viewedDimension; private String mapKey; private Object session;
    /**
     * probeComplete stops repeated probing; lastFrame is the nanoTime of the last capture; the
     * four ints record window pixel and scaled GUI size so a change can be detected.
     */
    private boolean failed; private boolean captured; private boolean dragging; private boolean probeComplete; private long lastFrame; private int guiW, guiH, pixelW, pixelH;
    /**
     * -1000,-1000 parks the pointer off screen; the crop UVs and visible pixel sizes start as the
     * full texture and are set by prepare().
     */
    private double nativeX = -1000, nativeY = -1000, cropU0, cropV0, cropU1 = 1, cropV1 = 1, visiblePixelW = 1, visiblePixelH = 1;
    private String status = "pneuma.tablet.map_wait"; private Class<?> sessionClass; private Class<?> guiClass; private Method currentSessionMethod;
    private Method usableMethod; private Method processorMethod; private String detectedVersion = "unknown";
    private XaeroMapBridge() {}
    public static XaeroMapBridge get() { return INSTANCE; }
    /**
     * captured() also needs failed to be false, so fail() alone is enough to hide a stale image.
     */
    public String status() { return status; } public boolean failed() { return failed; } public boolean captured() { return captured && !failed; }
    public boolean installed() { return ModList.get().isLoaded("xaeroworldmap"); }
    public String detectedVersion() { return detectedVersion; }
    /**
     * Reports whether the reflective hooks are usable, setting the missing status when the mod is
     * not loaded.
     */
    private boolean available() {
        if (!installed()) { status = "pneuma.tablet.map_missing"; return false; }
        // Refreshes the version text on each call; a RuntimeException keeps the previous value.
        try { detectedVersion = ModList.get().getModContainerById("xaeroworldmap").map(c -> c.getModInfo().getVersion().toString()).orElse("unknown"); } catch (RuntimeException ignored) { }
        if (failed) return false;
        // Probing runs once; only retry() clears probeComplete to allow another attempt.
        if (!probeComplete) probe();
        return !failed && sessionClass != null && guiClass != null;
    }

    private void probe() {
        // Set before the try, so a failed probe is not repeated on every frame.
        probeComplete = true;
        try {
            sessionClass = Class.forName("xaero.map.WorldMapSession");
            guiClass = Class.forName("xaero.map.gui.GuiMap");
            currentSessionMethod = findMethod(sessionClass, "getCurrentSession");
            // Must be static because it is invoked with a null receiver in create().
            if (currentSessionMethod == null || !Modifier.isStatic(currentSessionMethod.getModifiers())) throw new NoSuchMethodException("WorldMapSession.getCurrentSession()");
            // isUsable is optional and skipped when absent; getMapProcessor is required.
            usableMethod = findMethod(sessionClass, "isUsable"); processorMethod = findMethod(sessionClass, "getMapProcessor");
            if (processorMethod == null) throw new NoSuchMethodException("WorldMapSession.getMapProcessor()");
            hiddenUi = findField(guiClass, "hiddenUI", "hideUI", "hiddenUi");
            // The hidden-UI flag is optional; without a usable static field the HUD simply keeps its normal visibility.
            if (hiddenUi != null && !Modifier.isStatic(hiddenUi.getModifiers())) hiddenUi = null;
            // Each field tries several names in order; the first one found is used.
            cameraXField = findField(guiClass, "cameraX", "mapCameraX"); cameraZField = findField(guiClass, "cameraZ", "mapCameraZ");
            scaleField = findField(guiClass, "scale", "mapScale", "userScale");
            // Camera and scale are mandatory because snapshotProjection() reads all three.
            if (cameraXField == null || cameraZField == null || scaleField == null) throw new NoSuchFieldException("GuiMap camera/scale fields");
            status = "pneuma.tablet.map_wait";
            FoundationTabletModule.LOG.info("Xaero World Map {} detected; enabling reflective 1.20.1 tablet bridge.", detectedVersion);
        } catch (ReflectiveOperationException | LinkageError ex) { fail(ex); }
    }
    /**
     * Returns null while no session exists, the session reports unusable, or it has no processor;
     * the caller treats null as "wait".
     */
    private Screen create(Screen parent) throws ReflectiveOperationException {
        Minecraft mc = Minecraft.m_91087_(); Object current = currentSessionMethod.invoke(null);
        if (current == null) return null;
        if (usableMethod != null) { Object usable = usableMethod.invoke(current); if (usable instanceof Boolean b && !b) return null; }
        processor = processorMethod.invoke(current);
        if (processor == null) return null;
        session = current; ReflectiveOperationException last = null;
        Constructor<?>[] constructors = guiClass.getDeclaredConstructors();
        // Highest score first, e.g. (Screen, MapProcessor, Entity) scores 4+8+4 = 16 and is tried
        // before (Screen, boolean) at 4-1 = 3.
        Arrays.sort(constructors, Comparator.comparingInt((Constructor<?> ctor) -> constructorScore(ctor)).reversed());
        for (Constructor<?> ctor : constructors) {
            // A null argument array means the constructor cannot be filled and is skipped; a
            // result that is not a Screen also moves on to the next.
            try { ctor.setAccessible(true); Object[] args = constructorArgs(ctor.getParameterTypes(), parent, processor, mc.f_91074_); if (args == null) continue; Object result = ctor.newInstance(args); if (result instanceof Screen screen) return screen; }
            catch (ReflectiveOperationException ex) { last = ex; }
        }
        // Rethrows the last constructor failure; if every constructor was skipped, no exception
        // was recorded and a NoSuchMethodException is thrown.
        if (last != null) throw last;
        throw new NoSuchMethodException("No compatible xaero.map.gui.GuiMap constructor");
    }

    /**
     * Weights parameters so constructors taking the processor, a screen and an entity come first,
     * with each primitive costing one point.
     */
    private int constructorScore(Constructor<?> ctor) {
        int score = 0;
        for (Class<?> p : ctor.getParameterTypes()) {
            if (Screen.class.isAssignableFrom(p)) score += 4;
            else if (Entity.class.isAssignableFrom(p)) score += 4;
            else if (p.getName().contains("MapProcessor")) score += 8;
            else if (p.isPrimitive()) score -= 1;
        }
        return score;
    }

    /**
     * Builds arguments by type; returns null if no parameter accepts the processor or if a
     * primitive type other than boolean, int, long, float or double appears.
     */
    private Object[] constructorArgs(Class<?>[] types, Screen parent, Object mapProcessor, Entity player) {
        Object[] args = new Object[types.length];
        int screenIndex = 0;
        boolean processorBound = false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // Every Screen parameter receives the parent, which is null when opened through
            // openNative().
            if (Screen.class.isAssignableFrom(t)) { args[i] = parent; screenIndex++; }
            else if (t.isInstance(mapProcessor) || t.getName().equals("xaero.map.MapProcessor")) { args[i] = mapProcessor; processorBound = true; }
            else if (player != null && t.isInstance(player)) args[i] = player;
            else if (Entity.class.isAssignableFrom(t)) args[i] = player;
            else if (t == boolean.class) args[i] = false;
            else if (t == int.class) args[i] = 0;
            else if (t == long.class) args[i] = 0L;
            else if (t == float.class) args[i] = 0F;
            else if (t == double.class) args[i] = 0D;
            else if (t.isPrimitive()) return null;
            else args[i] = null;
        }
        // A constructor with no processor slot is rejected even if every other parameter was
        // filled.
        return processorBound ? args : null;
    }
    /**
     * Tries the public lookup first, which includes inherited public methods, then the class's own
     * declared methods; returns null when both fail.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... params) { try { Method m = type.getMethod(name, params); m.setAccessible(true); return m; } catch (ReflectiveOperationException ignored) { try { Method m = type.getDeclaredMethod(name, params); m.setAccessible(true); return m; } catch (ReflectiveOperationException e) { return null; } } }
    /**
     * Names are tried in order with the same public-then-declared fallback; null when none match.
     */
    private static Field findField(Class<?> type, String... names) { for (String name : names) { try { Field f = type.getField(name); f.setAccessible(true); return f; } catch (ReflectiveOperationException ignored) { try { Field f = type.getDeclaredField(name); f.setAccessible(true); return f; } catch (ReflectiveOperationException e) { } } } return null; }
    /**
     * The projection is withheld unless an image is currently captured.
     */
    public MapProjection projection() { return captured() ? projection : null; } public ResourceLocation dimension() { return viewedDimension; } public String mapKey() { return mapKey; }
    /**
     * Reads the camera and scale from the live screen right after rendering, so the projection
     * matches the captured image.
     */
    private void snapshotProjection() throws ReflectiveOperationException {
        double scale = ((Number) scaleField.get(root)).doubleValue();
        // A non-finite or non-positive scale clears the projection, which makes the caller mark
        // the frame as not captured.
        if (!Double.isFinite(scale) || scale <= 0) { projection = null; return; }
        viewedDimension = resolveDimension();
        // Falls back to the client level's dimension when the screen and processor yield none.
        if (viewedDimension == null && Minecraft.m_91087_().f_91073_ != null) viewedDimension = Minecraft.m_91087_().f_91073_.m_46472_().m_135782_();
        if (viewedDimension == null) { projection = null; return; }
        // The key joins "xaero", the world identity and the dimension with newlines.
        mapKey = "xaero\n" + worldIdentity() + "\n" + viewedDimension;
        // The centre is 302,168; each axis scale is the map scale times panel size over the
        // visible pixel span, so cropping changes the per-axis value.
        projection = new MapProjection(number(cameraXField.get(root)), number(cameraZField.get(root)), X + W / 2D, Y + H / 2D, scale * W / visiblePixelW, scale * H / visiblePixelH, X, Y, W, H);
    }
    /**
     * Checks known dimension fields on the screen first, then walks processor, map world, current
     * dimension and its id; any missing step returns null.
     */
    private ResourceLocation resolveDimension() {
        if (root != null) for (String name : new String[]{"lastViewedDimensionId", "lastNonNullViewedDimensionId", "viewedDimensionId"}) { Field f = findField(root.getClass(), name); if (f != null) try { Object value = f.get(root); if (value instanceof ResourceKey<?> key) return key.m_135782_(); if (value instanceof ResourceLocation id) return id; } catch (IllegalAccessException ignored) { } }
        if (processor == null) return null;
        try {
            Method getMapWorld = findMethod(processor.getClass(), "getMapWorld"); if (getMapWorld == null) return null;
            Object world = getMapWorld.invoke(processor); if (world == null) return null;
            Method getCurrentDimension = findMethod(world.getClass(), "getCurrentDimension"); Object dim = getCurrentDimension == null ? null : getCurrentDimension.invoke(world); if (dim == null) return null;
            Method getDimId = findMethod(dim.getClass(), "getDimId"); Object id = getDimId == null ? null : getDimId.invoke(dim);
            if (id instanceof ResourceKey<?> key) return key.m_135782_(); if (id instanceof ResourceLocation rl) return rl; return null;
        } catch (ReflectiveOperationException ignored) { return null; }
    }
    /**
     * Non-numeric values become NaN rather than throwing.
     */
    private static double number(Object value) { return value instanceof Number n ? n.doubleValue() : Double.NaN; }
    /**
     * Order matters: the target must exist before a new root is initialised inside a capture
     * scope, and crop values depend on the final sizes.
     */
    private boolean prepare(TerminalScreen screen) throws ReflectiveOperationException {
        if (failed || !available()) return false;
        Minecraft mc = Minecraft.m_91087_(); int pw = mc.m_91268_().m_85441_(), ph = mc.m_91268_().m_85442_();
        // A change in either window pixel size or scaled GUI size counts as a resize.
        int gw = mc.m_91268_().m_85445_(), gh = mc.m_91268_().m_85446_(); boolean resize = pw != pixelW || ph != pixelH || gw != guiW || gh != guiH;
        // The old target is destroyed before replacement, sizes are clamped to at least 1, and
        // captured is cleared because the old image is gone.
        if (target == null || resize) { if (target != null) target.m_83930_(); pixelW = pw; pixelH = ph; guiW = gw; guiH = gh; target = new TextureTarget(Math.max(1, pw), Math.max(1, ph), true, Minecraft.f_91002_); captured = false; }
        // A null root means the session is not ready yet; the next update tries again.
        if (root == null) { root = create(screen); if (root == null) { status = "pneuma.tablet.map_wait"; return false; } resize = true; }
        // After a resize or new root, the screen receives the current GUI size, with the pointer
        // parked off screen.
        if (resize) try (CaptureContext.Scope c = CaptureContext.enter(target, root, -1000, -1000)) { root.m_6575_(mc, guiW, guiH); }
        // Crops the window image to the panel's aspect; at 1920x1080, cover = max(396/1920,
        // 224/1080) ≈ 0.2074, giving about 1909.3 by 1080 visible pixels.
        double cover = Math.max(W / (double) pixelW, H / (double) pixelH); visiblePixelW = W / cover; visiblePixelH = H / cover;
        double left = (pixelW - visiblePixelW) * 0.5, top = (pixelH - visiblePixelH) * 0.5;
        // Continuing that example, left ≈ 5.36, so U runs from about 0.0028 to 0.9972 and V from 0
        // to 1.
        cropU0 = left / pixelW; cropV0 = top / pixelH; cropU1 = (left + visiblePixelW) / pixelW; cropV1 = (top + visiblePixelH) / pixelH; return true;
    }
    private void pointer(double[] p) {
        // Outside the panel and not dragging, the pointer is parked off screen; a drag keeps
        // mapping even past the panel edges.
        if (p == null || (!dragging && !inside(p[0], p[1]))) { nativeX = -1000; nativeY = -1000; return; }
        double tx = (p[0] - X) / W, ty = (p[1] - Y) / H;
        // For example x = 302 gives tx = 0.5, so nativeX is the crop's horizontal midpoint times
        // guiW.
        nativeX = (cropU0 + tx * (cropU1 - cropU0)) * guiW; nativeY = (cropV0 + ty * (cropV1 - cropV0)) * guiH;
    }
    public boolean inside(double x, double y) { return x >= X && x < X + W && y >= Y && y < Y + H; }
    /**
     * Prepares every call, but renders a new capture only when the frame throttle allows it.
     */
    public void update(TerminalScreen screen, double[] point, float partial) {
        if (failed) return; try {
            try (RenderStateScope ignored = new RenderStateScope()) { if (!prepare(screen)) return; }
            pointer(point);
            // At mapFps 30 the interval is about 33.3 ms; values below 5 are raised to 5, a 200 ms
            // interval. The throttle applies only once an image exists.
            long now = System.nanoTime(); if (captured && now - lastFrame < 1_000_000_000L / Math.max(5, TerminalPoseConfig.get().mapFps)) return; lastFrame = now;
            // The previous hidden-UI value is saved so the finally block restores it even when
            // rendering throws.
            boolean old = hiddenUi != null && hiddenUi.getBoolean(null);
            try (RenderStateScope render = new RenderStateScope(); CaptureContext.Scope context = CaptureContext.enter(target, root, nativeX, nativeY)) {
                if (hiddenUi != null) hiddenUi.setBoolean(null, true);
                // Clears the target to a near-black colour and sets a GUI projection sized to the
                // scaled GUI before the screen draws.
                target.m_83931_(0.02F, 0.025F, 0.03F, 1F); target.m_83954_(Minecraft.f_91002_); target.m_83947_(true); RenderStateScope.guiProjection(guiW, guiH);
                GuiGraphics graphics = new GuiGraphics(Minecraft.m_91087_(), buffers); root.m_88315_(graphics, (int) nativeX, (int) nativeY, partial); graphics.m_280262_();
                // Status follows whether a valid projection was read from this frame.
                snapshotProjection(); captured = projection != null; status = captured ? "pneuma.tablet.map_xaero" : "pneuma.tablet.map_wait";
            } finally { if (hiddenUi != null) hiddenUi.setBoolean(null, old); }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) { fail(ex); }
    }
    /**
     * The themed background is always filled, so the panel is not empty while waiting or after a
     * failure.
     */
    public void draw(GuiGraphics g) { g.m_280509_(X, Y, X + W, Y + H, TerminalTheme.current().mapBackground()); if (!captured() || target == null) return; g.m_280262_(); RenderSystem.disableDepthTest(); RenderSystem.disableBlend(); TextureQuad.guiFramebufferRegion(target.m_83975_(), g.m_280168_().m_85850_().m_252922_(), X, Y, W, H, (float) cropU0, (float) cropV0, (float) cropU1, (float) cropV1); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); }
    public void tick() { if (root == null || failed || target == null) return; invoke(() -> { root.m_86600_(); return true; }); }
    /**
     * Only button 0 is taken; it starts dragging so later drags and the release keep following the
     * pointer.
     */
    public boolean click(double x, double y, int button) { if (button != 0 || root == null || failed || !inside(x, y)) return false; dragging = true; pointer(new double[]{x, y}); invoke(() -> root.m_6375_(nativeX, nativeY, 0)); return true; }
    /**
     * Converts the panel delta to screen units, e.g. dx 10 with a crop width near 0.994 and guiW
     * 480 gives about 12.05.
     */
    public void drag(double x, double y, double dx, double dy) { if (!dragging || root == null || failed) return; pointer(new double[]{x, y}); double ndx = dx / W * (cropU1 - cropU0) * guiW, ndy = dy / H * (cropV1 - cropV0) * guiH; invoke(() -> root.m_7979_(nativeX, nativeY, 0, ndx, ndy)); }
    public void releaseMouse(double x, double y) { if (!dragging) return; pointer(new double[]{x, y}); if (root != null && !failed) invoke(() -> root.m_6348_(nativeX, nativeY, 0)); dragging = false; }
    /**
     * Resetting lastFrame lets the next update capture without waiting out the throttle.
     */
    public boolean scroll(double x, double y, double amount) { if (root == null || failed || !inside(x, y)) return false; pointer(new double[]{x, y}); invoke(() -> root.m_6050_(nativeX, nativeY, amount)); lastFrame = 0; return true; }
    /**
     * Runs an input or tick call inside a capture scope with the hidden-UI flag set, restoring it
     * afterwards; errors go to fail().
     */
    private void invoke(BooleanSupplier operation) { if (root == null || target == null) return; try { boolean old = hiddenUi != null && hiddenUi.getBoolean(null); try (CaptureContext.Scope context = CaptureContext.enter(target, root, nativeX, nativeY)) { if (hiddenUi != null) hiddenUi.setBoolean(null, true); operation.getAsBoolean(); } finally { if (hiddenUi != null) hiddenUi.setBoolean(null, old); } } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) { fail(ex); } }
    /**
     * Logs only the first failure; later calls still reset the capture and drag state.
     */
    private void fail(Throwable ex) { if (!failed) FoundationTabletModule.LOG.warn("Embedded Xaero World Map {} bridge failed; falling back to the built-in Area-12 map.", detectedVersion, ex); failed = true; captured = false; projection = null; dragging = false; status = "pneuma.tablet.map_failed"; }
    /**
     * Releases everything and clears probeComplete so the next availability check probes again.
     */
    public void retry() { release(); failed = false; probeComplete = false; status = "pneuma.tablet.map_wait"; }
    /**
     * Builds a separate screen with a null parent and switches to it; create() overwrites the
     * processor and session fields while root stays unchanged.
     */
    public void openNative() { if (!available()) return; try { Screen nativeMap = create(null); if (nativeMap != null) Minecraft.m_91087_().m_91152_(nativeMap); } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) { fail(ex); } }
    /** Releases only the tablet-owned offscreen surface and any active drag, keeping the embedded screen. */
    public void suspendCapture() {
        // Ending the drag through releaseMouse also sends the release to the embedded screen.
        if (dragging) releaseMouse(X, Y);
        if (target != null) { target.m_83930_(); target = null; }
        captured = false; projection = null; lastFrame = 0;
    }
    /**
     * Full teardown: the embedded screen, the session references, the target and all cached sizes.
     */
    public void release() {
        // The teardown call runs in a capture scope when a target exists; its errors are logged at
        // debug level and never mark the bridge failed.
        if (root != null) try { if (target != null) try (CaptureContext.Scope context = CaptureContext.enter(target, root, -1000, -1000)) { root.m_7861_(); } else root.m_7861_(); }
        catch (RuntimeException | LinkageError ex) { FoundationTabletModule.LOG.debug("Xaero viewer cleanup failed", ex); }
        root = null; session = null; processor = null; projection = null; mapKey = null; viewedDimension = null;
        captured = false; dragging = false; lastFrame = 0; status = "pneuma.tablet.map_wait";
        // Zeroed sizes make the next prepare() treat the window as resized; crop values return to
        // the full texture.
        if (target != null) { target.m_83930_(); target = null; } guiW = guiH = pixelH = pixelW = 0; cropU0 = cropV0 = 0; cropU1 = cropV1 = 1; visiblePixelW = visiblePixelH = 1;
    }
    /**
     * Prefers a "server:" prefix, then a "single:" prefix, and otherwise returns "client".
     */
    private static String worldIdentity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91089_() != null && mc.m_91089_().f_105363_ != null) return "server:" + mc.m_91089_().f_105363_;
        if (mc.m_91092_() != null && mc.m_91092_().m_129910_() != null) return "single:" + mc.m_91092_().m_129910_().m_5462_();
        return "client";
    }
}

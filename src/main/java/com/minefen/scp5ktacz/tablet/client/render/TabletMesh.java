/*
 * Loads the tablet and prop tablet GLB models once per variant, converts their axes, and keeps
 * them as textured triangle batches plus a four-corner screen rectangle. Drawing uploads each
 * batch into GPU vertex buffers baked with the given light value, caches a few such sets by least
 * recent use, and draws them directly before adding the screen quad through the buffer source.
 * Callers get instances from the static lookups, check valid, and may call applyOpenedTransform to
 * fit the full tablet onto the prop's screen. screenCorners derives a configurable sub-rectangle
 * of that screen.
 */
package com.minefen.scp5ktacz.tablet.client.render;

import com.minefen.scp5ktacz.client.model.gltf.PneumaGlbModel;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.TabletVariant;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class TabletMesh {
    /**
     * One mesh per variant, made on first lookup; a mesh whose load failed stays here with valid
     * false and is not reloaded until invalidate clears the map.
     */
    private static final Map<TabletVariant, TabletMesh> CACHE = new EnumMap<>(TabletVariant.class);
    private static final RenderType BODY_RENDER = RenderType.m_110458_(FoundationTabletModule.id("textures/tablet/tablet_body.png"));
    private static final RenderType CASSETTE_RENDER = RenderType.m_110458_(FoundationTabletModule.id("textures/tablet/tablet_cassette.png"));
    private static final RenderType PROP_RENDER = RenderType.m_110458_(FoundationTabletModule.id("textures/tablet/prop_body.png"));
    private static final RenderType SCREEN_RENDER = RenderType.m_110458_(
            FoundationTabletModule.id("textures/tablet/area12_screen.png")
    );

    /**
     * Positions and normals hold three floats per vertex, UVs two, and indices select vertices
     * from them.
     */
    private record Batch(float[] positions, float[] normals, float[] uvs, int[] indices, RenderType renderType) {}

    private final List<Batch> batches = new ArrayList<>();
    /** GPU vertex buffers, one set per light value, built lazily on first draw with that light.
     *  The cache keeps at most {@link #MAX_LIGHT_VBOS} sets and closes the least recently used. */
    private record VboSet(com.mojang.blaze3d.vertex.VertexBuffer[] buffers) {}

    private static final int MAX_LIGHT_VBOS = 8;
    /**
     * Access order (third constructor argument true) moves each looked-up light key to the end, so
     * the eldest entry is the least recently drawn light.
     */
    private final java.util.LinkedHashMap<Integer, VboSet> vbos =
            new java.util.LinkedHashMap<>(8, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, VboSet> eldest) {
                    // Runs after each put; when a ninth distinct light arrives, the set unused
                    // longest has its buffers closed and is removed.
                    if (size() <= MAX_LIGHT_VBOS) return false;
                    TabletMesh.closeSet(eldest.getValue());
                    return true;
                }
            };
    /**
     * Corners in the order (maxX,maxY), (minX,maxY), (minX,minY), (maxX,minY) at one depth; null
     * until the screen model loads.
     */
    private Vector3f[] screen;
    private TabletVariant variant;
    private boolean failed;

    private TabletMesh() {}

    /**
     * Drops every cached model and its GPU buffers.
     */
    public static void invalidate() {
        // Buffers are closed before clearing, since later lookups build fresh meshes and the old
        // buffers would otherwise stay allocated.
        for (TabletMesh mesh : CACHE.values()) mesh.close();
        CACHE.clear();
    }

    /**
     * An active terminal's variant wins; otherwise the local player's, falling back to the full
     * tablet when there is no player.
     */
    public static TabletMesh get() {
        var player = Minecraft.m_91087_().f_91074_;
        return get(TerminalController.busy() ? TerminalController.activeVariant()
                : player == null ? TabletVariant.TABLET : FoundationTabletAccess.variant(player));
    }

    public static TabletMesh get(TabletVariant variant) {
        return CACHE.computeIfAbsent(variant, key -> {
            TabletMesh mesh = new TabletMesh();
            mesh.load(key);
            return mesh;
        });
    }

    /**
     * A failed load can leave batches partly filled, and without a screen rectangle there is
     * nothing to place the screen quad on.
     */
    public boolean valid() { return !this.failed && this.screen != null && !this.batches.isEmpty(); }

    public void applyOpenedTransform(PoseStack pose) {
        float originY = -0.1328125F;
        if (this.variant == TabletVariant.PROP_TABLET) {
            pose.m_85841_(0.6F, 0.6F, 0.6F);
            pose.m_252880_(0F, originY, 0F);
            return;
        }

        TabletMesh prop = get(TabletVariant.PROP_TABLET);
        // When either model is unusable the tablet is only lowered and turned 180 degrees about Z,
        // without fitting it to the prop.
        if (!valid() || !prop.valid()) {
            pose.m_252880_(0F, originY, 0F);
            pose.m_252781_(Axis.f_252403_.m_252977_(180F));
            return;
        }

        float propScale = 0.6F;
        float tabletWidth = Math.abs(this.screen[0].x - this.screen[1].x);
        float propWidth = Math.abs(prop.screen[0].x - prop.screen[1].x);
        // Makes the tablet screen as wide as the prop screen at the prop's 0.6 scale: tablet width
        // 0.8 and prop width 0.4 give 0.6 * 0.4 / 0.8 = 0.3.
        float scale = propScale * propWidth / tabletWidth;
        Vector3f tabletCenter = new Vector3f(this.screen[0]).add(this.screen[2]).mul(0.5F);
        Vector3f propCenter = new Vector3f(prop.screen[0]).add(prop.screen[2]).mul(0.5F);

        // Applied to the mesh in reverse order: the tablet's screen centre moves to the origin,
        // turns 180 degrees about Z, is scaled, then lands on the prop's scaled and lowered screen
        // centre.
        pose.m_252880_(propCenter.x * propScale,
                (propCenter.y + originY) * propScale,
                propCenter.z * propScale);
        pose.m_85841_(scale, scale, scale);
        pose.m_252781_(Axis.f_252403_.m_252977_(180F));
        pose.m_252880_(-tabletCenter.x, -tabletCenter.y, -tabletCenter.z);
    }

    private void load(TabletVariant variant) {
        this.variant = variant;
        String label = variant == TabletVariant.PROP_TABLET ? "PropTablet" : "Tablet";
        String prefix = variant == TabletVariant.PROP_TABLET ? "prop_tablet" : "tablet";
        // Any exception from either file, including the invalid-screen check, marks the mesh
        // failed and releases buffers instead of reaching the renderer.
        try {
            var bodyId = FoundationTabletModule.id("models/item/tablet/" + prefix + "_body.glb");
            var screenId = FoundationTabletModule.id("models/item/tablet/" + prefix + "_screen.glb");
            loadBody(PneumaGlbModel.load(bodyId), variant);
            loadScreen(PneumaGlbModel.load(screenId), variant);
        } catch (Exception exception) {
            this.failed = true;
            close();
            FoundationTabletModule.LOG.error("Could not load 5K {} tablet GLB", label, exception);
        }
    }

    private void loadBody(PneumaGlbModel model, TabletVariant variant) {
        for (PneumaGlbModel.Primitive primitive : model.primitives()) {
            PneumaGlbModel.MaterialData material = model.material(primitive.material());
            float[] positions = transformPositions(primitive.positions(), variant);
            float[] normals = transformNormals(primitive.normals(), variant);
            // Cloned so the loaded model's arrays are left unchanged by the flip.
            float[] gltfUvs = primitive.uvs().clone();
            // Flip the V coordinate of every UV pair.
            for (int i = 1; i < gltfUvs.length; i += 2) gltfUvs[i] = 1F - gltfUvs[i];
            batches.add(new Batch(
                    positions,
                    normals,
                    gltfUvs,
                    primitive.indices().clone(),
                    renderType(material.name(), variant)
            ));
        }
    }

    private void loadScreen(PneumaGlbModel model, TabletVariant variant) {
        // Bounding box of all screen primitives in converted space; front is the largest Z
        // reached.
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        float front = Float.NEGATIVE_INFINITY;
        for (PneumaGlbModel.Primitive primitive : model.primitives()) {
            float[] p = transformPositions(primitive.positions(), variant);
            for (int i = 0; i < p.length; i += 3) {
                minX = Math.min(minX, p[i]); maxX = Math.max(maxX, p[i]);
                minY = Math.min(minY, p[i + 1]); maxY = Math.max(maxY, p[i + 1]);
                front = Math.max(front, p[i + 2]);
            }
        }
        // An empty model leaves minX infinite and a flat box has no width or height; both throw so
        // load marks the mesh failed.
        if (!Float.isFinite(minX) || maxX <= minX || maxY <= minY || !Float.isFinite(front)) {
            throw new IllegalStateException("Invalid tablet screen GLB");
        }
        // emit adds the 0.001 back, so the drawn quad lies on the front plane.
        float z = front - 0.001F;
        this.screen = new Vector3f[] {
                new Vector3f(maxX, maxY, z),
                new Vector3f(minX, maxY, z),
                new Vector3f(minX, minY, z),
                new Vector3f(maxX, minY, z)
        };
    }

    private static float[] transformPositions(float[] source, TabletVariant variant) {
        float[] out = new float[source.length];
        for (int i = 0; i < source.length; i += 3) {
            float x = source[i], y = source[i + 1], z = source[i + 2];
            // Maps GLB axes (x, y, z) to (x, z, -y); (1, 2, 3) becomes (1, 3, -2).
            float mappedX = x, mappedY = z, mappedZ = -y;
            // The prop gets an extra quarter turn in the XY plane, so (1, 2, 3) ends as (3, -1,
            // -2).
            if (variant == TabletVariant.PROP_TABLET) {
                float oldX = mappedX;
                mappedX = mappedY;
                mappedY = -oldX;
            }
            out[i] = mappedX;
            out[i + 1] = mappedY;
            out[i + 2] = mappedZ;
        }
        return out;
    }

    private static float[] transformNormals(float[] source, TabletVariant variant) {
        // The mapping only swaps and negates components, so it suits normals too; they are then
        // rescaled to unit length.
        float[] out = transformPositions(source, variant);
        for (int i = 0; i < out.length; i += 3) {
            float x = out[i], y = out[i + 1], z = out[i + 2];
            // The 1e-12 floor keeps a zero normal at zero instead of dividing by zero into NaN.
            float length = (float) Math.sqrt(Math.max(1e-12F, x * x + y * y + z * z));
            out[i] = x / length;
            out[i + 1] = y / length;
            out[i + 2] = z / length;
        }
        return out;
    }

    private static RenderType renderType(String materialName, TabletVariant variant) {
        // The prop uses one texture for every material; the full tablet uses the cassette texture
        // only for that exact material name.
        if (variant == TabletVariant.PROP_TABLET) return PROP_RENDER;
        return "MI_Tablet_Microcassette".equals(materialName) ? CASSETTE_RENDER : BODY_RENDER;
    }

    public void emit(PoseStack pose, MultiBufferSource buffers, int light) {
        if (failed || batches.isEmpty()) return;
        // Flush whatever the caller batched before drawing the vertex buffers directly.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.m_109911_();
        // Light is baked into the vertices, so each light value needs its own set, built on first
        // draw at that light.
        VboSet set = vbos.get(light);
        if (set == null) {
            set = buildVbos(light);
            vbos.put(light, set);
        }
        drawVbos(set, pose);

        if (screen != null) {
            VertexConsumer out = buffers.m_6299_(SCREEN_RENDER);
            // The Tablet screen texture is mapped rotated 180deg relative to the prop.
            // The quad is nudged slightly in front of the screen surface.
            float[][] uv = variant == TabletVariant.TABLET ? new float[][]{{1,1},{0,1},{0,0},{1,0}} : new float[][]{{0,0},{1,0},{1,1},{0,1}};
            for (int i = 0; i < 4; i++) {
                Vector3f p = screen[i];
                // The screen quad uses a fixed light value and a normal toward negative Z,
                // whatever light was passed in.
                out.m_252986_(pose.m_85850_().m_252922_(), p.x, p.y, p.z + 0.001F)
                        .m_6122_(255, 255, 255, 255).m_7421_(uv[i][0], uv[i][1])
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_252939_(pose.m_85850_().m_252943_(), 0F, 0F, -1F).m_5752_();
            }
        }
    }

    private VboSet buildVbos(int light) {
        com.mojang.blaze3d.vertex.VertexBuffer[] result =
                new com.mojang.blaze3d.vertex.VertexBuffer[batches.size()];
        for (int batchIndex = 0; batchIndex < batches.size(); batchIndex++) {
            Batch batch = batches.get(batchIndex);
            var buffer = new com.mojang.blaze3d.vertex.BufferBuilder(
                    Math.max(4096, batch.indices.length * 40));
            buffer.m_166779_(
                    com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLES,
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_
            );
            for (int index : batch.indices) {
                int p = index * 3, uv = index * 2;
                // The chained calls follow the vertex format set above: position, colour, UV,
                // overlay, light, normal.
                buffer.m_5483_(batch.positions[p], batch.positions[p + 1], batch.positions[p + 2])
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(batch.uvs[uv], batch.uvs[uv + 1])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_5601_(batch.normals[p], batch.normals[p + 1], batch.normals[p + 2])
                        .m_5752_();
            }
            var vbo = new com.mojang.blaze3d.vertex.VertexBuffer(
                    com.mojang.blaze3d.vertex.VertexBuffer.Usage.STATIC);
            // Binds, uploads the finished buffer, then unbinds so later drawing does not use this
            // buffer by accident.
            vbo.m_85921_();
            vbo.m_231221_(buffer.m_231175_());
            com.mojang.blaze3d.vertex.VertexBuffer.m_85931_();
            result[batchIndex] = vbo;
        }
        return new VboSet(result);
    }

    private void drawVbos(VboSet set, PoseStack pose) {
        // The pose's current matrix is used, so the result follows whatever transforms the caller
        // pushed.
        Matrix4f modelView = pose.m_85850_().m_252922_();
        Matrix4f projection =
                com.mojang.blaze3d.systems.RenderSystem.getProjectionMatrix();
        for (int i = 0; i < set.buffers.length; i++) {
            var vbo = set.buffers[i];
            // Missing or invalidated buffers are skipped.
            if (vbo == null || vbo.m_231230_()) continue;
            RenderType type = batches.get(i).renderType;
            // The render type sets up texture and shader state; clearing it in finally restores
            // state even if drawing throws.
            type.m_110185_();
            try {
                vbo.m_85921_();
                var shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
                if (shader != null) vbo.m_253207_(modelView, projection, shader);
            } finally {
                com.mojang.blaze3d.vertex.VertexBuffer.m_85931_();
                type.m_110188_();
            }
        }
    }

    private void close() {
        for (VboSet set : vbos.values()) closeSet(set);
        vbos.clear();
    }

    private static void closeSet(VboSet set) {
        if (set == null) return;
        for (var vbo : set.buffers) {
            if (vbo == null) continue;
            // A failure closing one buffer is ignored so the rest of the set still closes.
            try { vbo.close(); } catch (Throwable ignored) {}
        }
    }

    public Vector3f[] screenCorners() {
        if (screen == null) return null;
        TerminalPoseConfig config = TerminalPoseConfig.get();
        float left = screen[0].x, right = screen[1].x, maxY = screen[0].y, minY = screen[3].y;
        // Interpolates from screen[0].x toward screen[1].x by the configured fractions; screenU0
        // 0.25 puts u0 a quarter of the way along, and V works the same from maxY to minY.
        float u0 = left + (right - left) * (float) config.screenU0;
        float u1 = left + (right - left) * (float) config.screenU1;
        float v0 = maxY + (minY - maxY) * (float) config.screenV0;
        float v1 = maxY + (minY - maxY) * (float) config.screenV1;
        // The offset is in sixteenths, moving the corners toward negative Z; an offset of 1 moves
        // them 0.0625.
        float z = screen[0].z - (float) config.screenOffset / 16.0F;
        Vector3f[] corners = new Vector3f[] {
                new Vector3f(u0, v0, z),
                new Vector3f(u1, v0, z),
                new Vector3f(u1, v1, z),
                new Vector3f(u0, v1, z)
        };
        // The full tablet's corners shift by two places, matching the 180 degree turn of its
        // screen UVs in emit.
        return variant == TabletVariant.TABLET
                ? new Vector3f[] {corners[2], corners[3], corners[0], corners[1]}
                : corners;
    }
}

/*
 * Loads a per-kind scene.json that describes a node tree, a mesh list and rotation keyframe
 * tracks, and draws the tree recursively with the pose. Scenes are cached per kind and meshes per
 * resource location, so kinds that name the same model share one SupplyGpuMesh; clear closes all
 * meshes and empties both caches. draw applies the scene-level origin, rotation and scale, works
 * out how many supply slots are visible from remaining over capacity, then walks each root.
 * drawNode skips consumable subtrees once the supply is empty and hides slot meshes beyond the
 * visible count.
 */
package com.minefen.scp5ktacz.client.supply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.supply.PneumaSupplies;
import com.minefen.scp5ktacz.supply.SupplyKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

final class SupplyScene {

    private static final Map<SupplyKind, SupplyScene> SCENES =
            new EnumMap<>(SupplyKind.class);
    private static final Map<ResourceLocation, SupplyGpuMesh> MESHES =
            new HashMap<>();

    private final JsonObject scene;
    private final SupplyGpuMesh[] models;

    /**
     * Holds keyframe times with one rotation per time, the two arrays indexed together.
     */
    private record Track(float[] times, Quaternionf[] rotations) {

        /**
         * Scales progress from 0 to 1 onto the last key time, finds the segment that contains t
         * and slerps between its two ends; with times 0, 1, 2 and progress 0.25, t is 0.5, k stays
         * 0 and the result lies halfway from rotation 0 to rotation 1.
         */
        Quaternionf sample(float progress) {
            float t = progress * this.times[this.times.length - 1];
            int k = 0;
            while (k < this.times.length - 2 && this.times[k + 1] < t) k++;
            if (this.times.length == 1) return new Quaternionf(this.rotations[0]);
            // f is clamped to 0..1 and the span has a floor of 1e-5, so repeated key times do not
            // divide by zero and a t past the end holds the last rotation.
            float f = Math.max(0.0f, Math.min(1.0f, (t - this.times[k])
                    / Math.max(0.00001f, this.times[k + 1] - this.times[k])));
            return new Quaternionf(this.rotations[k]).slerp(this.rotations[k + 1], f);
        }
    }

    private final Map<Integer, Track> tracks = new HashMap<>();

    private SupplyScene(SupplyKind kind) throws Exception {
        ResourceLocation id = PneumaSupplies.id(
                "models/block/scp5k_supplies/" + kind.id + "/scene.json");
        // The try block closes the reader on any exit, including a parse failure.
        try (InputStreamReader in = new InputStreamReader(
                Minecraft.m_91087_().m_91098_().m_215593_(id).m_215507_(),
                StandardCharsets.UTF_8)) {
            this.scene = JsonParser.parseReader(in).getAsJsonObject();
        }

        JsonArray resources = this.scene.getAsJsonArray("models");
        this.models = new SupplyGpuMesh[resources.size()];
        for (int i = 0; i < this.models.length; i++) {
            ResourceLocation resource =
                    new ResourceLocation(resources.get(i).getAsString());
            SupplyGpuMesh mesh = MESHES.get(resource);
            if (mesh == null) {
                mesh = new SupplyGpuMesh(resource);
                MESHES.put(resource, mesh);
            }
            this.models[i] = mesh;
        }

        for (JsonElement element : this.scene.getAsJsonArray("animations")) {
            JsonObject animation = element.getAsJsonObject();
            // Only rotation tracks are kept, and a later track for the same node replaces the
            // earlier one.
            if (!animation.get("path").getAsString().equals("rotation")) continue;
            float[] times = array(animation.getAsJsonArray("times"));
            JsonArray values = animation.getAsJsonArray("values");
            Quaternionf[] rotations = new Quaternionf[values.size()];
            for (int i = 0; i < rotations.length; i++)
                rotations[i] = quaternion(values.get(i).getAsJsonArray());
            this.tracks.put(animation.get("node").getAsInt(),
                    new Track(times, rotations));
        }
    }

    static SupplyScene get(SupplyKind kind) {
        // Uses containsKey rather than a null check because a failed load is stored as null and
        // must not be retried on every frame until clear.
        if (SCENES.containsKey(kind)) return SCENES.get(kind);
        SupplyScene result = null;
        try {
            result = new SupplyScene(kind);
        } catch (Exception e) {
            MinefenScp5kTacz.LOGGER.error("Cannot load supply glTF {}", kind.id, e);
        }
        SCENES.put(kind, result);
        return result;
    }

    static void clear() {
        MESHES.values().forEach(SupplyGpuMesh::close);
        MESHES.clear();
        SCENES.clear();
    }

    void draw(PoseStack pose, int light, float progress, int remaining, int capacity) {
        pose.m_85836_();
        float[] origin = array(this.scene.getAsJsonArray("origin"));
        pose.m_252880_(origin[0], origin[1], origin[2]);
        if (this.scene.has("rotation"))
            pose.m_252781_(quaternion(this.scene.getAsJsonArray("rotation")));
        JsonElement scale = this.scene.get("scale");
        if (scale.isJsonArray()) {
            float[] s = array(scale.getAsJsonArray());
            pose.m_85841_(s[0], s[1], s[2]);
        } else {
            float s = scale.getAsFloat();
            pose.m_85841_(s, s, s);
        }

        int slots = this.scene.has("supplySlots")
                ? this.scene.get("supplySlots").getAsInt() : 0;
        // Rounds up so that any remaining supply shows at least one slot: 6 slots with 3 of 10
        // remaining gives ceil(1.8) = 2, and a capacity of 0 counts as 1.
        int visible = (int) Math.ceil((double) (slots * remaining)
                / Math.max(1, capacity));
        for (JsonElement root : this.scene.getAsJsonArray("roots"))
            drawNode(root.getAsInt(), pose, light,
                    progress, remaining == 0, visible, false);
        pose.m_85849_();
    }

    private void drawNode(int index, PoseStack pose, int light, float progress,
            boolean empty, int visibleSlots, boolean consumedParent) {
        JsonObject node = this.scene.getAsJsonArray("nodes")
                .get(index).getAsJsonObject();
        // Consumable status passes down to children, so a consumable node hides its whole subtree
        // once the supply is empty.
        boolean consumed = consumedParent || (node.has("consumable")
                && node.get("consumable").getAsBoolean());
        if (empty && consumed) return;
        // Nodes without supplySlot always show their mesh, while slot n shows only when n is below
        // visibleSlots; children are still visited when the mesh is hidden.
        boolean showMesh = !node.has("supplySlot")
                || node.get("supplySlot").getAsInt() < visibleSlots;

        pose.m_85836_();
        if (node.has("translation")) {
            float[] v = array(node.getAsJsonArray("translation"));
            pose.m_252880_(v[0], v[1], v[2]);
        }
        // An animated track overrides the node's static rotation.
        if (this.tracks.containsKey(index))
            pose.m_252781_(this.tracks.get(index).sample(progress));
        else if (node.has("rotation"))
            pose.m_252781_(quaternion(node.getAsJsonArray("rotation")));
        if (node.has("scale")) {
            float[] v = array(node.getAsJsonArray("scale"));
            pose.m_85841_(v[0], v[1], v[2]);
        }
        if (showMesh && node.has("mesh"))
            this.models[node.get("mesh").getAsInt()].draw(pose, light);
        if (node.has("children"))
            for (JsonElement child : node.getAsJsonArray("children"))
                drawNode(child.getAsInt(), pose, light,
                        progress, empty, visibleSlots, consumed);
        pose.m_85849_();
    }

    private static float[] array(JsonArray jsonArray) {
        float[] v = new float[jsonArray.size()];
        for (int i = 0; i < v.length; i++) v[i] = jsonArray.get(i).getAsFloat();
        return v;
    }

    /**
     * Reads values in x, y, z, w order and normalizes them, so slightly off-unit rotations from
     * the file do not scale the pose.
     */
    private static Quaternionf quaternion(JsonArray jsonArray) {
        return new Quaternionf(
                jsonArray.get(0).getAsFloat(), jsonArray.get(1).getAsFloat(),
                jsonArray.get(2).getAsFloat(), jsonArray.get(3).getAsFloat())
                .normalize();
    }
}

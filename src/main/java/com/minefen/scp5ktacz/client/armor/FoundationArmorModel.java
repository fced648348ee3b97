/*
 * Builds armor models from a JSON resource of textured quads and draws them bone by bone. forType
 * parses the resource once into a static map with one model for each of helmet, chestplate,
 * leggings and boots, each built from its own object under "parts"; clear empties that map so the
 * next forType call parses again. Each model maps bones of an otherwise empty humanoid root to
 * unmodifiable quad lists, and m_7695_ walks those lists, preparing the pose for each visible bone
 * before draw writes four vertices per quad.
 */
package com.minefen.scp5ktacz.client.armor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;

public final class FoundationArmorModel extends HumanoidModel<LivingEntity> {
    private static final ResourceLocation GEOMETRY =
            new ResourceLocation("tacz_project_pneuma", "models/armor/scp5k_uniform.json");
    /**
     * Empty means not yet loaded or cleared; forType fills all four entries together or, on
     * failure, none.
     */
    private static final EnumMap<ArmorItem.Type, FoundationArmorModel> MODELS = new EnumMap<>(ArmorItem.Type.class);

    /**
     * A LinkedHashMap keeps the JSON key order, which is the order m_7695_ draws bones in.
     */
    private final Map<ModelPart, List<Quad>> geometry = new LinkedHashMap<>();

    private FoundationArmorModel(JsonObject parts) {
        // Every part of the root from emptyRoot has an empty cube list, so the inherited parts
        // draw nothing themselves; all visible geometry comes from the quads.
        super(emptyRoot());
        Map<String, ModelPart> bones = Map.of(
                "head", f_102808_,
                "body", f_102810_,
                "right_arm", f_102811_,
                "left_arm", f_102812_,
                "right_leg", f_102813_,
                "left_leg", f_102814_);
        // Each key under the armor piece names a bone; its array lists quads, each an object with
        // "p" (four 3-float positions), "uv" (four 2-float texture coordinates) and "n" (one
        // 3-float normal used for all four corners).
        for (Map.Entry<String, JsonElement> entry : parts.entrySet()) {
            List<Quad> faces = new ArrayList<>();
            for (JsonElement value : entry.getValue().getAsJsonArray()) {
                JsonObject q = value.getAsJsonObject();
                float[][] p = vectors(q.getAsJsonArray("p"), 3);
                float[][] uv = vectors(q.getAsJsonArray("uv"), 2);
                float[] n = vector(q.getAsJsonArray("n"), 3);
                faces.add(new Quad(p, uv, n));
            }
            geometry.put(bones.get(entry.getKey()), List.copyOf(faces));
        }
    }

    /**
     * Parsing happens only while the cache is empty, so the first call after startup or clear
     * reads the resource and later calls are map lookups. Any failure while reading, parsing or
     * checking vectors empties the cache and throws IllegalStateException with the cause, so a
     * partial set is never kept and the next call tries again.
     */
    public static FoundationArmorModel forType(ArmorItem.Type type) {
        if (MODELS.isEmpty()) {
            try (Reader reader = Minecraft.m_91087_().m_91098_().m_215597_(GEOMETRY)) {
                // Expects a top-level object holding a "parts" object with "helmet", "chestplate",
                // "leggings" and "boots" objects; a missing one ends in the catch below.
                JsonObject parts = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("parts");
                MODELS.put(ArmorItem.Type.HELMET, new FoundationArmorModel(parts.getAsJsonObject("helmet")));
                MODELS.put(ArmorItem.Type.CHESTPLATE, new FoundationArmorModel(parts.getAsJsonObject("chestplate")));
                MODELS.put(ArmorItem.Type.LEGGINGS, new FoundationArmorModel(parts.getAsJsonObject("leggings")));
                MODELS.put(ArmorItem.Type.BOOTS, new FoundationArmorModel(parts.getAsJsonObject("boots")));
            } catch (Exception e) {
                MODELS.clear();
                throw new IllegalStateException("Cannot load SCP5K armor geometry " + GEOMETRY, e);
            }
        }
        return MODELS.get(type);
    }

    public static void clear() {
        MODELS.clear();
    }

    /**
     * Creates all seven named children the superclass constructor looks up, including "hat", each
     * with no cubes, in a 64 by 64 layer.
     */
    private static ModelPart emptyRoot() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5, 2, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5, 2, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12, 0));
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    /**
     * Bones are visited in the geometry map's order. The f_102610_ branch treats the head bone
     * apart from all other bones, with factor 0.75 and offset 1 for the head against 0.5 and 1.5
     * for the rest, and these are applied before m_104299_.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                           float red, float green, float blue, float alpha) {
        for (Map.Entry<ModelPart, List<Quad>> entry : geometry.entrySet()) {
            ModelPart bone = entry.getKey();
            // Skipping happens before m_85836_, so each m_85836_ stays paired with the m_85849_ at
            // the end of the iteration.
            if (!bone.f_104207_) continue;
            pose.m_85836_();
            if (f_102610_) {
                if (bone == f_102808_) {
                    pose.m_85841_(0.75F, 0.75F, 0.75F);
                    pose.m_252880_(0, 1, 0);
                } else {
                    pose.m_85841_(0.5F, 0.5F, 0.5F);
                    pose.m_252880_(0, 1.5F, 0);
                }
            }
            bone.m_104299_(pose);
            draw(entry.getValue(), pose, buffer, light, overlay, red, green, blue, alpha);
            pose.m_85849_();
        }
    }

    /**
     * Writes each quad as four vertices in stored corner order, each with the same color, overlay
     * and light and the quad's single normal. The pose is read once from m_85850_, since nothing
     * inside the loop changes it.
     */
    private static void draw(List<Quad> faces, PoseStack pose, VertexConsumer buffer, int light, int overlay,
                             float red, float green, float blue, float alpha) {
        PoseStack.Pose transform = pose.m_85850_();
        for (Quad q : faces) {
            for (int i = 0; i < 4; i++) {
                float[] p = q.position[i];
                float[] uv = q.uv[i];
                float[] n = q.normal;
                buffer.m_252986_(transform.m_252922_(), p[0], p[1], p[2])
                        .m_85950_(red, green, blue, alpha)
                        .m_7421_(uv[0], uv[1])
                        .m_86008_(overlay)
                        .m_85969_(light)
                        .m_252939_(transform.m_252943_(), n[0], n[1], n[2])
                        .m_5752_();
            }
        }
    }

    /**
     * Takes exactly size numbers and rejects NaN or infinite values, so a bad file fails at load
     * rather than when drawing; for example "n": [0, 1] with size 3 throws.
     */
    private static float[] vector(JsonArray array, int size) {
        if (array.size() != size) throw new IllegalArgumentException("Invalid armor vector");
        float[] result = new float[size];
        for (int i = 0; i < size; i++) {
            result[i] = array.get(i).getAsFloat();
            if (!Float.isFinite(result[i])) throw new IllegalArgumentException("Invalid armor coordinate");
        }
        return result;
    }

    /**
     * Requires exactly four corners, each checked by vector, so a three-corner face in the JSON is
     * rejected.
     */
    private static float[][] vectors(JsonArray array, int size) {
        if (array.size() != 4) throw new IllegalArgumentException("Invalid armor quad");
        float[][] result = new float[4][];
        for (int i = 0; i < 4; i++) result[i] = vector(array.get(i).getAsJsonArray(), size);
        return result;
    }

    private record Quad(float[][] position, float[][] uv, float[] normal) {
    }
}

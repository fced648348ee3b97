// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.bedrock.BedrockModel: bones of a bedrock geo model
// ("minecraft:geometry" JSON) as BedrockParts, looked up by name and drawn through a RenderType.
package com.tacz.guns.client.model.bedrock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

public class BedrockModel {
    protected final Map<String, JsonObject> bones = new HashMap<>();
    protected final Map<String, BedrockPart> modelMap = new HashMap<>();
    protected final List<BedrockPart> shouldRender = new ArrayList<>();

    public BedrockModel(JsonObject geo) {
        JsonArray geometry = geo.getAsJsonArray("minecraft:geometry");
        for (JsonElement element : geometry.get(0).getAsJsonObject().getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            String name = bone.get("name").getAsString();
            bones.put(name, bone);
            modelMap.put(name, new BedrockPart(name));
        }
        for (Map.Entry<String, JsonObject> entry : bones.entrySet()) {
            JsonObject bone = entry.getValue();
            BedrockPart part = modelMap.get(entry.getKey());
            float[] pivot = floats(bone, "pivot");
            JsonObject parentBone = bone.has("parent") ? bones.get(bone.get("parent").getAsString()) : null;
            float[] parentPivot = parentBone == null ? new float[]{0, 24, 0} : floats(parentBone, "pivot");
            // Bedrock Y grows up and the model origin is 24 px up; children are placed relative to their parent's pivot.
            part.x = pivot[0] - parentPivot[0];
            part.y = parentPivot[1] - pivot[1];
            part.z = pivot[2] - parentPivot[2];
            float[] rotation = floats(bone, "rotation");
            part.xRot = (float) Math.toRadians(-rotation[0]);
            part.yRot = (float) Math.toRadians(-rotation[1]);
            part.zRot = (float) Math.toRadians(rotation[2]);
            if (bone.has("cubes")) {
                for (JsonElement c : bone.getAsJsonArray("cubes")) {
                    float[] origin = floats(c.getAsJsonObject(), "origin");
                    float[] size = floats(c.getAsJsonObject(), "size");
                    // Only origin and size are read from each cube in this stub, so any "uv" entry
                    // in the geometry is ignored and every face gets the full texture; TACZ builds
                    // its cubes with the texture coordinates given in the model file.
                    part.cubes.add(new BedrockCube(origin[0] - pivot[0], pivot[1] - size[1] - origin[1], origin[2] - pivot[2], size[0], size[1], size[2]));
                }
            }
            if (parentBone != null) modelMap.get(parentBone.get("name").getAsString()).addChild(part);
            else shouldRender.add(part);
        }
    }

    private static float[] floats(JsonObject object, String key) {
        float[] values = new float[3];
        if (object.has(key)) {
            JsonArray array = object.getAsJsonArray(key);
            for (int i = 0; i < 3; i++) values[i] = array.get(i).getAsFloat();
        }
        return values;
    }

    @Nullable
    public JsonObject getBone(String name) {
        return bones.get(name);
    }

    @Nullable
    public BedrockPart getNode(String name) {
        return modelMap.get(name);
    }

    // The bones from a top-level bone down to the named one, or null if the model has no such bone.
    @Nullable
    public List<BedrockPart> getPath(String name) {
        BedrockPart part = modelMap.get(name);
        if (part == null) return null;
        List<BedrockPart> path = new ArrayList<>();
        for (; part != null; part = part.getParent()) path.add(0, part);
        return path;
    }

    public void render(PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType, int light, int overlay) {
        var consumer = Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(renderType);
        for (BedrockPart part : shouldRender) part.render(poseStack, transformType, consumer, light, overlay);
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.PostChain (SRG names): a post effect read from assets/<ns>/shaders/post/<name>.json: real GL targets, its passes and their uniforms.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;

public class PostChain implements AutoCloseable {
    private static final String MAIN = "minecraft:main";
    private final RenderTarget screenTarget;
    private final ResourceManager resourceManager;
    private final List<PostPass> passes = new ArrayList<>();
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();
    private final List<RenderTarget> fullSizedTargets = new ArrayList<>();
    private Matrix4f shaderOrthoMatrix;
    private int screenWidth;
    private int screenHeight;
    private float time;
    private float lastStamp;

    public PostChain(TextureManager textureManager, ResourceManager manager, RenderTarget screenTarget,
            ResourceLocation location) throws IOException, JsonSyntaxException {
        this.resourceManager = manager;
        this.screenTarget = screenTarget;
        this.screenWidth = screenTarget.f_83917_;
        this.screenHeight = screenTarget.f_83918_;
        updateOrthoMatrix();
        try (Reader reader = manager.m_215597_(location)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("targets")) {
                for (JsonElement target : json.getAsJsonArray("targets")) parseTarget(target);
            }
            if (json.has("passes")) {
                for (JsonElement pass : json.getAsJsonArray("passes")) parsePass(pass.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            close();
            throw new JsonSyntaxException("Invalid post chain " + location, e);
        }
    }

    private void parseTarget(JsonElement node) {
        if (node.isJsonPrimitive()) {
            makeTarget(node.getAsString(), screenWidth, screenHeight);
            return;
        }
        JsonObject object = node.getAsJsonObject();
        String targetName = object.get("name").getAsString();
        int width = object.has("width") ? object.get("width").getAsInt() : screenWidth;
        int height = object.has("height") ? object.get("height").getAsInt() : screenHeight;
        if (customRenderTargets.containsKey(targetName)) throw new JsonSyntaxException(targetName + " is already defined");
        makeTarget(targetName, width, height);
    }

    private void parsePass(JsonObject node) throws IOException {
        RenderTarget in = target(node.get("intarget").getAsString());
        RenderTarget out = target(node.get("outtarget").getAsString());
        PostPass pass = new PostPass(resourceManager, node.get("name").getAsString(), in, out);
        pass.ortho(shaderOrthoMatrix);
        passes.add(pass);
        if (node.has("auxtargets")) {
            for (JsonElement element : node.getAsJsonArray("auxtargets")) {
                JsonObject aux = element.getAsJsonObject();
                // Only render target names are looked up, so any other id throws, while Minecraft
                // falls back to a PNG under textures/effect sized by the entry's width and height,
                // and reads ids ending in :depth as that target's depth buffer.
                RenderTarget auxTarget = target(aux.get("id").getAsString());
                pass.aux(aux.get("name").getAsString(), auxTarget.f_83915_, auxTarget.f_83916_);
            }
        }
        if (node.has("uniforms")) {
            for (JsonElement element : node.getAsJsonArray("uniforms")) {
                JsonObject value = element.getAsJsonObject();
                Uniform uniform = pass.m_110074_().m_108952_(value.get("name").getAsString());
                if (uniform == null) throw new JsonSyntaxException("Uniform '" + value.get("name").getAsString() + "' does not exist");
                JsonArray values = value.getAsJsonArray("values");
                float[] floats = new float[values.size()];
                for (int i = 0; i < floats.length; i++) floats[i] = values.get(i).getAsFloat();
                uniform.m_5941_(floats);
            }
        }
    }

    private RenderTarget target(String targetName) {
        if (targetName.equals(MAIN)) return screenTarget;
        RenderTarget target = customRenderTargets.get(targetName);
        if (target == null) throw new JsonSyntaxException("Render target '" + targetName + "' does not exist");
        return target;
    }

    private void makeTarget(String targetName, int width, int height) {
        RenderTarget target = new TextureTarget(width, height, true, Minecraft.f_91002_);
        target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        customRenderTargets.put(targetName, target);
        if (width == screenWidth && height == screenHeight) fullSizedTargets.add(target);
    }

    private void updateOrthoMatrix() {
        shaderOrthoMatrix = new Matrix4f().setOrtho(0.0F, screenTarget.f_83915_, 0.0F, screenTarget.f_83916_, 0.1F, 1000.0F);
    }

    public void m_110025_(int width, int height) {
        screenWidth = screenTarget.f_83915_;
        screenHeight = screenTarget.f_83916_;
        updateOrthoMatrix();
        for (PostPass pass : passes) pass.ortho(shaderOrthoMatrix);
        for (RenderTarget target : fullSizedTargets) target.m_83941_(width, height, Minecraft.f_91002_);
    }

    public void m_110023_(float partialTick) {
        if (partialTick < lastStamp) {
            time += 1.0F - lastStamp + partialTick;
        } else {
            time += partialTick - lastStamp;
        }
        lastStamp = partialTick;
        while (time > 20.0F) time -= 20.0F;
        for (PostPass pass : passes) pass.m_110065_(time / 20.0F);
    }

    @Override
    public void close() {
        customRenderTargets.values().forEach(RenderTarget::m_83930_);
        passes.forEach(PostPass::close);
        customRenderTargets.clear();
        fullSizedTargets.clear();
        passes.clear();
    }
}

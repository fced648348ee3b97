// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.GameRenderer (SRG names): the frame in the game's order: level (Forge stages, camera and FOV events), hands (RenderHandEvent), then GUI and screen; what the crosshair is on (pick).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

/**
 * Drives the frame and the crosshair pick with fixed reach and a fixed far plane; unlike the game,
 * it loads only three core shaders and applies no view bobbing, hurt tilt, nausea warp or screen
 * overlays such as fire.
 */
public class GameRenderer implements ResourceManagerReloadListener {
    // Far plane of the world projection: the default render distance of 12 chunks, times four.
    private static final float DEPTH_FAR = 12 * 16 * 4;
    private static ShaderInstance positionShader;
    private static ShaderInstance positionTexShader;
    private final Minecraft f_109059_;
    private final ItemInHandRenderer itemInHandRenderer;
    private final RenderBuffers renderBuffers;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture;
    private boolean f_109070_ = true;
    private boolean f_109071_ = true;
    private float fovModifier = 1.0F;
    private float oldFovModifier = 1.0F;
    public ShaderInstance f_172635_;

    public GameRenderer(Minecraft minecraft, ItemInHandRenderer itemInHandRenderer, ResourceManager resourceManager,
            RenderBuffers renderBuffers) {
        this.f_109059_ = minecraft;
        this.itemInHandRenderer = itemInHandRenderer;
        this.renderBuffers = renderBuffers;
        this.lightTexture = new LightTexture(this, minecraft);
    }

    // Loads the core shaders the callers use from shaders/core/*.json.
    @Override
    public void m_6213_(ResourceManager manager) {
        try {
            f_172635_ = new ShaderInstance(manager, "blit_screen", DefaultVertexFormat.f_85817_);
            positionShader = new ShaderInstance(manager, "position", DefaultVertexFormat.f_85815_);
            positionTexShader = new ShaderInstance(manager, "position_tex", DefaultVertexFormat.f_85817_);
        } catch (IOException e) {
            throw new RuntimeException("could not reload shaders", e);
        }
    }

    public static ShaderInstance m_172811_() {
        return positionShader;
    }

    public static ShaderInstance m_172817_() {
        return positionTexShader;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    public void m_172736_(boolean renderHand) {
        this.f_109070_ = renderHand;
    }

    public void m_172775_(boolean renderBlockOutline) {
        this.f_109071_ = renderBlockOutline;
    }

    public void m_109148_() {
        LocalPlayer player = f_109059_.f_91074_;
        oldFovModifier = fovModifier;
        float target = player == null ? 1.0F : player.m_108565_();
        fovModifier = Mth.m_14036_(fovModifier + (target - fovModifier) * 0.5F, 0.1F, 1.5F);
        itemInHandRenderer.m_109311_();
    }

    /**
     * The game also narrows this FOV underwater, in lava and while dying, before the Forge event,
     * and this stub does not.
     */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        double fov = 70.0;
        if (useFovSetting) {
            fov = f_109059_.f_91066_.m_231837_().m_231551_();
            fov *= Mth.m_14179_(partialTick, oldFovModifier, fovModifier);
        }
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(camera, partialTick, fov, useFovSetting);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    public Matrix4f m_253088_(double fov) {
        Window window = f_109059_.m_91268_();
        return new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) window.m_85441_() / (float) Math.max(1, window.m_85442_()), 0.05F, DEPTH_FAR);
    }

    public void m_252879_(Matrix4f projection) {
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
    }

    // What the crosshair is on: the block within reach, or a pickable entity nearer than it within 3 blocks
    public void m_109087_(float partialTick) {
        Entity viewer = f_109059_.f_91074_;
        if (viewer == null || f_109059_.f_91073_ == null) return;
        // Reach is fixed at 4.5 for blocks and 3 for entities, while the game takes both from the
        // game mode, longer in creative, and also records the entity under the crosshair.
        double reach = 4.5D;
        HitResult hit = viewer.m_19907_(reach, partialTick, false);
        Vec3 eye = viewer.m_20299_(partialTick);
        Vec3 view = viewer.m_20252_(1.0F);
        double blockDistSq = hit.m_82450_().m_82557_(eye);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(viewer, eye, eye.m_82549_(view.m_82490_(reach)),
                viewer.m_20191_().m_82369_(view.m_82490_(reach)).m_82400_(1.0D), e -> !e.m_5833_() && e.m_6087_(), blockDistSq);
        if (entityHit != null && eye.m_82557_(entityHit.m_82450_()) <= 9.0D) hit = entityHit;
        f_109059_.f_91077_ = hit;
    }

    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft minecraft = f_109059_;
        if (renderLevel && minecraft.f_91073_ != null) {
            this.m_109089_(partialTick, nanoTime, new PoseStack());
            minecraft.m_91385_().m_83947_(true);
        }
        Window window = minecraft.m_91268_();
        RenderSystem.clear(256, Minecraft.f_91002_);
        Matrix4f ortho = new Matrix4f().setOrtho(0.0F, window.m_85445_(), window.m_85446_(), 0.0F, 1000.0F, 11000.0F);
        RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        modelView.m_252880_(0.0F, 0.0F, -10000.0F);
        RenderSystem.applyModelViewMatrix();
        GuiGraphics graphics = new GuiGraphics(minecraft, renderBuffers.m_110104_());
        if (renderLevel && minecraft.f_91073_ != null) {
            minecraft.f_91065_.m_280421_(graphics, partialTick);
            RenderSystem.clear(256, Minecraft.f_91002_);
        }
        if (minecraft.f_91080_ != null) {
            int mouseX = (int) (minecraft.f_91067_.m_91589_() * window.m_85445_() / Math.max(1, window.m_85441_()));
            int mouseY = (int) (minecraft.f_91067_.m_91594_() * window.m_85446_() / Math.max(1, window.m_85442_()));
            minecraft.f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        graphics.m_280262_();
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
    }

    public void m_109089_(float partialTick, long nanoTime, PoseStack pose) {
        Minecraft minecraft = f_109059_;
        LocalPlayer player = minecraft.f_91074_;
        // Unlike the game, neither the light texture update nor the pick runs here, and the camera
        // follows the local player, not the camera entity.
        if (player == null) return;
        CameraType cameraType = minecraft.f_91066_.m_92176_();
        mainCamera.m_90575_(minecraft.f_91073_, player, !cameraType.m_90612_(),
                cameraType == CameraType.THIRD_PERSON_FRONT, partialTick);
        Matrix4f projection = m_253088_(m_109141_(mainCamera, partialTick, true));
        m_252879_(projection);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick,
                mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        pose.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.m_252781_(Axis.f_252529_.m_252977_(angles.getPitch()));
        pose.m_252781_(Axis.f_252436_.m_252977_(angles.getYaw() + 180.0F));
        minecraft.f_91060_.m_109599_(pose, partialTick, nanoTime, f_109071_, mainCamera, this, lightTexture, projection);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose,
                partialTick, mainCamera));
        if (f_109070_) {
            RenderSystem.clear(256, Minecraft.f_91002_);
            this.m_109120_(pose, mainCamera, partialTick);
        }
    }

    public void m_109120_(PoseStack pose, Camera camera, float partialTick) {
        Minecraft minecraft = f_109059_;
        m_252879_(m_253088_(m_109141_(camera, partialTick, false)));
        pose.m_85850_().m_252922_().identity();
        pose.m_85850_().m_252943_().identity();
        pose.m_85836_();
        LocalPlayer player = minecraft.f_91074_;
        // The game also hides the hands while the camera entity sleeps, and this check does not.
        if (player != null && minecraft.f_91066_.m_92176_().m_90612_() && !minecraft.f_91066_.f_92062_
                && !player.m_5833_()) {
            // The stand-in level has no light engine: hands are drawn fully lit.
            itemInHandRenderer.m_109314_(partialTick, pose, renderBuffers.m_110104_(), player, LightTexture.m_109885_(15, 15));
        }
        pose.m_85849_();
    }
}

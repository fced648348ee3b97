// Stand-in for TACZ 1.1.x com.tacz.guns.client.event.FirstPersonRenderGunEvent: draws the held gun's bedrock model in
// first person instead of the vanilla hand, applying TACZ's transforms in its order (positioning, shoot sway,
// movement) to the PoseStack and the model's root node.
package com.tacz.guns.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class FirstPersonRenderGunEvent {
    private static final long SHOOT_SWAY_TIME = 300;
    private static final GunAnimationStateContext CONTEXT = new GunAnimationStateContext();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (event.getHand() == InteractionHand.OFF_HAND) {
            if (IGun.mainHandHoldGun(player)) event.setCanceled(true);
            return;
        }
        ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        GunDisplayInstance display = IGun.getIGunOrNull(stack) == null ? null : TimelessAPI.getGunDisplay(stack).orElse(null);
        if (display == null || display.getGunModel() == null) return;
        event.setCanceled(true);
        CONTEXT.setGunData(TimelessAPI.getCommonGunIndex(IGun.getIGunOrNull(stack).getGunId(stack)).map(CommonGunIndex::getGunData).orElse(null));
        BedrockGunModel model = display.getGunModel();
        BedrockPart root = model.getRootNode();
        if (root != null) {
            root.offsetX = root.offsetY = root.offsetZ = 0;
            root.additionalQuaternion.identity();
        }
        float partialTicks = event.getPartialTick();
        float aimingProgress = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partialTicks);
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Bedrock models are upside down, with their origin 24 px up.
        poseStack.m_252880_(0, 1.5f, 0);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
        applyFirstPersonGunTransform(player, stack, poseStack, model, partialTicks);
        applyShootSwayAndRotation(model, aimingProgress);
        applyGunMovements(model, aimingProgress, partialTicks);
        model.render(poseStack, stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, RenderType.m_110458_(display.getModelTexture()),
                event.getPackedLight(), OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    // Puts the camera at the gun's idle_view node, moving towards iron_view as the player aims.
    private static void applyFirstPersonGunTransform(LocalPlayer player, ItemStack stack, PoseStack poseStack, BedrockGunModel model, float partialTicks) {
        float aimingProgress = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partialTicks);
        Matrix4f idle = positioningInverse(model.getPath("idle_view"));
        Matrix4f aim = positioningInverse(model.getPath("iron_view"));
        if (idle != null) poseStack.m_85850_().m_252922_().mul(aim == null ? idle : idle.lerp(aim, aimingProgress, new Matrix4f()));
    }

    // The inverse of the node's path, lifted by the model origin's 1.5 so that the node lands on the camera.
    @Nullable
    private static Matrix4f positioningInverse(@Nullable List<BedrockPart> path) {
        if (path == null) return null;
        PoseStack stack = new PoseStack();
        for (BedrockPart part : path) part.translateAndRotateAndScale(stack);
        return stack.m_85850_().m_252922_().invert(new Matrix4f()).translate(0, 1.5f, 0);
    }

    // A short kick back and up after each shot, smaller while aiming.
    private static void applyShootSwayAndRotation(BedrockGunModel model, float aimingProgress) {
        BedrockPart root = model.getRootNode();
        long time = System.currentTimeMillis() - MuzzleFlashRender.getShootTimeStamp();
        if (root == null || time < 0 || time > SHOOT_SWAY_TIME) return;
        float progress = (1 - time / (float) SHOOT_SWAY_TIME) * (1 - 0.5f * aimingProgress);
        root.offsetZ += 0.03f * progress;
        root.additionalQuaternion.rotateX(-0.05f * progress);
    }

    // Walking bob fading out while aiming; a sliding player tilts the gun.
    private static void applyGunMovements(BedrockGunModel model, float aimingProgress, float partialTicks) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        BedrockPart root = model.getRootNode();
        if (player != null && root != null) {
            float speed = (float) Math.min(1, Math.sqrt(player.m_20184_().m_165925_()) * 5);
            float phase = (player.f_19797_ + partialTicks) * 0.6f;
            root.offsetX += Mth.m_14031_(phase) * 0.01f * speed * (1 - aimingProgress);
            root.offsetY += Math.abs(Mth.m_14089_(phase)) * 0.01f * speed * (1 - aimingProgress);
            if (CONTEXT.shouldSlide()) root.additionalQuaternion.rotateZ(0.3f * (1 - aimingProgress));
        }
    }
}

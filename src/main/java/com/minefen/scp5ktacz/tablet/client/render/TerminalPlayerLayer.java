/*
 * Adds a player render layer that draws the opened tablet on players parked in a terminal session.
 * For each such player it attaches to the model's body, applies the scene's configured tablet
 * pose, then the mesh's opened transform, and emits the mesh with the player's light.
 */
package com.minefen.scp5ktacz.tablet.client.render;

import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.state.TerminalSessions;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/** Draws the opened tablet on players parked in a terminal session. */
public final class TerminalPlayerLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public TerminalPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
            AbstractClientPlayer player, float swing, float swingAmount, float partialTick,
            float bob, float headYaw, float headPitch) {
        // Skips players not parked, invisible players, and any pose amount of 0.001 or less.
        if (!TerminalSessions.parked(player) || player.m_20145_()
                || TerminalThirdPersonPose.amount(player) <= 0.001F) {
            return;
        }
        TerminalPoseConfig.ScenePose scenePose = TerminalThirdPersonPose.pose(player);

        // Attach to the model's body part, then apply the configured tablet pose.
        pose.m_85836_();
        try {
            // Following the body part makes the tablet move and turn with the body.
            m_117386_().f_102810_.m_104299_(pose);
            TerminalRenderer.apply(pose, scenePose.tablet);
            // The variant is read per player, so each parked player is drawn with their own
            // variant.
            TabletMesh mesh = TabletMesh.get(TerminalThirdPersonPose.variant(player));
            mesh.applyOpenedTransform(pose);
            mesh.emit(pose, buffers, light);
        } finally {
            // Popping in finally keeps the entity pose stack balanced if drawing throws.
            pose.m_85849_();
        }
    }
}

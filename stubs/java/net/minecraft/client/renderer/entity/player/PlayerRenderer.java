// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.player.PlayerRenderer (SRG names): the player model (every skin part shown) with its armor and held-item layers, and the first-person arm.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, slim), 64, 64)
                .m_171564_(), slim), 0.5F);
        // Only armor and held-item layers are added; Minecraft's player renderer also adds arrow,
        // cape, elytra, head, parrot and other layers.
        m_115326_(new HumanoidArmorLayer<>(this, armorModel(0.5F), armorModel(1.0F)));
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    private static HumanoidModel<AbstractClientPlayer> armorModel(float grow) {
        return new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(grow), 0.0F), 64, 32).m_171564_());
    }

    @Override
    public void m_7392_(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight) {
        m_117818_(player);
        super.m_7392_(player, entityYaw, partialTick, pose, buffers, packedLight);
    }

    // every part of the skin is shown
    private void m_117818_(AbstractClientPlayer player) {
        m_7200_().m_8009_(true);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    public void m_117813_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {
        ModelPart arm = m_7200_().f_102812_;
        // Only the bare arm is drawn; Minecraft first resets swing and crouch state, runs
        // setupAnim and also draws the sleeve.
        arm.f_104203_ = 0.0F;
        arm.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(player.m_108560_())), packedLight, OverlayTexture.f_118083_);
    }
}

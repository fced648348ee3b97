// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.PlayerModel (SRG names): the humanoid model with sleeves.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;

    /**
     * Only the two sleeves are taken, while Minecraft's model also takes the jacket, pant, ear and
     * cloak parts and keeps the slim flag.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::m_110473_);
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
    }

    /**
     * Only the arms get boxes, the sleeves stay empty and the deformation is unused, unlike
     * Minecraft's mesh.
     */
    public static MeshDefinition m_170825_(CubeDeformation deformation, boolean slim) {
        MeshDefinition mesh = HumanoidModel.m_170681_(deformation, 0.0F);
        PartDefinition root = mesh.m_171576_();
        float armY = slim ? 2.5F : 2.0F;
        float armWidth = slim ? 3.0F : 4.0F;
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171481_(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F),
                PartPose.m_171419_(5.0F, armY, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171481_(slim ? -2.0F : -3.0F, -2.0F, -2.0F,
                armWidth, 12.0F, 4.0F), PartPose.m_171419_(-5.0F, armY, 0.0F));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, armY, 0.0F));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, armY, 0.0F));
        return mesh;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        super.m_7695_(pose, consumer, light, overlay, red, green, blue, alpha);
        f_103374_.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        f_103375_.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
    }
}

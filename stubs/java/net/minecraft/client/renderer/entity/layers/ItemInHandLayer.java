// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.layers.ItemInHandLayer (SRG names): draws the held items through the item-in-hand renderer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean rightHanded = entity.m_5737_() == HumanoidArm.RIGHT;
        ItemStack left = rightHanded ? entity.m_21206_() : entity.m_21205_();
        ItemStack right = rightHanded ? entity.m_21205_() : entity.m_21206_();
        if (left.m_41619_() && right.m_41619_()) return;
        pose.m_85836_();
        // No arm transform is applied here, unlike Minecraft, which moves to the hand through the
        // parent's arm, turns and offsets the item, and shrinks it for young models.
        if (!right.m_41619_()) {
            itemInHandRenderer.m_269530_(entity, right, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, pose, buffers, packedLight);
        }
        if (!left.m_41619_()) {
            itemInHandRenderer.m_269530_(entity, left, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, true, pose, buffers, packedLight);
        }
        pose.m_85849_();
    }
}

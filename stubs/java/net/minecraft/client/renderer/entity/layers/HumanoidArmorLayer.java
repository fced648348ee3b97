// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer (SRG names, with Forge's
// armor model and texture hooks): draws each worn armor piece with the parent's pose, only the parts its slot covers
// (armor trims, and the ModelManager their atlas comes from, are left out).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A f_117071_;
    private final A f_117072_;

    public HumanoidArmorLayer(RenderLayerParent<T, M> parent, A innerModel, A outerModel) {
        super(parent);
        f_117071_ = innerModel;
        f_117072_ = outerModel;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD}) {
            m_117118_(pose, buffers, entity, slot, packedLight, slot == EquipmentSlot.LEGS ? f_117071_ : f_117072_);
        }
    }

    private void m_117118_(PoseStack pose, MultiBufferSource buffers, T entity, EquipmentSlot slot, int light, A model) {
        ItemStack stack = entity.m_6844_(slot);
        if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) return;
        m_117386_().m_102872_(model);
        m_117125_(model, slot);
        Model drawn = ForgeHooksClient.getArmorModel(entity, stack, slot, model);
        // The namespace is always minecraft here; Forge takes it from a colon-separated prefix of
        // the material name and uses the rest as the texture name.
        String texture = ForgeHooksClient.getArmorTexture(entity, stack, "minecraft:textures/models/armor/"
                + armor.m_40401_().m_6082_() + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png", slot, null);
        // Colour stays white with no glint here; Minecraft tints dyed leather, draws its overlay
        // layer and adds the enchantment glint.
        drawn.m_7695_(pose, buffers.m_6299_(RenderType.m_110431_(new ResourceLocation(texture))), light,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    protected void m_117125_(A model, EquipmentSlot slot) {
        model.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                model.f_102808_.f_104207_ = true;
                model.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                model.f_102810_.f_104207_ = true;
                model.f_102811_.f_104207_ = true;
                model.f_102812_.f_104207_ = true;
            }
            case LEGS -> {
                model.f_102810_.f_104207_ = true;
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            default -> {
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
        }
    }
}

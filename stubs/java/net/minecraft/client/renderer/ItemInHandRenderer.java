// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.ItemInHandRenderer (SRG names): first-person hands: posts Forge's RenderHandEvent per hand, tracks the equip animation.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final ItemRenderer itemRenderer;
    private ItemStack mainHandItem = ItemStack.f_41583_;
    private ItemStack offHandItem = ItemStack.f_41583_;
    private float mainHandHeight;
    private float oMainHandHeight;
    private float offHandHeight;
    private float oOffHandHeight;

    public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer) {
        this.minecraft = minecraft;
        this.itemRenderer = itemRenderer;
    }

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (stack.m_41619_()) return;
        // leftHand is dropped here, while Minecraft passes it on to the item renderer.
        itemRenderer.m_269128_(stack, context, packedLight, OverlayTexture.f_118083_, pose, buffers,
                entity.m_9236_(), entity.m_19879_() + context.ordinal());
    }

    public void m_109314_(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers, LocalPlayer player,
            int packedLight) {
        float swing = player.m_21324_(partialTick);
        float pitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
        for (InteractionHand hand : InteractionHand.values()) {
            boolean main = hand == InteractionHand.MAIN_HAND;
            ItemStack stack = main ? mainHandItem : offHandItem;
            float handSwing = hand == player.f_20912_ ? swing : 0.0F;
            float equip = 1.0F - (main ? Mth.m_14179_(partialTick, oMainHandHeight, mainHandHeight)
                    : Mth.m_14179_(partialTick, oOffHandHeight, offHandHeight));
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, packedLight, partialTick, pitch,
                    handSwing, equip, stack))) {
                continue;
            }
            boolean rightArm = main == (player.m_5737_() == HumanoidArm.RIGHT);
            // Swing and equip only reach the event here, while Minecraft also moves the pose by
            // them and draws the bare arm for an empty main hand.
            m_269530_(player, stack, rightArm ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !rightArm, pose, buffers, packedLight);
        }
        buffers.m_109911_();
    }

    // Lowers a hand while its item changes and raises it again, as the equip animation does.
    public void m_109311_() {
        oMainHandHeight = mainHandHeight;
        oOffHandHeight = offHandHeight;
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        boolean sameMain = ItemStack.m_150942_(mainHandItem, main);
        boolean sameOff = ItemStack.m_150942_(offHandItem, off);
        if (sameMain) mainHandItem = main;
        if (sameOff) offHandItem = off;
        // A matching main item aims at 1 here, while Minecraft aims at the cube of the attack
        // strength scale, so its hand dips after a swing.
        mainHandHeight += Mth.m_14036_((sameMain ? 1.0F : 0.0F) - mainHandHeight, -0.4F, 0.4F);
        offHandHeight += Mth.m_14036_((sameOff ? 1.0F : 0.0F) - offHandHeight, -0.4F, 0.4F);
        if (mainHandHeight < 0.1F) mainHandItem = main;
        if (offHandHeight < 0.1F) offHandItem = off;
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.BedrockGunModel: a gun's bedrock model with its named nodes
// (root, scope_pos, muzzle_flash, lefthand_pos); the scope attachment is drawn at scope_pos, the flash at muzzle_flash
// and, in first person, the player's left arm at lefthand_pos.
package com.tacz.guns.client.model;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.functional.LeftHandRender;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BedrockGunModel extends BedrockModel {
    private final List<BedrockPart> scopePosPath;
    private final List<BedrockPart> muzzleFlashPosPath;
    private ItemStack currentGunItem = ItemStack.f_41583_;
    private RenderType renderType;

    public BedrockGunModel(JsonObject geo) {
        super(geo);
        scopePosPath = getPath("scope_pos");
        muzzleFlashPosPath = getPath("muzzle_flash");
        if (muzzleFlashPosPath != null) getNode("muzzle_flash").functionalRenderer = new MuzzleFlashRender(this);
        // Only the scope attachment gets a node renderer in this stub; TACZ's gun model also draws
        // the other attachment types on their own nodes.
        if (scopePosPath != null) getNode("scope_pos").functionalRenderer = this::renderScope;
        if (getNode("lefthand_pos") != null) getNode("lefthand_pos").functionalRenderer = new LeftHandRender();
    }

    private void renderScope(PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer buffer, ItemDisplayContext transformType, int light, int overlay) {
        IGun gun = IGun.getIGunOrNull(currentGunItem);
        if (gun == null) return;
        ResourceLocation id = gun.getAttachmentId(currentGunItem, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(id)) id = gun.getBuiltInAttachmentId(currentGunItem, AttachmentType.SCOPE);
        TimelessAPI.getClientAttachmentIndex(id).map(ClientAttachmentIndex::getAttachmentModel)
                .ifPresent(model -> model.render(poseStack, transformType, renderType, light, overlay));
    }

    public void render(PoseStack poseStack, ItemStack currentItem, ItemDisplayContext transformType, RenderType renderType, int light, int overlay) {
        this.currentGunItem = currentItem;
        this.renderType = renderType;
        super.render(poseStack, transformType, renderType, light, overlay);
    }

    @Nullable
    public BedrockPart getRootNode() {
        return getNode("root");
    }

    @Nullable
    public List<BedrockPart> getScopePosPath() {
        return scopePosPath;
    }

    @Nullable
    public List<BedrockPart> getMuzzleFlashPosPath() {
        return muzzleFlashPosPath;
    }

    public ItemStack getCurrentGunItem() {
        return currentGunItem;
    }
}

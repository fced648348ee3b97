// Stand-in for TACZ 1.1.x com.tacz.guns.item.AttachmentItem: an attachment whose id is kept in the stack's NBT.
package com.tacz.guns.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AttachmentItem extends Item implements AttachmentItemDataAccessor {
    public AttachmentItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public ResourceLocation getAttachmentId(ItemStack attachment) {
        CompoundTag tag = attachment.m_41783_();
        if (tag != null && tag.m_128441_(ATTACHMENT_ID_TAG)) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_(ATTACHMENT_ID_TAG));
            if (id != null) return id;
        }
        return DefaultAssets.EMPTY_ATTACHMENT_ID;
    }

    public void setAttachmentId(ItemStack attachment, @Nullable ResourceLocation id) {
        attachment.m_41784_().m_128359_(ATTACHMENT_ID_TAG, (id == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : id).toString());
    }

    @Override
    public AttachmentType getType(ItemStack attachment) {
        return TimelessAPI.getCommonAttachmentIndex(getAttachmentId(attachment))
                .map(CommonAttachmentIndex::getType).orElse(AttachmentType.NONE);
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.IAttachment: the attachment item interface.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAttachment {
    @Nullable
    static IAttachment getIAttachmentOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IAttachment attachment ? attachment : null;
    }

    ResourceLocation getAttachmentId(ItemStack attachment);

    AttachmentType getType(ItemStack attachment);
}

// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor: attachment NBT keys and zoom number.
package com.tacz.guns.api.item.nbt;

import com.tacz.guns.api.item.IAttachment;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

public interface AttachmentItemDataAccessor extends IAttachment {
    String ATTACHMENT_ID_TAG = "AttachmentId";
    String ZOOM_NUMBER_TAG = "ZoomNumber";

    static int getZoomNumberFromTag(@Nullable CompoundTag tag) {
        return tag != null && tag.m_128441_(ZOOM_NUMBER_TAG) ? tag.m_128451_(ZOOM_NUMBER_TAG) : 0;
    }

    static void setZoomNumberToTag(CompoundTag tag, int zoomNumber) {
        tag.m_128405_(ZOOM_NUMBER_TAG, zoomNumber);
    }
}

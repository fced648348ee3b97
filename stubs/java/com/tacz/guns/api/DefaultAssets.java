// Stand-in for TACZ 1.1.x com.tacz.guns.api.DefaultAssets: the default and empty asset ids.
package com.tacz.guns.api;

import net.minecraft.resources.ResourceLocation;

public final class DefaultAssets {
    public static final ResourceLocation EMPTY_ATTACHMENT_ID = new ResourceLocation("tacz", "empty");

    public static boolean isEmptyAttachmentId(ResourceLocation id) {
        return id == null || EMPTY_ATTACHMENT_ID.equals(id);
    }
}

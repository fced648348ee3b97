// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.builder.AttachmentItemBuilder: makes an attachment stack for an id.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AttachmentItemBuilder {
    private ResourceLocation id = DefaultAssets.EMPTY_ATTACHMENT_ID;

    public static AttachmentItemBuilder create() {
        return new AttachmentItemBuilder();
    }

    public AttachmentItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.ATTACHMENT.get());
        ModItems.ATTACHMENT.get().setAttachmentId(stack, id);
        return stack;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Items (SRG names): vanilla items, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item f_41852_ = Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("air"), new Item(new Item.Properties()));
}

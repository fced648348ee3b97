// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.CreativeModeTabs (SRG names): keys of the vanilla tabs in use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> f_256791_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("functional_blocks"));
    public static final ResourceKey<CreativeModeTab> f_256797_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("combat"));
    public static final ResourceKey<CreativeModeTab> f_256869_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("tools_and_utilities"));
}

// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvents (SRG names): vanilla sound events registered under their ids.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only four sounds, unlike Minecraft's class, which registers every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_11942_ = register("item.flintandsteel.use");
    public static final SoundEvent f_12019_ = register("entity.item.pickup");
    public static final SoundEvent f_12473_ = register("entity.snowball.throw");

    private static SoundEvent register(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return Registry.m_122965_(BuiltInRegistries.f_256894_, location, SoundEvent.m_262824_(location));
    }
}

/*
 * Registers the glowstick item, a separate plain item named glowstick_render, and the glowstick
 * projectile entity type, all under the tacz_project_pneuma namespace. It also adds the glowstick
 * to one creative tab. ITEMS and ENTITIES must both have run their registration before any
 * RegistryObject here is read, because GlowstickItem and GlowstickEntity call get on them while in
 * use.
 */
package com.minefen.scp5ktacz.glowstick;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GlowstickRegistry {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "tacz_project_pneuma");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tacz_project_pneuma");

    /**
     * The glowstick stacks to 16.
     */
    public static final RegistryObject<GlowstickItem> GLOWSTICK = ITEMS.register(
            "glowstick", () -> new GlowstickItem(new Item.Properties().m_41487_(16)));
    /**
     * The render item stacks to 1 and is a plain Item with no use behaviour.
     */
    public static final RegistryObject<Item> GLOWSTICK_RENDER = ITEMS.register(
            "glowstick_render", () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * A small 0.18 cube hitbox, tracked by clients within 8 chunks and updated every tick, which
     * keeps the bounces smooth on clients.
     */
    public static final RegistryObject<EntityType<GlowstickEntity>> GLOWSTICK_PROJECTILE =
            ENTITIES.register(
                    "glowstick_projectile",
                    () -> EntityType.Builder.<GlowstickEntity>m_20704_(GlowstickEntity::new, MobCategory.MISC)
                            .m_20699_(0.18F, 0.18F)
                            .m_20702_(8)
                            .m_20717_(1)
                            .m_20712_("tacz_project_pneuma:glowstick_projectile"));

    private GlowstickRegistry() {
    }

    public static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only this one tab key is matched, and the render item is never added to any tab.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(GLOWSTICK.get());
        }
    }
}

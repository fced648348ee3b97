/*
 * Declares the deferred registers for the flare items and the flare entity type, plus a hook that
 * lists flares in a creative tab. Unlit and burning flares stack to 1 so each keeps its own state,
 * and spent flares stack to 64. The three RENDER_ items are plain Items, separate from the usable
 * ones. The ITEMS and ENTITIES registers must be registered for the RegistryObjects to resolve.
 */
package com.minefen.scp5ktacz.flare;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SignalFlareRegistry {
   public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz_project_pneuma");
   public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tacz_project_pneuma");
   public static final RegistryObject<SignalFlareUnlitItem> UNLIT = ITEMS.register("signal_flare_unlit", () -> new SignalFlareUnlitItem(new Item.Properties().m_41487_(1)));
   public static final RegistryObject<SignalFlareBurningItem> BURNING = ITEMS.register("signal_flare_burning", () -> new SignalFlareBurningItem(new Item.Properties().m_41487_(1)));
   public static final RegistryObject<SignalFlareSpentItem> SPENT = ITEMS.register("signal_flare_spent", () -> new SignalFlareSpentItem(new Item.Properties().m_41487_(64)));
   public static final RegistryObject<Item> RENDER_UNLIT = ITEMS.register("signal_flare_render_unlit", () -> new Item(new Item.Properties().m_41487_(1)));
   public static final RegistryObject<Item> RENDER_BURNING = ITEMS.register("signal_flare_render_burning", () -> new Item(new Item.Properties().m_41487_(1)));
   public static final RegistryObject<Item> RENDER_SPENT = ITEMS.register("signal_flare_render_spent", () -> new Item(new Item.Properties().m_41487_(1)));
   /**
    * A 0.16 by 0.16 box with 8 and 1 passed to the builder; the final string must match the id
    * used for the register entry.
    */
   public static final RegistryObject<EntityType<SignalFlareEntity>> PROJECTILE = ENTITIES.register("signal_flare", () -> EntityType.Builder.<SignalFlareEntity>m_20704_(SignalFlareEntity::new, MobCategory.MISC).m_20699_(.16f, .16f).m_20702_(8).m_20717_(1).m_20712_("tacz_project_pneuma:signal_flare"));
   private SignalFlareRegistry() {}
   public static void addCreative(BuildCreativeModeTabContentsEvent event) {
      // Adds to the f_256869_ tab only; other tabs are left alone, and the RENDER_ items are never
      // listed.
      if (event.getTabKey() == CreativeModeTabs.f_256869_) {
         event.m_246326_(UNLIT.get());
         event.m_246326_(BURNING.get());
         event.m_246326_(SPENT.get());
      }
   }
}

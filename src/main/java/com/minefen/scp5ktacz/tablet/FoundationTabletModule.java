package com.minefen.scp5ktacz.tablet;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.tablet.item.FoundationTabletItem;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Registers the two terminal items and the terminal network.
 */
public final class FoundationTabletModule {
    /** Shared namespace. */
    public static final String ID = "tacz_project_pneuma";
    /** Shared module logger. */
    public static final Logger LOG = MinefenScp5kTacz.LOGGER;

    /**
     * Every item registered here gets the ID namespace, so changing ID renames both items.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);

    /** Hand-held tablet item, stacks to 1. */
    public static final RegistryObject<FoundationTabletItem> TABLET = ITEMS.register("tablet",
            () -> new FoundationTabletItem(new Item.Properties().m_41487_(1), TabletVariant.TABLET));

    /** Prop tablet item, stacks to 1. */
    public static final RegistryObject<FoundationTabletItem> PROP_TABLET = ITEMS.register("prop_tablet",
            () -> new FoundationTabletItem(new Item.Properties().m_41487_(1), TabletVariant.PROP_TABLET));

    private FoundationTabletModule() {}

    /**
     * Registers the item registry, the creative tab listener and the network.
     *
     * @param modBus active mod event bus
     */
    public static void register(IEventBus modBus) {
        // The deferred register must be attached to the mod bus before registry events fire, or
        // the items are never registered.
        ITEMS.register(modBus);
        modBus.addListener(FoundationTabletModule::addCreative);
        TerminalNetwork.register();
    }

    /** Adds both items to a single creative tab. */
    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only this one tab gets the items. Events for every other tab are ignored.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(TABLET.get());
            event.m_246326_(PROP_TABLET.get());
        }
    }

    /** @return resource identifier in this mod's namespace */
    public static ResourceLocation id(String path) {
        // For example, id("tablet") gives tacz_project_pneuma:tablet.
        return new ResourceLocation(ID, path);
    }
}

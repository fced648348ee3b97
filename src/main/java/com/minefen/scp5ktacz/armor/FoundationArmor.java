/*
 * Registers four armor pieces (helmet, chestplate, leggings, boots) as FoundationArmorItem
 * instances under the mod namespace. It also adds them to one creative tab. register must be
 * called with the mod event bus: it attaches the deferred register and the tab listener together.
 * The RegistryObject fields can only be resolved after that registration has run.
 */
package com.minefen.scp5ktacz.armor;

import com.minefen.scp5ktacz.MinefenScp5kTacz;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FoundationArmor {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MinefenScp5kTacz.MOD_ID);

    public static final RegistryObject<FoundationArmorItem> HELMET = armor("scp5k_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<FoundationArmorItem> CHESTPLATE = armor("scp5k_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<FoundationArmorItem> LEGGINGS = armor("scp5k_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<FoundationArmorItem> BOOTS = armor("scp5k_boots", ArmorItem.Type.BOOTS);

    /**
     * Each item is created lazily by the supplier when the registry fires, so the fields hold
     * handles rather than items.
     */
    private static RegistryObject<FoundationArmorItem> armor(String id, ArmorItem.Type type) {
        return ITEMS.register(id, () -> new FoundationArmorItem(type));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener(FoundationArmor::creative);
    }

    /**
     * Only the tab whose key equals CreativeModeTabs.f_256797_ receives the pieces. They are added
     * top to bottom, so they appear in that order, and other tabs are left untouched.
     */
    private static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(HELMET.get());
            event.m_246326_(CHESTPLATE.get());
            event.m_246326_(LEGGINGS.get());
            event.m_246326_(BOOTS.get());
        }
    }

    private FoundationArmor() {
    }
}

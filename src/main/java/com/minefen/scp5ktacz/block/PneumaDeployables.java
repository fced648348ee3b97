/*
 * Registers eleven deployable bag and kit blocks under the tacz_project_pneuma namespace, each
 * paired with a block item of the same id, and lists them in one creative tab. The register helper
 * queues both entries into the two deferred registers, so BLOCKS and ITEMS must both be attached
 * to the mod event bus for the handles to resolve. addCreative reads the handles, so it can only
 * run once registration has completed.
 */
package com.minefen.scp5ktacz.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 可布置装备的方块与物品注册。 */
public final class PneumaDeployables {
    private PneumaDeployables() {
    }

    /**
     * Both registers share one namespace and register is the only path into them here, so a block
     * and its item always carry the same registry name.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tacz_project_pneuma");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz_project_pneuma");

    /**
     * Each handle is created during class initialization, which queues the entries; the block
     * itself is built only when the registry runs the supplier. Adding a kind means a new line
     * here plus a matching line in addCreative.
     */
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY2_AMMO = register("payday2_ammo_bag", PneumaDeployableBlock.Kind.PAYDAY2_AMMO);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY2_AMMO_UPGRADED = register("payday2_ammo_bag_upgraded", PneumaDeployableBlock.Kind.PAYDAY2_AMMO_UPGRADED);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY3_AMMO = register("payday3_ammo_bag", PneumaDeployableBlock.Kind.PAYDAY3_AMMO);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY3_AMMO_4CHARGES = register("payday3_ammo_bag_4charges", PneumaDeployableBlock.Kind.PAYDAY3_AMMO_4CHARGES);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY3_AMMO_6CHARGES = register("payday3_ammo_bag_6charges", PneumaDeployableBlock.Kind.PAYDAY3_AMMO_6CHARGES);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY3_AMMO_8CHARGES = register("payday3_ammo_bag_8charges", PneumaDeployableBlock.Kind.PAYDAY3_AMMO_8CHARGES);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY2_MEDIC = register("payday2_medic_bag", PneumaDeployableBlock.Kind.PAYDAY2_MEDIC);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY2_MEDIC_UPGRADED = register("payday2_medic_bag_upgraded", PneumaDeployableBlock.Kind.PAYDAY2_MEDIC_UPGRADED);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY3_MEDIC = register("payday3_medic_bag", PneumaDeployableBlock.Kind.PAYDAY3_MEDIC);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY2_FIRST_AID = register("payday2_first_aid_kit", PneumaDeployableBlock.Kind.PAYDAY2_FIRST_AID);
    public static final RegistryObject<PneumaDeployableBlock> PAYDAY3_ARMOR = register("payday3_armor_bag", PneumaDeployableBlock.Kind.PAYDAY3_ARMOR);

    private static RegistryObject<PneumaDeployableBlock> register(String id, PneumaDeployableBlock.Kind kind) {
        // The supplier captures kind, so each block is built with its own Kind when the registry
        // invokes it.
        RegistryObject<PneumaDeployableBlock> block = BLOCKS.register(id, () -> new PneumaDeployableBlock(kind));
        // block.get() sits inside the item supplier so it runs only after the block exists;
        // calling it here directly would fail because the block is not registered yet.
        ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    public static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Every other tab is ignored, so these items appear in exactly one creative tab.
        if (event.getTabKey() != CreativeModeTabs.f_256791_) {
            return;
        }
        // Entries are handed to the event in this fixed order, which decides where each item sits
        // relative to the others.
        event.m_246326_(PAYDAY2_AMMO.get());
        event.m_246326_(PAYDAY2_AMMO_UPGRADED.get());
        event.m_246326_(PAYDAY3_AMMO.get());
        event.m_246326_(PAYDAY3_AMMO_4CHARGES.get());
        event.m_246326_(PAYDAY3_AMMO_6CHARGES.get());
        event.m_246326_(PAYDAY3_AMMO_8CHARGES.get());
        event.m_246326_(PAYDAY2_MEDIC.get());
        event.m_246326_(PAYDAY2_MEDIC_UPGRADED.get());
        event.m_246326_(PAYDAY3_MEDIC.get());
        event.m_246326_(PAYDAY2_FIRST_AID.get());
        event.m_246326_(PAYDAY3_ARMOR.get());
    }
}

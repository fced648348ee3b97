/*
 * Registers the supply blocks, their items, one shared block entity type and six sounds under the
 * tacz_project_pneuma namespace. The static initializer creates one block and one item for each
 * SupplyKind and records the blocks in CATALOG. It then declares a block entity type that is valid
 * on every catalogued block. register must receive the event bus so the deferred registers fire,
 * and it also lists the catalogued blocks in a creative tab.
 */
package com.minefen.scp5ktacz.supply;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class PneumaSupplies {
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tacz_project_pneuma");
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz_project_pneuma");
	public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "tacz_project_pneuma");
	public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tacz_project_pneuma");
	/**
	 * EnumMap iterates in SupplyKind declaration order, so the creative tab and the block entity's
	 * block list follow that order.
	 */
	public static final Map<SupplyKind, RegistryObject<PneumaSupplyBlock>> CATALOG = new EnumMap<>(SupplyKind.class);
	public static final RegistryObject<SupplyPartBlock> PART = BLOCKS.register("scp5k_supply_part", SupplyPartBlock::new);
	public static final RegistryObject<BlockEntityType<PneumaSupplyBlockEntity>> SUPPLY;
	public static final RegistryObject<SoundEvent> OPEN = sound("supply_open"), CLOSE = sound("supply_close"),
			AMMO = sound("supply_ammo"), MEDICAL = sound("supply_medical"), BANDAGE = sound("supply_bandage"),
			PILLS = sound("supply_pills");

	static {
		for (SupplyKind kind : SupplyKind.values()) {
			// Each block and its item share the id "scp5k_" plus the kind's id, and the lambda
			// captures the kind so each block instance knows its own kind.
			RegistryObject<PneumaSupplyBlock> block = BLOCKS.register("scp5k_" + kind.id, () -> new PneumaSupplyBlock(kind));
			CATALOG.put(kind, block);
			// block.get() is inside the supplier, so it resolves only when items register, after
			// the block exists.
			ITEMS.register("scp5k_" + kind.id, () -> new SupplyBlockItem(block.get(), new Item.Properties().m_41487_(1)));
		}
		// The supplier resolves every catalogued block at registration time, so all blocks must
		// already be registered when this runs.
		SUPPLY = ENTITIES.register("scp5k_supply", () -> BlockEntityType.Builder.m_155273_(PneumaSupplyBlockEntity::new,
				CATALOG.values().stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));
	}

	private static RegistryObject<SoundEvent> sound(String name) {
		return SOUNDS.register(name, () -> SoundEvent.m_262824_(id(name)));
	}

	public static ResourceLocation id(String path) {
		return new ResourceLocation("tacz_project_pneuma", path);
	}

	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		ENTITIES.register(bus);
		SOUNDS.register(bus);
		bus.addListener(PneumaSupplies::creative);
	}

	private static void creative(BuildCreativeModeTabContentsEvent event) {
		// Supply blocks are added only when the event is for this one tab key; other tabs are left
		// unchanged.
		if (event.getTabKey() == CreativeModeTabs.f_256791_)
			for (RegistryObject<PneumaSupplyBlock> block : CATALOG.values())
				event.m_246326_(block.get());
	}

	private PneumaSupplies() {}
}

// Stand-in for TACZ 1.1.x com.tacz.guns.init.ModItems: TACZ's gun, ammo and attachment items.
package com.tacz.guns.init;

import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    /**
     * Only the gun, ammo and attachment items are registered here, while TACZ also registers
     * others, such as the gun smith table.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz");
    public static final RegistryObject<ModernKineticGunItem> MODERN_KINETIC_GUN = ITEMS.register("modern_kinetic_gun", ModernKineticGunItem::new);
    public static final RegistryObject<AmmoItem> AMMO = ITEMS.register("ammo", AmmoItem::new);
    public static final RegistryObject<AttachmentItem> ATTACHMENT = ITEMS.register("attachment", AttachmentItem::new);
}

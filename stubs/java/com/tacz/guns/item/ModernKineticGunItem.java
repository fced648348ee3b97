// Stand-in for TACZ 1.1.x com.tacz.guns.item.ModernKineticGunItem: the item of every kinetic gun (one stack per gun).
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

import net.minecraft.world.item.Item;

public class ModernKineticGunItem extends AbstractGunItem {
    public ModernKineticGunItem() {
        super(new Item.Properties().m_41487_(1));
    }
}

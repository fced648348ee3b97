// Stand-in for TACZ 1.1.x com.tacz.guns.item.ModernKineticGunItem: the item of every kinetic gun (one stack per gun),
// drawn by GunItemRenderer outside first person.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.client.renderer.item.GunItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ModernKineticGunItem extends AbstractGunItem {
    public ModernKineticGunItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                Minecraft minecraft = Minecraft.m_91087_();
                if (renderer == null) renderer = new GunItemRenderer(minecraft.m_167982_(), minecraft.m_167973_());
                return renderer;
            }
        });
    }
}

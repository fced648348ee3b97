// Stand-in for Minecraft 1.20.1 net.minecraft.network.syncher.EntityDataSerializers (SRG names): the serializers in use.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

/**
 * Four empty serializers that neither write nor read, unlike Minecraft's.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
}

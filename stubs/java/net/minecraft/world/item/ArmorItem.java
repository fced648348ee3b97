// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorItem (SRG names): an armor piece of a material for one slot.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final Type type;
    private final ArmorMaterial material;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41487_(1));
        this.material = material;
        this.type = type;
    }

    public Type m_266204_() {
        return type;
    }

    public enum Type {
        HELMET,
        CHESTPLATE,
        LEGGINGS,
        BOOTS
    }
}

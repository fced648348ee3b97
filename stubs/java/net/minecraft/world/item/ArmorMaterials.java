// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorMaterials (SRG names): the vanilla armor materials in use.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather");

    private final String name;

    ArmorMaterials(String name) {
        this.name = name;
    }

    @Override
    public String m_6082_() {
        return name;
    }
}

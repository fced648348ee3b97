// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorMaterial (SRG names): what armor is made of.
package net.minecraft.world.item;

public interface ArmorMaterial {
    String m_6082_();
}

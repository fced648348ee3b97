// Stand-in for Minecraft 1.20.1 net.minecraft.world.MenuProvider (SRG names): something that opens a named menu.
package net.minecraft.world;

public interface MenuProvider {
}

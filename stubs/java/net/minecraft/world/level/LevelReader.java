// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelReader (SRG names): a readable world.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
}

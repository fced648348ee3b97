// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelAccessor (SRG names): a readable and writable world.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.BlockAndTintGetter (SRG names): a block view that light and
// tint are sampled from when drawing.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}

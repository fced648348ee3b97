// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.FenceGateBlock: only its type is asked for (instant-use blocks).
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {
    public FenceGateBlock(Properties properties) { super(properties); }
}

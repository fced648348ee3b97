// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LeverBlock: only its type is asked for (instant-use blocks).
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
    public LeverBlock(Properties properties) { super(properties); }
}

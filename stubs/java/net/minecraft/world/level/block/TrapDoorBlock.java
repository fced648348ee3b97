// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.TrapDoorBlock: only its type is asked for (instant-use blocks).
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(Properties properties) { super(properties); }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.DoorBlock: only its type is asked for (instant-use blocks).
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public DoorBlock(Properties properties) { super(properties); }
}

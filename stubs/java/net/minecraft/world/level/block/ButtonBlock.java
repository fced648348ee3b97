// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.ButtonBlock: only its type is asked for (instant-use blocks).
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
    public ButtonBlock(Properties properties) { super(properties); }
}

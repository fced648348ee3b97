// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.context.BlockPlaceContext (SRG names): where a block item
// places its block (the clicked block if replaceable, else the one beside the clicked face).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
        this.relativePos = context.m_43718_().m_82425_().m_121945_(context.m_43718_().m_82434_());
        // During this check m_8083_ still gives the neighbour; in Minecraft it gives the clicked
        // block.
        this.replaceClicked = context.m_43725_().m_8055_(context.m_43718_().m_82425_()).m_60629_(this);
    }

    @Override
    public BlockPos m_8083_() {
        return replaceClicked ? super.m_8083_() : relativePos;
    }

    public boolean m_7059_() {
        return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this);
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.config.util.InteractKeyConfigRead: which blocks the interact key may use
// while a gun is held (here: gun smith tables).
package com.tacz.guns.config.util;

import com.tacz.guns.block.AbstractGunSmithTableBlock;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.BlockState;

public class InteractKeyConfigRead {
    public static boolean canInteractBlock(@Nullable BlockState state) {
        return state != null && state.m_60734_() instanceof AbstractGunSmithTableBlock;
    }
}

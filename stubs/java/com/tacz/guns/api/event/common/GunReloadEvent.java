// Stand-in for TACZ 1.1.x com.tacz.guns.api.event.common.GunReloadEvent: posted on the Forge bus when a reload starts.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

@Cancelable
public class GunReloadEvent extends Event {
    private final LivingEntity entity;
    private final LogicalSide logicalSide;

    public GunReloadEvent(LivingEntity entity, LogicalSide side) {
        this.entity = entity;
        this.logicalSide = side;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }
}

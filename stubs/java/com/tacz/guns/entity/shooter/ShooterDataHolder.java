// Stand-in for TACZ 1.1.x com.tacz.guns.entity.shooter.ShooterDataHolder: the per-entity gun state (aim, sprint,
// reload, last shot, held gun, attachment cache).
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public class ShooterDataHolder {
    public long shootTimestamp = -1L;
    public boolean isAiming = false;
    public float aimingProgress = 0;
    public long aimingTimestamp = -1L;
    public long sprintTimestamp = -1L;
    public float sprintTimeS = 0;
    public ReloadState.StateType reloadStateType = ReloadState.StateType.NOT_RELOADING;
    @Nullable
    public Supplier<ItemStack> currentGunItem = null;
    @Nullable
    public AttachmentCacheProperty cacheProperty = null;
}

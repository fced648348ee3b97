// Stand-in for TACZ 1.1.x com.tacz.guns.api.entity.ShootResult: outcome of a shot request.
package com.tacz.guns.api.entity;

/**
 * Fewer results than TACZ, which also has outcomes such as NEED_BOLT, IS_DRAWING and IS_BOLTING.
 */
public enum ShootResult {
    SUCCESS, COOL_DOWN, NO_AMMO, NOT_GUN, ID_NOT_EXIST, IS_RELOADING, FORGE_EVENT_CANCEL
}

package com.minefen.scp5ktacz.network;

/**
 * Latest physical aim values received from a player, stamped with the server tick they arrived on.
 */
public record PhysicalAimState(
        boolean directionActive, boolean originActive, boolean adsSightline, boolean wallDeflected,
        float aimingProgress, float pitchOffset, float yawOffset,
        float sideOffset, float forwardOffset, float upOffset,
        long sequence, int serverTick
) {
    /**
     * For example, stamped at tick 100 with expiry 5, the state is fresh on ticks 100–105. A stamp
     * later than now counts as stale.
     */
    public boolean isFresh(int now, int expiryTicks) { return now - serverTick >= 0 && now - serverTick <= expiryTicks; }
}

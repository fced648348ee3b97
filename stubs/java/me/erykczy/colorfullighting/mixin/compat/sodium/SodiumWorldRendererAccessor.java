// Stand-in for Colorful Lighting me.erykczy.colorfullighting.mixin.compat.sodium.SodiumWorldRendererAccessor: queues a
// Sodium section rebuild.
package me.erykczy.colorfullighting.mixin.compat.sodium;

public interface SodiumWorldRendererAccessor {
    void scheduleRebuild(int x, int y, int z, boolean important);
}

// Stand-in for Colorful Lighting me.erykczy.colorfullighting.compat.sodium.SodiumCompat: whether a Sodium renderer is present.
package me.erykczy.colorfullighting.compat.sodium;

import net.minecraftforge.fml.ModList;

public class SodiumCompat {
    public static boolean isSodiumLoaded() {
        return ModList.get().isLoaded("embeddium") || ModList.get().isLoaded("rubidium");
    }
}

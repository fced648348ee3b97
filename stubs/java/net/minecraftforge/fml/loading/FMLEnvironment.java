// Stand-in for Forge 47 net.minecraftforge.fml.loading.FMLEnvironment: the physical side this game runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The host runs the integrated client. */
    public static final Dist dist = Dist.CLIENT;
}

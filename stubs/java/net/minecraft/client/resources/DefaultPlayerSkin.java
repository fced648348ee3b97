// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.DefaultPlayerSkin (SRG names): the default skin picked from a player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] SKINS = {"slim/alex", "slim/ari", "slim/efe", "slim/kai", "slim/makena", "slim/noor", "slim/steve",
            "slim/sunny", "slim/zuri", "wide/alex", "wide/ari", "wide/efe", "wide/kai", "wide/makena", "wide/noor", "wide/steve",
            "wide/sunny", "wide/zuri"};

    public static ResourceLocation m_118627_(UUID id) {
        return new ResourceLocation("minecraft", "textures/entity/player/" + SKINS[Math.floorMod(id.hashCode(), SKINS.length)] + ".png");
    }

    public static String m_118629_(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)].startsWith("slim") ? "slim" : "default";
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.config.client.RenderConfig: render settings.
package com.tacz.guns.config.client;

import net.minecraftforge.common.ForgeConfigSpec;

public class RenderConfig {
    public static ForgeConfigSpec.BooleanValue DISABLE_MOVEMENT_ATTRIBUTE_FOV;

    public static void init(ForgeConfigSpec.Builder builder) {
        builder.push("render");
        builder.comment("Disable the FOV change that the movement speed attribute causes while holding a gun");
        DISABLE_MOVEMENT_ATTRIBUTE_FOV = builder.define("DisableMovementAttributeFov", true);
        builder.pop();
    }
}

/*
 * Builds a config spec holding one boolean, Enabled, default true, which the countdown controller
 * reads each tick.
 */
package com.minefen.scp5ktacz.client;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MenuMusicConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;

    static {
        var builder = new ForgeConfigSpec.Builder();
        // The comment lines are written into the config file above the key.
        ENABLED = builder
            .comment("Replace the main menu music with Countdown.", "将主界面音乐替换为 Countdown。")
            .define("Enabled", true);
        SPEC = builder.build();
    }

    private MenuMusicConfig() {
    }
}

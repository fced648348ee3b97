/*
 * Builds the client config spec with a single boolean, scp5k_health_hud.Enabled, which defaults to
 * true. The HUD reads this value on every health-overlay render, so changing it takes effect on
 * the next frame.
 */
package com.minefen.scp5ktacz.client.hud;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Scp5kHealthHudConfig {
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("scp5k_health_hud");
        ENABLED = builder
                .comment(
                        "true: show the SCP:5K circular health HUD instead of vanilla hearts; false: leave Minecraft's original hearts untouched.",
                        "true：显示 SCP:5K 环形血条；false：保留 Minecraft 原版爱心血条。")
                .define("Enabled", true);
        // Closes the section so later entries would not nest inside it.
        builder.pop();
        CLIENT_SPEC = builder.build();
    }

    private Scp5kHealthHudConfig() {
    }
}

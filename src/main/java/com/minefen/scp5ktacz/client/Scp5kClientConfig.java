/*
 * Declares the client-side Forge config spec: boolean toggles and three range-checked muzzle smoke
 * offsets, grouped into four sections. The static block defines every value on one builder and
 * builds SPEC last. Scp5kAimMode reads EXIT_ADS_ON_RELOAD, and Scp5kClientAudioEvents reads
 * FOOTSTEPS_ENABLED.
 */
package com.minefen.scp5ktacz.client;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Scp5kClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue FOOTSTEPS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue INTERACTION_BAR_ENABLED;
    public static final ForgeConfigSpec.BooleanValue EXIT_ADS_ON_RELOAD;
    public static final ForgeConfigSpec.DoubleValue THIRD_PERSON_MUZZLE_FORWARD;
    public static final ForgeConfigSpec.DoubleValue THIRD_PERSON_MUZZLE_SIDE;
    public static final ForgeConfigSpec.DoubleValue THIRD_PERSON_MUZZLE_VERTICAL;
    public static final ForgeConfigSpec.BooleanValue MUZZLE_DEBUG_LOG;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push/pop pair nests its values under a section. The footsteps and interaction
        // sections both use the key Enabled, and the sections are what keep the two apart.
        builder.push("scp5k_footsteps");
        FOOTSTEPS_ENABLED = builder
                .comment(
                        "Play SCP:5K footstep, landing, water, and gear sounds on this client. The server can disable the feature for everyone.",
                        "在本客户端播放 SCP:5K 脚步、落地、涉水和装备声；服务端可为所有人关闭此功能。"
                )
                .define("Enabled", true);
        builder.pop();

        builder.push("scp5k_interaction");
        INTERACTION_BAR_ENABLED = builder
                .comment(
                        "Show and use the SCP:5K F interaction prompt on this client. The server can disable the feature for everyone.",
                        "在本客户端显示并使用 SCP:5K 的 F 互动栏；服务端可为所有人关闭此功能。"
                )
                .define("Enabled", true);
        builder.pop();

        builder.push("scp5k_aim");
        // Defaults off. Scp5kAimMode checks it every tick and on every reload event.
        EXIT_ADS_ON_RELOAD = builder
                .comment(
                        "Exit ADS when a gun reload starts, and prevent re-entering ADS until the reload ends. Disabled by default.",
                        "开始换弹时自动退出 ADS，并在换弹结束前阻止重新进入；默认关闭。"
                )
                .define("ExitAdsOnReload", false);
        builder.pop();

        builder.push("scp5k_third_person_muzzle");
        // defineInRange bounds the value, and Forge corrects an out-of-range file entry back to
        // the default.
        THIRD_PERSON_MUZZLE_FORWARD = builder
                .comment("Third-person muzzle smoke forward offset in blocks, relative to player view.",
                        "第三人称枪烟相对玩家视线方向的前向偏移（格）。")
                .defineInRange("Forward", 0.42D, -1.0D, 1.5D);
        THIRD_PERSON_MUZZLE_SIDE = builder
                .comment("Third-person muzzle smoke side offset in blocks. Sign follows the main arm.",
                        "第三人称枪烟相对主手侧向偏移（格），方向会随主手左右自动翻转。")
                .defineInRange("Side", 0.26D, -1.0D, 1.0D);
        THIRD_PERSON_MUZZLE_VERTICAL = builder
                .comment("Third-person muzzle smoke vertical offset in blocks along the player's up vector.",
                        "第三人称枪烟沿玩家上方向的垂直偏移（格）。FIX18 默认下移到 -0.30。")
                .defineInRange("Vertical", -0.30D, -1.5D, 1.0D);
        // Defaults to false.
        MUZZLE_DEBUG_LOG = builder
                .comment("Write throttled muzzle_pos / muzzle_flash diagnostics to latest.log.",
                        "把 muzzle_pos / muzzle_flash 的节流调试信息写入 latest.log。实验版默认开启。")
                .define("DebugLog", false);
        builder.pop();

        // The values can be read only after this built spec is registered and loaded.
        SPEC = builder.build();
    }

    private Scp5kClientConfig() {
    }
}

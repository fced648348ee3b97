// Stand-in for TACZ Expands group.taczexpands.client.config.ClientConfig: its client config (a Kotlin object), the
// [Visual Settings] of taczexpands-client.toml.
package group.taczexpands.client.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClientConfig {
    public static final ClientConfig INSTANCE = new ClientConfig();
    private final ForgeConfigSpec.BooleanValue enableAdvancedRenderingByDefault;

    private ClientConfig() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("Visual Settings");
        enableAdvancedRenderingByDefault = builder.define("enableAdvancedRenderingByDefault", true);
        builder.pop();
        builder.build();
    }

    public ForgeConfigSpec.BooleanValue getEnableAdvancedRenderingByDefault() {
        return enableAdvancedRenderingByDefault;
    }
}

/*
 * Boots one shared Game harness and checks startup: the mod's config files in registration order
 * with every value at its default, exact entry counts in six registries, creative tab contents,
 * and that the player lands after ticking. A second test checks that the server config reaches the
 * client as a snapshot, that the client keeps that snapshot while the server value changes, and
 * that clearing it makes the client request it again; it restores the changed value at the end.
 */
package com.minefen.scp5ktacz;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import host.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModStartTest {
    private static Game game;

    @BeforeAll
    static void start() {
        game = Game.start();
    }

    /**
     * Counts entries whose registry key has the mod's namespace; the same registry serves as the
     * iterable and as the key lookup, and the unchecked cast lets any entry be passed to it.
     */
    private static long count(Iterable<?> registry, net.minecraft.core.Registry<?> named) {
        long n = 0;
        for (Object entry : registry) {
            @SuppressWarnings("unchecked") var keyed = (net.minecraft.core.Registry<Object>) named;
            n += keyed.m_7981_(entry).m_135827_().equals(MinefenScp5kTacz.MOD_ID) ? 1 : 0;
        }
        return n;
    }

    @Test
    void bootsConfigsRegistriesTabsAndTicks() {
        // Only configs whose file name starts with the mod ID are kept; comparing against an
        // ordered list also fixes the order of registration.
        List<ModConfig> configs = ModLoadingContext.get().getConfigs().stream()
                .filter(c -> c.getFileName().startsWith(MinefenScp5kTacz.MOD_ID)).toList();
        assertEquals(List.of("tacz_project_pneuma-motion-server.toml", "tacz_project_pneuma-variable-zoom-client.toml",
                "tacz_project_pneuma-health-hud-client.toml", "tacz_project_pneuma-scp5k-client.toml",
                "tacz_project_pneuma-menu-music-client.toml", "tacz_project_pneuma-gameplay-server.toml",
                "tacz_project_pneuma-supplies-server.toml"), configs.stream().map(ModConfig::getFileName).toList());
        for (ModConfig config : configs) {
            // Every config value must still equal its default, so a test that changes one has to
            // restore it.
            for (ForgeConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                assertEquals(value.getDefault(), value.get(), config.getFileName() + " " + value.getPath());
            }
        }

        // Exact counts of the mod's entries in each registry; adding or removing a registration
        // changes one of these numbers.
        assertEquals(30, count(BuiltInRegistries.f_256975_, BuiltInRegistries.f_256975_));
        assertEquals(43, count(BuiltInRegistries.f_257033_, BuiltInRegistries.f_257033_));
        assertEquals(52, count(BuiltInRegistries.f_256894_, BuiltInRegistries.f_256894_));
        assertEquals(16, count(BuiltInRegistries.f_257034_, BuiltInRegistries.f_257034_));
        assertEquals(2, count(BuiltInRegistries.f_256780_, BuiltInRegistries.f_256780_));
        assertEquals(1, count(BuiltInRegistries.f_257049_, BuiltInRegistries.f_257049_));

        // The ammo bag must be in this tab, and the three tabs' sizes are checked exactly.
        Item bag = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(MinefenScp5kTacz.MOD_ID, "payday2_ammo_bag"));
        assertTrue(game.tabs.get(CreativeModeTabs.f_256791_).stream().anyMatch(s -> s.m_41720_() == bag));
        assertEquals(29, game.tabs.get(CreativeModeTabs.f_256791_).size());
        assertEquals(4, game.tabs.get(CreativeModeTabs.f_256797_).size());
        assertEquals(6, game.tabs.get(CreativeModeTabs.f_256869_).size());

        // After 20 ticks the local player must be on the ground at y 64.
        game.tick(20);
        assertTrue(game.localPlayer().m_20096_());
        assertEquals(64.0, game.player.m_20186_(), 1e-6);
    }

    @Test
    void serverConfigReachesTheClientAndIsAskedForAgain() {
        // Two ticks give the login snapshot time to arrive.
        game.tick(2);
        assertTrue(SyncedServerConfig.hasClientSnapshot(), "snapshot sent on login");
        double before = Scp5kCommonConfig.INTERACTION_HOLD_SECONDS.get();
        // The server value changes while the client still returns the value from its snapshot.
        Scp5kCommonConfig.INTERACTION_HOLD_SECONDS.set(before + 1.5);
        assertEquals(before, SyncedServerConfig.get(Scp5kCommonConfig.INTERACTION_HOLD_SECONDS), "the client keeps its snapshot");

        // Right after clearing, one tick is not enough for a new snapshot, but two more ticks
        // bring one back carrying the changed value.
        SyncedServerConfig.clearClientSnapshot();
        game.tick(1);
        assertFalse(SyncedServerConfig.hasClientSnapshot());
        game.tick(2);
        assertTrue(SyncedServerConfig.hasClientSnapshot(), "asked again with ServerConfigRequestPacket");
        assertEquals(before + 1.5, SyncedServerConfig.get(Scp5kCommonConfig.INTERACTION_HOLD_SECONDS));
        // Puts the server value back so the default check in the other test still holds.
        Scp5kCommonConfig.INTERACTION_HOLD_SECONDS.set(before);
    }
}

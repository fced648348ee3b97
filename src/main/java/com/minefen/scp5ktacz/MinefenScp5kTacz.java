/*
 * Registers the mod's configuration files, content registries and setup listeners from the mod
 * constructor. Seven config specs are registered: three of SERVER type (weapon motion, gameplay,
 * supplies) and four of CLIENT type (variable zoom, health HUD, general client, menu music). Each
 * one gets a file name built from MOD_ID plus a suffix. Next, every deferred register and module
 * is attached to the mod event bus so its entries exist before they are used. Last come the
 * creative-tab listeners and the network's common-setup hook.
 */
package com.minefen.scp5ktacz;

import com.minefen.scp5ktacz.armor.FoundationArmor;
import com.minefen.scp5ktacz.block.PneumaDeployables;
import com.minefen.scp5ktacz.block.PneumaSounds;
import com.minefen.scp5ktacz.client.MenuMusicConfig;
import com.minefen.scp5ktacz.client.Scp5kClientConfig;
import com.minefen.scp5ktacz.client.hud.Scp5kHealthHudConfig;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomConfig;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.flare.SignalFlareParticles;
import com.minefen.scp5ktacz.flare.SignalFlareRegistry;
import com.minefen.scp5ktacz.fx.Scp5kMuzzleParticles;
import com.minefen.scp5ktacz.glowstick.GlowstickRegistry;
import com.minefen.scp5ktacz.network.Scp5kNetwork;
import com.minefen.scp5ktacz.supply.PneumaSupplies;
import com.minefen.scp5ktacz.supply.SupplyConfig;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(MinefenScp5kTacz.MOD_ID)
public final class MinefenScp5kTacz {
    public static final String MOD_ID = "tacz_project_pneuma";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MinefenScp5kTacz() {
        // The weapon-motion spec is built here from a fresh builder, unlike the others, which
        // expose a ready spec. Scp5kWeaponMotionConfig.init must add its entries before build() is
        // called, or the registered spec would be missing them.
        ForgeConfigSpec.Builder motionServerBuilder = new ForgeConfigSpec.Builder();
        Scp5kWeaponMotionConfig.init(motionServerBuilder);
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER,
                motionServerBuilder.build(),
                MOD_ID + "-motion-server.toml"
        );
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                VariableZoomConfig.CLIENT_SPEC,
                MOD_ID + "-variable-zoom-client.toml"
        );
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                Scp5kHealthHudConfig.CLIENT_SPEC,
                MOD_ID + "-health-hud-client.toml"
        );
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                Scp5kClientConfig.SPEC,
                MOD_ID + "-scp5k-client.toml"
        );
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                MenuMusicConfig.SPEC,
                MOD_ID + "-menu-music-client.toml"
        );
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER,
                Scp5kCommonConfig.SPEC,
                MOD_ID + "-gameplay-server.toml"
        );
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER,
                SupplyConfig.SPEC,
                MOD_ID + "-supplies-server.toml"
        );

        // Attaching to the mod bus queues each DeferredRegister so its entries are created during
        // registration. Anything calling get() on these RegistryObjects has to run after that, as
        // the creative-tab listeners below do.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        PneumaDeployables.BLOCKS.register(modBus);
        PneumaDeployables.ITEMS.register(modBus);
        PneumaSupplies.register(modBus);
        FoundationArmor.register(modBus);
        GlowstickRegistry.ITEMS.register(modBus);
        GlowstickRegistry.ENTITIES.register(modBus);
        SignalFlareRegistry.ITEMS.register(modBus);
        SignalFlareRegistry.ENTITIES.register(modBus);
        SignalFlareParticles.TYPES.register(modBus);
        FoundationTabletModule.register(modBus);
        PneumaSounds.SOUNDS.register(modBus);
        Scp5kMuzzleParticles.TYPES.register(modBus);
        // These listeners add each module's items to creative tabs. Armor, supplies and the tablet
        // attach their own listeners inside their register methods.
        modBus.addListener(PneumaDeployables::addCreative);
        modBus.addListener(GlowstickRegistry::addCreative);
        modBus.addListener(SignalFlareRegistry::addCreative);
        // Network setup waits for the common-setup event rather than running in the constructor.
        modBus.addListener(Scp5kNetwork::onCommonSetup);
    }
}

/*
 * Declares every sound event of the tacz_project_pneuma namespace into one deferred register:
 * fixed deploy, ammo, medic, armor and music cues, plus a grid of footstep sounds built from
 * surface and gait names and gear sounds per gait. Each name serves as both the register key and
 * the resource path of the event. The footstep and gear tables are private and read through lookup
 * methods that fall back to a default entry when a name is unknown.
 */
package com.minefen.scp5ktacz.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class PneumaSounds {
    private PneumaSounds() {
    }

    /**
     * Must stay declared above every register call in this class, because static fields initialise
     * top to bottom and register reads SOUNDS.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tacz_project_pneuma");

    public static final RegistryObject<SoundEvent> DEPLOY_1 = register("payday_deploy_1");
    public static final RegistryObject<SoundEvent> DEPLOY_2 = register("payday_deploy_2");
    public static final RegistryObject<SoundEvent> DEPLOY_3 = register("payday_deploy_3");
    public static final RegistryObject<SoundEvent> AMMO_1 = register("payday_ammo_1");
    public static final RegistryObject<SoundEvent> AMMO_2 = register("payday_ammo_2");
    public static final RegistryObject<SoundEvent> AMMO_3 = register("payday_ammo_3");
    public static final RegistryObject<SoundEvent> MEDIC_1 = register("payday_medic_1");
    public static final RegistryObject<SoundEvent> MEDIC_2 = register("payday_medic_2");
    public static final RegistryObject<SoundEvent> MEDIC_3 = register("payday_medic_3");
    public static final RegistryObject<SoundEvent> ARMOR = register("payday_armor");
    public static final RegistryObject<SoundEvent> COUNTDOWN = register("countdown");
    public static final RegistryObject<SoundEvent> TABLET_MUSIC_STREAM = register("tablet_music_stream");

    /**
     * Combined with GAITS this yields 15 × 2 = 30 footstep events.
     */
    private static final String[] FOOTSTEP_SURFACES = {
        "concrete", "tile", "grass", "dirt", "gravel", "metal_grates", "metal",
        "wood", "mud", "sand", "ice", "snow_crunch", "gooey", "puddle", "carpet"
    };
    private static final String[] GAITS = {"walk", "run"};
    private static final Map<String, RegistryObject<SoundEvent>> FOOTSTEPS = new LinkedHashMap<>();
    private static final Map<String, RegistryObject<SoundEvent>> GEAR_FOLEY = new LinkedHashMap<>();
    /**
     * These two register before the static block runs, since field initialisers and static blocks
     * execute in source order.
     */
    private static final RegistryObject<SoundEvent> LANDING = register("scp5k_footstep_land");
    private static final RegistryObject<SoundEvent> SHUFFLE = register("scp5k_gear_crouch_up");

    static {
        for (String surface : FOOTSTEP_SURFACES) {
            for (String gait : GAITS) {
                // For example surface "mud" and gait "run" give key "mud_run" and the event
                // "scp5k_footstep_mud_run".
                String key = surface + "_" + gait;
                FOOTSTEPS.put(key, register("scp5k_footstep_" + key));
            }
        }
        for (String gait : GAITS) {
            GEAR_FOLEY.put(gait, register("scp5k_gear_" + gait));
        }
    }

    /**
     * An unknown surface falls back to concrete for the same gait; an unknown gait matches neither
     * lookup and returns null.
     */
    public static RegistryObject<SoundEvent> footstep(String surface, String gait) {
        var sound = FOOTSTEPS.get(surface + "_" + gait);
        return sound != null ? sound : FOOTSTEPS.get("concrete_" + gait);
    }

    /**
     * Any gait other than "walk" or "run", including null, yields the walk sound.
     */
    public static RegistryObject<SoundEvent> gearFoley(String gait) {
        return GEAR_FOLEY.getOrDefault(gait, GEAR_FOLEY.get("walk"));
    }

    public static RegistryObject<SoundEvent> landing() {
        return LANDING;
    }

    public static RegistryObject<SoundEvent> shuffle() {
        return SHUFFLE;
    }

    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("tacz_project_pneuma", name);
        // The id is built eagerly so the lambda only captures it; the event itself is created when
        // the registry runs this supplier.
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
    }
}

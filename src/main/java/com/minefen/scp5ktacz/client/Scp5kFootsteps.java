/*
 * Picks and plays footstep, gear, landing and shuffle sounds from PneumaSounds at the player's
 * position. Sound plays only from a level that is not client-side, only when the feature is
 * enabled for that side, and only when a set of player-state checks pass. Each step sound comes
 * from a gait plus a surface name, derived from the block underfoot by tag, registry-path
 * substring and sound type. A landing stores a per-player stamp of dimension and game time, and
 * any step in that same tick is skipped so the landing is not layered with a step.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.block.PneumaSounds;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public final class Scp5kFootsteps {
    /**
     * Steps in water play at one third volume, so a sprint step at 0.45 becomes 0.15.
     */
    private static final float WATER_STEP_VOLUME_SCALE = 0.33333334F;
    /**
     * Landings shorter than 0.75 are silent. Volume scales with fall distance up to full at 3.0
     * and never drops below a quarter.
     */
    private static final float LANDING_MIN_DISTANCE = 0.75F;
    private static final float LANDING_FULL_VOLUME_DISTANCE = 3.0F;
    private static final float LANDING_MIN_VOLUME_SCALE = 0.25F;
    /**
     * Used both as the landing peak volume and as the volume for the default gait.
     */
    private static final float LANDING_VOLUME = 0.405F;
    /**
     * Per-player stamp of the last landing. Weak keys let players drop out without explicit
     * removal, and the synchronized wrapper allows access from more than one thread. Old stamps
     * stay in the map but stop matching once the game time moves on.
     */
    private static final Map<Player, LandingStamp> LANDING_SOUNDS_THIS_TICK =
            Collections.synchronizedMap(new WeakHashMap<>());

    private Scp5kFootsteps() {
    }

    /**
     * On a client-side level, three things must all hold: the local toggle, a received synced
     * snapshot, and the synced server value, so no snapshot yet means off. On other levels the
     * common config value alone decides.
     */
    public static boolean isEnabled(Player player) {
        if (player.m_9236_().m_5776_()) {
            return Scp5kClientConfig.FOOTSTEPS_ENABLED.get()
                    && SyncedServerConfig.hasClientSnapshot()
                    && SyncedServerConfig.get(Scp5kCommonConfig.SCP5K_FOOTSTEPS_ENABLED);
        }
        return Scp5kCommonConfig.SCP5K_FOOTSTEPS_ENABLED.get();
    }

    /**
     * The whole step is skipped if a landing already played for this player in the same tick and
     * dimension. Step and gear foley share the same gait and volume.
     */
    public static void playStep(Player player, BlockPos pos, BlockState state) {
        if (!canPlay(player) || landingSoundPlayedThisTick(player)) {
            return;
        }

        boolean sprinting = player.m_20142_();
        boolean inWater = player.m_20069_();
        String gait = sprinting ? "run" : "walk";
        String surface = surfaceFor(player, pos, state);
        // Sprinting uses 0.45; otherwise a second player flag picks 0.35, and all other cases use
        // 0.405.
        float volume = sprinting ? 0.45F : (player.m_6047_() ? 0.35F : LANDING_VOLUME);
        float waterVolume = inWater ? volume * WATER_STEP_VOLUME_SCALE : volume;

        play(player, PneumaSounds.footstep(surface, gait).get(), waterVolume);
        play(player, PneumaSounds.gearFoley(gait).get(), waterVolume);
        // In water, an extra puddle layer plays at 35% of the unscaled volume, e.g. 0.1575 for a
        // sprint. It is skipped when the surface already is puddle so that sound is not doubled.
        if (inWater && !"puddle".equals(surface)) {
            play(player, PneumaSounds.footstep("puddle", gait).get(), volume * 0.35F);
        }
    }

    public static void playLanding(Player player, float fallDistance) {
        if (!canPlay(player) || fallDistance < LANDING_MIN_DISTANCE) {
            return;
        }

        // Fall 1.5 gives a scale of 0.5 and a volume of 0.2025; fall 0.8 gives 0.267, just above
        // the floor; falls of 3 or more play at 0.405.
        float volumeScale = Mth.m_14036_(fallDistance / LANDING_FULL_VOLUME_DISTANCE,
                LANDING_MIN_VOLUME_SCALE, 1.0F);
        play(player, PneumaSounds.landing().get(), LANDING_VOLUME * volumeScale);
        // Stored after playing so that later steps in this same game tick find it.
        LANDING_SOUNDS_THIS_TICK.put(player, new LandingStamp(
                player.m_9236_().m_46472_(), player.m_9236_().m_46467_()));
    }

    /**
     * Also needs one extra player-state check to pass, then plays at a fixed volume of 0.30.
     */
    public static void playShuffle(Player player) {
        if (!canPlay(player) || !player.m_20096_()) {
            return;
        }
        play(player, PneumaSounds.shuffle().get(), 0.30F);
    }

    /**
     * Shared gate for every sound method: the feature is enabled, the level is not client-side,
     * and none of the listed player flags is set.
     */
    private static boolean canPlay(Player player) {
        return isEnabled(player)
                && !player.m_9236_().m_5776_()
                && !player.m_20067_()
                && !player.m_5833_()
                && !player.m_20159_()
                && !player.m_21255_()
                && !player.m_150110_().f_35935_;
    }

    private static void play(Player player, SoundEvent sound, float volume) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.PLAYERS, volume, 1.0F);
    }

    /**
     * Dimension and game time must both match, so a stamp from another dimension with the same
     * time value does not suppress a step.
     */
    private static boolean landingSoundPlayedThisTick(Player player) {
        LandingStamp stamp = LANDING_SOUNDS_THIS_TICK.get(player);
        return stamp != null
                && stamp.dimension().equals(player.m_9236_().m_46472_())
                && stamp.gameTime() == player.m_9236_().m_46467_();
    }

    private static String surfaceFor(Player player, BlockPos pos, BlockState state) {
        // Outside water, the block at the next position up replaces the one passed in when it
        // carries either of two tags, and its state and sound type then decide the surface.
        if (!player.m_20069_()) {
            BlockPos abovePos = pos.m_7494_();
            BlockState aboveState = player.m_9236_().m_8055_(abovePos);
            if (aboveState.m_204336_(BlockTags.f_144271_)
                    || aboveState.m_204336_(BlockTags.f_276549_)) {
                pos = abovePos;
                state = aboveState;
            }
        }
        // A missing id gives a path that matches none of the substring and equality tests below.
        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        String path = blockId == null ? "" : blockId.m_135815_();
        SoundType soundType = state.getSoundType(player.m_9236_(), pos, player);
        // Tests run in order and the first match wins, so a block that fits several groups gets
        // the earliest one. The returned names are the surface keys passed to
        // PneumaSounds.footstep.
        if (state.m_204336_(BlockTags.f_144279_) || path.contains("snow")
                || soundType == SoundType.f_56747_ || soundType == SoundType.f_154681_) {
            return "snow_crunch";
        }
        if (state.m_204336_(BlockTags.f_13047_) || path.contains("ice")) {
            return "ice";
        }
        if (state.m_204336_(BlockTags.f_215838_) || state.m_204336_(BlockTags.f_13089_)
                || path.contains("carpet") || soundType == SoundType.f_56745_
                || soundType == SoundType.f_154668_) {
            return "carpet";
        }
        if (path.contains("slime") || path.contains("honey") || path.contains("sculk")
                || path.contains("candle") || soundType == SoundType.f_56750_
                || soundType == SoundType.f_56751_ || soundType == SoundType.f_56719_
                || soundType == SoundType.f_154653_ || soundType == SoundType.f_222466_
                || soundType == SoundType.f_154675_ || soundType == SoundType.f_222472_
                || soundType == SoundType.f_222473_ || soundType == SoundType.f_222474_
                || soundType == SoundType.f_222475_) {
            return "gooey";
        }
        if (path.contains("puddle") || path.contains("water")
                || soundType == SoundType.f_56741_) {
            return "puddle";
        }
        // Checked before the plain mud test, because mud_brick paths also contain mud; those map
        // to tile instead.
        if (path.contains("mud_brick") || soundType == SoundType.f_222470_) {
            return "tile";
        }
        if (path.contains("mud") || soundType == SoundType.f_222469_
                || soundType == SoundType.f_222471_ || soundType == SoundType.f_222468_) {
            return "mud";
        }
        if (path.contains("gravel") || soundType == SoundType.f_276658_) {
            return "gravel";
        }
        if (path.contains("sand") || soundType == SoundType.f_56746_
                || soundType == SoundType.f_56716_
                || soundType == SoundType.f_271168_) {
            return "sand";
        }
        if (path.contains("grass") || path.contains("mycelium") || path.contains("moss")
                || path.contains("leaves") || path.contains("mushroom")
                || soundType == SoundType.f_56740_ || soundType == SoundType.f_56752_
                || soundType == SoundType.f_56710_ || soundType == SoundType.f_56757_
                || soundType == SoundType.f_56758_ || soundType == SoundType.f_56759_
                || soundType == SoundType.f_56760_ || soundType == SoundType.f_56761_
                || soundType == SoundType.f_56722_ || soundType == SoundType.f_56763_
                || soundType == SoundType.f_56711_ || soundType == SoundType.f_56712_
                || soundType == SoundType.f_56713_ || soundType == SoundType.f_56714_
                || soundType == SoundType.f_56715_ || soundType == SoundType.f_154664_
                || soundType == SoundType.f_154665_ || soundType == SoundType.f_154666_
                || soundType == SoundType.f_154667_ || soundType == SoundType.f_271137_
                || soundType == SoundType.f_154669_ || soundType == SoundType.f_154670_
                || soundType == SoundType.f_154671_ || soundType == SoundType.f_154674_
                || soundType == SoundType.f_271239_ || soundType == SoundType.f_154676_
                || soundType == SoundType.f_154673_) {
            return "grass";
        }
        // This exact path is caught here, before the dirt substring test below would claim it.
        if (path.equals("dirt_path")) {
            return "grass";
        }
        if (path.contains("dirt") || path.contains("podzol") || path.contains("farmland")
                || path.contains("soul_soil") || soundType == SoundType.f_56717_
                || soundType == SoundType.f_154672_) {
            return "dirt";
        }
        // One more sound type maps to gravel, but only after every grass and dirt test has failed.
        if (soundType == SoundType.f_56739_) {
            return "gravel";
        }
        // Grate, iron_bars and chain paths are checked before the general metal sound types so
        // they get their own surface.
        if (path.contains("grate") || path.equals("iron_bars") || path.contains("chain")
                || soundType == SoundType.f_56728_) {
            return "metal_grates";
        }
        if (soundType == SoundType.f_56743_ || soundType == SoundType.f_56749_
                || soundType == SoundType.f_154663_ || soundType == SoundType.f_56725_
                || soundType == SoundType.f_56762_) {
            return "metal";
        }
        // Wood matches either on a list of sound types or on path fragments such as planks, log or
        // stem; substring tests also catch any other name that contains these fragments.
        if (soundType == SoundType.f_56736_ || soundType == SoundType.f_56754_
                || soundType == SoundType.f_56756_ || soundType == SoundType.f_56748_
                || soundType == SoundType.f_56755_ || soundType == SoundType.f_243772_
                || soundType == SoundType.f_244244_ || soundType == SoundType.f_271497_
                || soundType == SoundType.f_271370_ || soundType == SoundType.f_222467_
                || soundType == SoundType.f_244174_ || soundType == SoundType.f_256908_
                || soundType == SoundType.f_256995_ || soundType == SoundType.f_271094_
                || soundType == SoundType.f_256956_
                || path.contains("planks") || path.contains("log") || path.contains("wood")
                || path.contains("stem") || path.contains("hyphae")) {
            return "wood";
        }
        // Glass, brick, stone-like and decorative paths, and a further list of sound types, all
        // map to tile.
        if (path.contains("glass") || path.contains("brick") || path.contains("terracotta")
                || path.contains("prismarine") || path.contains("quartz") || path.contains("tile")
                || path.contains("purpur") || path.contains("amethyst") || path.contains("calcite")
                || path.contains("tuff") || path.contains("dripstone")
                || path.contains("decorated_pot") || path.contains("bone_block")
                || path.contains("coral_block")
                || soundType == SoundType.f_56744_ || soundType == SoundType.f_56753_
                || soundType == SoundType.f_56721_ || soundType == SoundType.f_56724_
                || soundType == SoundType.f_154654_ || soundType == SoundType.f_154655_
                || soundType == SoundType.f_154656_ || soundType == SoundType.f_154657_
                || soundType == SoundType.f_154658_ || soundType == SoundType.f_154659_
                || soundType == SoundType.f_154660_ || soundType == SoundType.f_154661_
                || soundType == SoundType.f_154662_ || soundType == SoundType.f_154678_
                || soundType == SoundType.f_154679_ || soundType == SoundType.f_222465_
                || soundType == SoundType.f_271215_ || soundType == SoundType.f_276571_
                || soundType == SoundType.f_56730_) {
            return "tile";
        }
        // Anything that reaches here unmatched is treated as concrete.
        return "concrete";
    }

    /**
     * Marks a landing tick by its dimension key and game time.
     */
    private record LandingStamp(ResourceKey<?> dimension, long gameTime) {
    }
}

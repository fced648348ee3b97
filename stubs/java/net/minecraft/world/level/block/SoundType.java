// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.SoundType (SRG names): volume, pitch and the step and
// place sounds of a block material. Each vanilla type's sounds are registered as block.<type>.<step|place>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Builds each named material's sound type from its name, registering new step and place sound
 * events at class load, all with volume and pitch 1.0.
 */
public class SoundType {
    public static final SoundType f_56710_ = of("nylium");
    public static final SoundType f_56711_ = of("fungus");
    public static final SoundType f_56712_ = of("roots");
    public static final SoundType f_56713_ = of("shroomlight");
    public static final SoundType f_56714_ = of("weeping_vines");
    public static final SoundType f_56715_ = of("twisting_vines");
    public static final SoundType f_56716_ = of("soul_sand");
    public static final SoundType f_56717_ = of("soul_soil");
    public static final SoundType f_56719_ = of("wart_block");
    public static final SoundType f_56721_ = of("nether_bricks");
    public static final SoundType f_56722_ = of("nether_sprouts");
    public static final SoundType f_56724_ = of("bone_block");
    public static final SoundType f_56725_ = of("netherite_block");
    public static final SoundType f_56728_ = of("chain");
    public static final SoundType f_56730_ = of("gilded_blackstone");
    public static final SoundType f_56736_ = of("wood");
    public static final SoundType f_56739_ = of("gravel");
    public static final SoundType f_56740_ = of("grass");
    public static final SoundType f_56741_ = of("lily_pad");
    public static final SoundType f_56742_ = of("stone");
    public static final SoundType f_56743_ = of("metal");
    public static final SoundType f_56744_ = of("glass");
    public static final SoundType f_56745_ = of("wool");
    public static final SoundType f_56746_ = of("sand");
    public static final SoundType f_56747_ = of("snow");
    public static final SoundType f_56748_ = of("ladder");
    /**
     * Vanilla anvils have volume 0.3; every type in this stub has 1.0.
     */
    public static final SoundType f_56749_ = of("anvil");
    public static final SoundType f_56750_ = of("slime_block");
    public static final SoundType f_56751_ = of("honey_block");
    public static final SoundType f_56752_ = of("wet_grass");
    public static final SoundType f_56753_ = of("coral_block");
    public static final SoundType f_56754_ = of("bamboo");
    public static final SoundType f_56755_ = of("bamboo_sapling");
    public static final SoundType f_56756_ = of("scaffolding");
    public static final SoundType f_56757_ = of("sweet_berry_bush");
    public static final SoundType f_56758_ = of("crop");
    public static final SoundType f_56759_ = of("hard_crop");
    public static final SoundType f_56760_ = of("vine");
    public static final SoundType f_56761_ = of("nether_wart");
    public static final SoundType f_56762_ = of("lantern");
    public static final SoundType f_56763_ = of("stem");
    public static final SoundType f_154653_ = of("candle");
    public static final SoundType f_154654_ = of("amethyst");
    public static final SoundType f_154655_ = of("amethyst_cluster");
    public static final SoundType f_154656_ = of("small_amethyst_bud");
    public static final SoundType f_154657_ = of("medium_amethyst_bud");
    public static final SoundType f_154658_ = of("large_amethyst_bud");
    public static final SoundType f_154659_ = of("tuff");
    public static final SoundType f_154660_ = of("calcite");
    public static final SoundType f_154661_ = of("dripstone_block");
    public static final SoundType f_154662_ = of("pointed_dripstone");
    public static final SoundType f_154663_ = of("copper");
    public static final SoundType f_154664_ = of("cave_vines");
    public static final SoundType f_154665_ = of("spore_blossom");
    public static final SoundType f_154666_ = of("azalea");
    public static final SoundType f_154667_ = of("flowering_azalea");
    public static final SoundType f_154668_ = of("moss_carpet");
    public static final SoundType f_154669_ = of("moss");
    public static final SoundType f_154670_ = of("big_dripleaf");
    public static final SoundType f_154671_ = of("small_dripleaf");
    public static final SoundType f_154672_ = of("rooted_dirt");
    public static final SoundType f_154673_ = of("hanging_roots");
    public static final SoundType f_154674_ = of("azalea_leaves");
    public static final SoundType f_154675_ = of("sculk_sensor");
    public static final SoundType f_154676_ = of("glow_lichen");
    public static final SoundType f_154678_ = of("deepslate_bricks");
    public static final SoundType f_154679_ = of("deepslate_tiles");
    public static final SoundType f_154681_ = of("powder_snow");
    public static final SoundType f_222465_ = of("froglight");
    public static final SoundType f_222466_ = of("frogspawn");
    public static final SoundType f_222467_ = of("mangrove_roots");
    public static final SoundType f_222468_ = of("muddy_mangrove_roots");
    public static final SoundType f_222469_ = of("mud");
    public static final SoundType f_222470_ = of("mud_bricks");
    public static final SoundType f_222471_ = of("packed_mud");
    public static final SoundType f_222472_ = of("sculk_catalyst");
    public static final SoundType f_222473_ = of("sculk");
    public static final SoundType f_222474_ = of("sculk_vein");
    public static final SoundType f_222475_ = of("sculk_shrieker");
    public static final SoundType f_243772_ = of("nether_wood");
    public static final SoundType f_244174_ = of("bamboo_wood");
    public static final SoundType f_244244_ = of("hanging_sign");
    public static final SoundType f_256908_ = of("nether_wood_hanging_sign");
    public static final SoundType f_256956_ = of("bamboo_wood_hanging_sign");
    public static final SoundType f_256995_ = of("chiseled_bookshelf");
    public static final SoundType f_271094_ = of("cherry_wood");
    public static final SoundType f_271137_ = of("cherry_sapling");
    public static final SoundType f_271168_ = of("suspicious_sand");
    public static final SoundType f_271215_ = of("decorated_pot");
    public static final SoundType f_271239_ = of("cherry_leaves");
    public static final SoundType f_271370_ = of("cherry_wood_hanging_sign");
    public static final SoundType f_271497_ = of("pink_petals");
    public static final SoundType f_276571_ = of("decorated_pot_cracked");
    public static final SoundType f_276658_ = of("suspicious_gravel");

    private final float volume, pitch;
    private final SoundEvent stepSound, placeSound;

    /**
     * Vanilla's constructor also takes break, hit and fall sounds; this stub keeps only step and
     * place, so those three cannot be asked of it.
     */
    public SoundType(float volume, float pitch, SoundEvent stepSound, SoundEvent placeSound) {
        this.volume = volume; this.pitch = pitch;
        this.stepSound = stepSound; this.placeSound = placeSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, sound(name, "step"), sound(name, "place"));
    }
    /**
     * Vanilla takes these events from SoundEvents; this stub creates and registers a fresh event
     * for each type and action.
     */
    private static SoundEvent sound(String type, String action) {
        ResourceLocation id = new ResourceLocation("block." + type + "." + action);
        return Registry.m_122965_(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id));
    }

    public float m_56773_() { return volume; }
    public float m_56774_() { return pitch; }
    public SoundEvent m_56776_() { return stepSound; }
    public SoundEvent m_56777_() { return placeSound; }
}

/*
 * Builds the Forge config spec for supply blocks in three sections: ammo refill amounts, initial
 * uses per container type, and medical healing values. Each entry is an integer or fraction with a
 * default and an allowed range. The spec and its value handles are created once in the static
 * initializer. Other classes read the values through get(), as SupplyKind.initialUses and the ammo
 * tooltip do.
 */
package com.minefen.scp5ktacz.supply;

import net.minecraftforge.common.ForgeConfigSpec;

public final class SupplyConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue MAGAZINES;
    public static final ForgeConfigSpec.IntValue RESERVE_MAGAZINES;
    public static final ForgeConfigSpec.IntValue MAX_ROUNDS;
    public static final ForgeConfigSpec.IntValue CABINET_USES;
    public static final ForgeConfigSpec.IntValue MEDICAL_CABINET_USES;
    public static final ForgeConfigSpec.IntValue CRATE_USES;
    public static final ForgeConfigSpec.DoubleValue MEDICAL_HEAL_FRACTION;
    public static final ForgeConfigSpec.DoubleValue BANDAGE_HEAL_FRACTION;
    public static final ForgeConfigSpec.IntValue PILLS_REGEN_SECONDS;
    public static final ForgeConfigSpec.IntValue DOUBLE_CRATE_USES;
    public static final ForgeConfigSpec.IntValue SINGLE_CRATE_USES;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each pop must come before the next push so that ammo, containers and medical end up as
        // sibling sections rather than nested ones.
        b.push("ammo");
        MAGAZINES = b.comment("Magazine equivalents supplied per ammo ID, per successful use. All carried TaCZ guns are scanned.")
            .defineInRange("magazines_per_use", 3, 1, 64);
        RESERVE_MAGAZINES = b.comment("Reserve ceiling in magazine equivalents. Shared ammo IDs use the largest magazine, including attachments.")
            .defineInRange("reserve_magazines", 6, 1, 128);
        MAX_ROUNDS = b.comment("Additional hard ceiling for reserve ammunition, per ammo ID or dummy-ammo gun.")
            .defineInRange("max_reserve_rounds", 1200, 1, 100000);
        // pop() returns the builder, so closing one section and opening the next chain together.
        b.pop().push("containers");
        CABINET_USES = b.comment("Initial uses in a new ammo cabinet. Existing placed capacities are saved.")
            .defineInRange("cabinet_uses", 8, 1, 512);
        MEDICAL_CABINET_USES = b.comment("Initial uses in a new medical cabinet; 12 matches its original consumable slots. Existing capacities are preserved.")
            .defineInRange("medical_cabinet_uses", 12, 1, 512);
        // SupplyKind.initialUses falls back to this value for containers that are neither cabinets
        // nor _single or _double crates, which includes both wall-mounted crates.
        CRATE_USES = b.defineInRange("crate_uses", 4, 1, 512);
        DOUBLE_CRATE_USES = b.comment("Initial uses in a two-box, one-block-high floor supply.")
            .defineInRange("double_crate_uses", 4, 1, 512);
        SINGLE_CRATE_USES = b.comment("Initial uses in a single-box, half-block-high tabletop supply.")
            .defineInRange("single_crate_uses", 4, 1, 512);
        b.pop().push("medical");
        MEDICAL_HEAL_FRACTION = b.comment("Fraction of the player's maximum health restored per medical supply.")
            .defineInRange("heal_fraction", 0.5, 0.01, 1.0);
        // Bandage and pills values live in the medical section alongside heal_fraction, as
        // fractions of maximum health and a duration in seconds.
        BANDAGE_HEAL_FRACTION = b.defineInRange("bandage_heal_fraction", 0.15, 0.01, 1.0);
        PILLS_REGEN_SECONDS = b.defineInRange("pills_regeneration_seconds", 10, 1, 120);
        b.pop();
        // build() must run after every define call so that all the value handles above belong to
        // SPEC.
        SPEC = b.build();
    }

    private SupplyConfig() {}
}

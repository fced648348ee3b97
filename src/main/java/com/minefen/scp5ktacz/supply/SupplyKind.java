/*
 * Lists every placeable supply, each with an effect type, a flag for multi-use containers and a
 * bounding box in block units for the north facing. The constructor derives the mounting and size
 * flags from the id text and precomputes the box rotated for all four horizontal facings.
 * fullShape picks one of those boxes by direction. shape clips large floor crates to their own
 * block, and initialUses maps containers to configured use counts.
 */
package com.minefen.scp5ktacz.supply;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public enum SupplyKind {
    /**
     * Box arguments are x0, y0, z0, x1, y1, z1. Floor crates reach x = 2.0, spilling into the next
     * block along x. Heights of 1.5 also spill into the block above.
     */
    AMMO_CABINET("ammo_cabinet", Effect.AMMO, true, 0.27109620, 0.0, 0.72131970, 0.72890380, 0.96, 1.0),
    AMMO_SUPPLY_CRATE("ammo_supply_crate", Effect.AMMO, true, 0.0, 0.0, 0.09870100, 2.0, 1.5, 0.90129900),
    AMMO_SUPPLY_CRATE_DOUBLE("ammo_supply_crate_double", Effect.AMMO, true, 0.0, 0.0, 0.10382890, 2.0, 1.0, 0.89617110),
    AMMO_SUPPLY_CRATE_SINGLE("ammo_supply_crate_single", Effect.AMMO, true, -0.0, 0.0, 0.11787770, 2.0, 0.5, 0.88212230),
    WALL_AMMO_SUPPLY_CRATE("wall_ammo_supply_crate", Effect.AMMO, true, 0.26305410, 0.0, 0.71098480, 0.73694590, 0.96, 1.0),
    MEDICAL_CABINET("medical_cabinet", Effect.MEDICAL, true, 0.22986260, 0.0, 0.75080800, 0.77013740, 0.67568840, 1.0),
    MEDICAL_SUPPLY_CRATE("medical_supply_crate", Effect.MEDICAL, true, 0.0, 0.0, 0.09196040, 2.0, 1.5, 0.90803960),
    MEDICAL_SUPPLY_CRATE_DOUBLE("medical_supply_crate_double", Effect.MEDICAL, true, 0.0, 0.0, 0.10033450, 2.0, 1.0, 0.89966550),
    MEDICAL_SUPPLY_CRATE_SINGLE("medical_supply_crate_single", Effect.MEDICAL, true, 0.0, 0.0, 0.10952130, 2.0, 0.5, 0.89047870),
    WALL_MEDICAL_SUPPLY_CRATE("wall_medical_supply_crate", Effect.MEDICAL, true, 0.26305410, 0.0, 0.71106240, 0.73694590, 0.96, 1.0),
    AMMO_BOX_00("ammo_box_00", Effect.AMMO, false, 0.33827400, 0.0, 0.43326080, 0.66172600, 0.29630580, 0.56673920),
    AMMO_BOX_01("ammo_box_01", Effect.AMMO, false, 0.33433760, 0.0, 0.43176450, 0.66566240, 0.33543960, 0.56823550),
    AMMO_BOX_02("ammo_box_02", Effect.AMMO, false, 0.33827390, 0.0, 0.40726990, 0.66172610, 0.25952230, 0.59273010),
    AMMO_BOX_03("ammo_box_03", Effect.AMMO, false, 0.33433760, 0.0, 0.40961790, 0.66566240, 0.33543960, 0.59038210),
    FIRST_AID_KIT("first_aid_kit", Effect.MEDICAL, false, 0.44947960, 0.0, 0.37479200, 0.55052040, 0.19444260, 0.62520800),
    IFAK("ifak", Effect.MEDICAL, false, 0.32, 0.0, 0.32285590, 0.68, 0.11522990, 0.67714410),
    BANDAGES("bandages", Effect.BANDAGE, false, 0.38, 0.0, 0.44114250, 0.62, 0.10414160, 0.55885750),
    PILLS("pills", Effect.PILLS, false, 0.43959590, 0.0, 0.43959590, 0.56040410, 0.24, 0.56040410);

    public enum Effect { AMMO, MEDICAL, BANDAGE, PILLS }

    public final String id;
    public final Effect effect;
    public final boolean container;
    public final boolean wallMounted;
    public final boolean largeFloor;
    public final int occupiedParts;
    private final VoxelShape[] shapes = new VoxelShape[4];

    SupplyKind(String id, Effect effect, boolean container, double x0, double y0, double z0,
               double x1, double y1, double z1) {
        this.id = id;
        this.effect = effect;
        this.container = container;
        // Any id ending in cabinet counts as wall mounted, so both cabinets and both wall_ crates
        // are wall mounted and can never be large floor crates.
        this.wallMounted = id.startsWith("wall_") || id.endsWith("cabinet");
        this.largeFloor = !wallMounted && id.contains("_supply_crate");
        // A large floor crate taller than one block (y1 = 1.5) needs three part blocks: right, up
        // and up-right. Lower crates (1.0 or 0.5) need one part to their right. All other kinds
        // need none.
        this.occupiedParts = largeFloor ? (y1 > 1.00001 ? 3 : 1) : 0;
        for (int i = 0; i < 4; i++) {
            shapes[i] = Shapes.m_83048_(x0, y0, z0, x1, y1, z1);
            // rotate the box a quarter turn for the next facing
            double ox0 = 1 - z1, oz0 = x0, ox1 = 1 - z0, oz1 = x1;
            x0 = ox0; z0 = oz0; x1 = ox1; z1 = oz1;
        }
    }

    public VoxelShape fullShape(Direction direction) {
        return switch (direction) {
            case EAST -> shapes[1];
            case SOUTH -> shapes[2];
            case WEST -> shapes[3];
            // NORTH, and also UP and DOWN, fall through to the unrotated box.
            default -> shapes[0];
        };
    }

    public VoxelShape shape(Direction direction) {
        // For large floor crates, the multi-block box is combined with the single-block cube so
        // that the anchor block keeps only its own share. The part blocks supply the rest.
        return largeFloor ? Shapes.m_83113_(fullShape(direction), Shapes.m_83144_(), BooleanOp.f_82689_)
                : fullShape(direction);
    }

    public int initialUses() {
        // Non-containers (boxes, kits, bandages, pills) are single-use. MEDICAL_CABINET must be
        // tested before the generic cabinet suffix, which would otherwise give it CABINET_USES.
        if (!container) return 1;
        return this == MEDICAL_CABINET ? SupplyConfig.MEDICAL_CABINET_USES.get()
                : id.endsWith("cabinet") ? SupplyConfig.CABINET_USES.get()
                : id.endsWith("_single") ? SupplyConfig.SINGLE_CRATE_USES.get()
                : id.endsWith("_double") ? SupplyConfig.DOUBLE_CRATE_USES.get()
                : SupplyConfig.CRATE_USES.get();
    }
}

/*
 * A placeable supply block (ammo bag, medic bag, first-aid kit or armor kit) that carries a
 * limited number of charges in its block state. Right-click use passes; interaction comes through
 * interactFromF instead. That method applies the kind's effect, plays a sound and either lowers
 * USES_REMAINING or removes the block on its last charge. An ammo effect first scans the held
 * item, the main inventory and the f_35976_ list. Guns with dummy ammo are topped up directly.
 * Guns with item ammo have their largest magazine size recorded per ammo id, and then loose ammo
 * items are handed out until the player's reserve reaches a cap.
 */
package com.minefen.scp5ktacz.block;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.util.AttachmentDataUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.items.ItemHandlerHelper;

public final class PneumaDeployableBlock extends Block implements PneumaInteractable {
    /**
     * Reserve cap per ammo type is the smaller of six magazines and 1200 rounds. A 30-round
     * magazine gives min(1200, 180) = 180; a 250-round magazine gives min(1200, 1500) = 1200.
     */
    private static final int MAX_RESERVE_MAGAZINES = 6;
    private static final int MAX_RESERVE_ROUNDS = 1200;
    /**
     * Allowed range is 1 to 8, so every Kind's charges must fall inside it; the largest is 8.
     */
    private static final IntegerProperty USES_REMAINING = IntegerProperty.m_61631_("uses_remaining", 1, 8);
    /**
     * Box bounds are in sixteenths of a block: the bag is 12 wide and 10 tall, the kit 6 wide and
     * 5 tall.
     */
    private static final VoxelShape BAG_OUTLINE = Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 10.0D, 14.0D);
    private static final VoxelShape KIT_OUTLINE = Block.m_49796_(5.0D, 0.0D, 5.0D, 11.0D, 5.0D, 11.0D);
    private final Kind kind;

    public PneumaDeployableBlock(Kind kind) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60978_(1.5f)
                .m_60918_(SoundType.f_56745_)
                .m_60955_());
        this.kind = kind;
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(USES_REMAINING, kind.charges()));
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the PAYDAY2 first-aid kit uses the small kit box; every other kind uses the bag
        // box.
        return kind == Kind.PAYDAY2_FIRST_AID ? KIT_OUTLINE : BAG_OUTLINE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // No drops are returned, so breaking the block gives nothing back.
        return List.of();
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, USES_REMAINING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        boolean payday2QuarterTurn = kind == Kind.PAYDAY2_AMMO
                || kind == Kind.PAYDAY2_AMMO_UPGRADED
                || kind == Kind.PAYDAY2_MEDIC
                || kind == Kind.PAYDAY2_MEDIC_UPGRADED;
        // The player's horizontal facing is turned a quarter turn one way for the four PAYDAY2
        // ammo and medic kinds, and the other way for all remaining kinds.
        Direction facing = payday2QuarterTurn
                ? context.m_8125_().m_122427_()
                : context.m_8125_().m_122428_();
        return m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
                .m_61124_(USES_REMAINING, kind.charges());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!level.f_46443_) {
            // The bound of 3 gives 0, 1 or 2, so each of the three deploy sounds is equally
            // likely. Pitch lands between 0.95 and 1.05.
            SoundEvent sound = switch (level.m_213780_().m_188503_(3)) {
                case 0 -> PneumaSounds.DEPLOY_1.get();
                case 1 -> PneumaSounds.DEPLOY_2.get();
                default -> PneumaSounds.DEPLOY_3.get();
            };
            level.m_5594_(null, pos, sound, SoundSource.BLOCKS, 0.85F, 0.95F + level.m_213780_().m_188501_() * 0.1F);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returning PASS means right-click never consumes a charge.
        return InteractionResult.PASS;
    }

    @Override
    public boolean interactFromF(Player player, BlockPos pos) {
        Level level = player.m_9236_();
        // Refuses when f_46443_ is set, or when the block at pos is no longer this block (for
        // example after it was replaced). In both cases it returns false.
        if (level.f_46443_ || level.m_8055_(pos).m_60734_() != this) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        // When the effect does nothing (say, every gun is already full), no sound plays and no
        // charge is spent.
        if (!applyEffect(player)) {
            return false;
        }
        level.m_5594_(null, pos, kind.interactionSound(level.m_213780_()), SoundSource.BLOCKS, 0.9F, 0.95F + level.m_213780_().m_188501_() * 0.1F);
        int remaining = state.m_61143_(USES_REMAINING);
        // Example: PAYDAY3_AMMO starts at 2. The first use stores 1; the second use removes the
        // block instead of storing 0, which the property could not hold.
        if (remaining <= 1) {
            level.m_7471_(pos, false);
        } else {
            level.m_7731_(pos, state.m_61124_(USES_REMAINING, remaining - 1), 3);
        }
        return true;
    }

    /**
     * Every effect except AMMO always reports success, so heal and armor charges are spent even
     * when the player gains nothing.
     */
    private boolean applyEffect(Player player) {
        return switch (kind.effect) {
            case AMMO -> supplyAmmo(player);
            case FULL_HEAL -> {
                player.m_21153_(player.m_21233_());
                yield true;
            }
            case PARTIAL_HEAL -> {
                player.m_5634_(35.0F);
                yield true;
            }
            case ARMOR -> {
                // Adds 5 to the m_6103_ value but never raises it above 20: at 18 the result is
                // 20, not 23.
                player.m_7911_(Math.min(20.0F, player.m_6103_() + 5.0F));
                yield true;
            }
        };
    }

    /**
     * The held stack is checked first, and skipped again in the loops below by identity, so it is
     * counted once. The result is true if any dummy-ammo gun was topped up or any ammo item was
     * handed out.
     */
    private boolean supplyAmmo(Player player) {
        Map<ResourceLocation, Integer> magazineSizes = new LinkedHashMap<>();
        ItemStack held = player.m_21205_();
        boolean supplied = collectAmmoNeeds(held, magazineSizes);
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack != held && !stack.m_41619_()) {
                supplied |= collectAmmoNeeds(stack, magazineSizes);
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack != held && !stack.m_41619_()) {
                supplied |= collectAmmoNeeds(stack, magazineSizes);
            }
        }
        for (Map.Entry<ResourceLocation, Integer> entry : magazineSizes.entrySet()) {
            supplied |= supplyInventoryAmmo(player, entry.getKey(), entry.getValue());
        }
        return supplied;
    }

    /**
     * Returns true only when a dummy-ammo gun was filled here. For guns with item ammo it records
     * the need in magazineSizes and returns false; supplyInventoryAmmo decides later whether
     * anything is given. Empty stacks, non-guns, unknown gun ids and guns with infinite reload are
     * skipped.
     */
    private boolean collectAmmoNeeds(ItemStack stack, Map<ResourceLocation, Integer> magazineSizes) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof IGun gun)) {
            return false;
        }

        ResourceLocation gunId = gun.getGunId(stack);
        var gunIndex = TimelessAPI.getCommonGunIndex(gunId).orElse(null);
        if (gunIndex == null || gunIndex.getGunData().getReloadData().isInfinite()) {
            return false;
        }

        ResourceLocation ammoId = gunIndex.getGunData().getAmmoId();
        // The magazine size includes attachments and is at least 1, so the caps below are never
        // zero.
        int magazineSize = Math.max(1, AttachmentDataUtils.getAmmoCountWithAttachment(stack, gunIndex.getGunData()));
        int reserveLimit = (int) Math.min((long) MAX_RESERVE_ROUNDS, (long) magazineSize * MAX_RESERVE_MAGAZINES);
        // One use gives kind.magazines magazines, capped at the reserve limit. A 30-round magazine
        // with PAYDAY2_AMMO (2 magazines) gives min(180, 60) = 60 rounds.
        int amount = (int) Math.min(reserveLimit, (long) magazineSize * kind.magazines);
        if (gun.useDummyAmmo(stack)) {
            int current = Math.max(0, gun.getDummyAmmoAmount(stack));
            // With no maximum set on the gun, the reserve limit serves as the ceiling. The gun's
            // own maximum is also cut down to that limit.
            int maximum = gun.hasMaxDummyAmmo(stack) ? Math.max(0, gun.getMaxDummyAmmoAmount(stack)) : reserveLimit;
            maximum = Math.min(maximum, reserveLimit);
            // Only the room left below the ceiling is added: ceiling 180 and current 150 with an
            // offer of 60 accept 30.
            int accepted = Math.min(amount, Math.max(0, maximum - current));
            if (accepted <= 0) {
                return false;
            }
            gun.addDummyAmmoAmount(stack, accepted);
            return true;
        }

        if (TimelessAPI.getCommonAmmoIndex(ammoId).isEmpty()) {
            return false;
        }
        // When several guns share an ammo id, the largest magazine wins, so a 30-round and a
        // 100-round gun on the same ammo are supplied as 100.
        magazineSizes.merge(ammoId, magazineSize, Math::max);
        return false;
    }

    /**
     * Tops up loose ammo for one ammo id by at most kind.magazines magazines, never past the
     * reserve limit minus what the player already carries. Example: magazine 30, PAYDAY2_AMMO, 150
     * rounds carried, giving min(60, 180 - 150) = 30.
     */
    private boolean supplyInventoryAmmo(Player player, ResourceLocation ammoId, int magazineSize) {
        var ammoIndex = TimelessAPI.getCommonAmmoIndex(ammoId).orElse(null);
        if (ammoIndex == null) {
            return false;
        }

        long reserveLimit = Math.min((long) MAX_RESERVE_ROUNDS, (long) magazineSize * MAX_RESERVE_MAGAZINES);
        long current = countReserveAmmo(player, ammoId);
        int amount = (int) Math.min((long) magazineSize * kind.magazines, Math.max(0L, reserveLimit - current));
        if (amount <= 0) {
            return false;
        }

        // The amount is split into stacks no larger than the ammo's stack size (at least 1). With
        // stack size 20, 30 rounds arrive as 20 then 10. giveItemToPlayer handles a full inventory
        // itself.
        int stackSize = Math.max(1, ammoIndex.getStackSize());
        int remaining = amount;
        while (remaining > 0) {
            int count = Math.min(remaining, stackSize);
            ItemStack ammoStack = AmmoItemBuilder.create()
                    .setId(ammoId)
                    .setCount(count)
                    .build();
            ItemHandlerHelper.giveItemToPlayer(player, ammoStack);
            remaining -= count;
        }
        return true;
    }

    /**
     * Counts the same two inventory lists that supplyAmmo scans, so the reserve seen here matches
     * the guns that were checked.
     */
    private static long countReserveAmmo(Player player, ResourceLocation ammoId) {
        long count = 0L;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            count += countAmmoInStack(stack, ammoId);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            count += countAmmoInStack(stack, ammoId);
        }
        return count;
    }

    private static long countAmmoInStack(ItemStack stack, ResourceLocation ammoId) {
        if (stack.m_41619_()) {
            return 0L;
        }
        if (stack.m_41720_() instanceof IAmmo ammo && ammoId.equals(ammo.getAmmoId(stack))) {
            return stack.m_41613_();
        }
        if (stack.m_41720_() instanceof IAmmoBox box && ammoId.equals(box.getAmmoId(stack))) {
            // An ammo box counts its stored rounds times the stack count, so two boxes holding 50
            // each count as 100. Negative stored counts are treated as 0.
            return (long) Math.max(0, box.getAmmoCount(stack)) * stack.m_41613_();
        }
        return 0L;
    }

    /**
     * Each kind is charges (starting uses), magazines (magazines given per ammo use; 0 for
     * non-ammo kinds, which never reach the ammo code) and effect.
     */
    public enum Kind {
        PAYDAY2_AMMO(4, 2, Effect.AMMO),
        PAYDAY2_AMMO_UPGRADED(6, 2, Effect.AMMO),
        PAYDAY3_AMMO(2, 3, Effect.AMMO),
        PAYDAY3_AMMO_4CHARGES(4, 3, Effect.AMMO),
        PAYDAY3_AMMO_6CHARGES(6, 3, Effect.AMMO),
        PAYDAY3_AMMO_8CHARGES(8, 3, Effect.AMMO),
        PAYDAY2_MEDIC(2, 0, Effect.FULL_HEAL),
        PAYDAY2_MEDIC_UPGRADED(4, 0, Effect.FULL_HEAL),
        PAYDAY3_MEDIC(6, 0, Effect.PARTIAL_HEAL),
        PAYDAY2_FIRST_AID(1, 0, Effect.FULL_HEAL),
        PAYDAY3_ARMOR(4, 0, Effect.ARMOR);

        private final int charges;
        private final int magazines;
        private final Effect effect;

        Kind(int charges, int magazines, Effect effect) {
            this.charges = charges;
            this.magazines = magazines;
            this.effect = effect;
        }

        public int charges() {
            return charges;
        }

        /**
         * Ammo and both heal effects pick one of three sounds at random; armor always uses a
         * single sound.
         */
        private SoundEvent interactionSound(RandomSource random) {
            return switch (effect) {
                case AMMO -> randomSound(random,
                        PneumaSounds.AMMO_1.get(),
                        PneumaSounds.AMMO_2.get(),
                        PneumaSounds.AMMO_3.get());
                case FULL_HEAL, PARTIAL_HEAL -> randomSound(random,
                        PneumaSounds.MEDIC_1.get(),
                        PneumaSounds.MEDIC_2.get(),
                        PneumaSounds.MEDIC_3.get());
                case ARMOR -> PneumaSounds.ARMOR.get();
            };
        }

        private static SoundEvent randomSound(RandomSource random, SoundEvent... sounds) {
            return sounds[random.m_188503_(sounds.length)];
        }
    }

    private enum Effect {
        AMMO,
        FULL_HEAL,
        PARTIAL_HEAL,
        ARMOR
    }
}

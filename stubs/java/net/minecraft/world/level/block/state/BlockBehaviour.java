// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.BlockBehaviour (SRG names): the overridable block
// hooks with their vanilla defaults, the block Properties, and BlockStateBase (a state asks its block).
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gives each block hook its default result and routes every BlockStateBase query to the state's
 * block and that block's Properties.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    public BlockBehaviour(Properties properties) { this.properties = properties; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(next.m_60734_())) level.m_46747_(pos);
    }
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    /**
     * Always false in this stub; vanilla returns true for states whose Properties are marked
     * replaceable, unless the item in hand is this block's own item.
     */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) { return false; }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }

    // Without loot tables a block drops itself, unless it has none
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        if (!properties.drops) return List.of();
        ItemStack stack = new ItemStack(state.m_60734_());
        return stack.m_41619_() ? List.of() : List.of(stack);
    }

    public static class Properties {
        boolean hasCollision = true, canOcclude = true, drops = true;
        SoundType soundType = SoundType.f_56742_;

        public static Properties m_284310_() { return new Properties(); }

        // nothing digs or explodes here: the strength is not kept
        public Properties m_60978_(float strength) { return this; }
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_222994_() { drops = false; return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, ImmutableMap<Property<?>, Comparable<?>> values) { super(owner, values); }

        public Block m_60734_() { return block(); }
        private Block block() { return f_61112_; }
        private BlockState self() { return (BlockState) this; }

        public boolean m_60795_() { return block() instanceof net.minecraft.world.level.block.AirBlock; }
        public boolean m_60713_(Block block) { return block() == block; }
        public boolean m_204336_(TagKey<Block> tag) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block());
            return id != null && BuiltInRegistries.f_256975_.m_246971_(ResourceKey.m_135785_(BuiltInRegistries.f_256975_.m_123023_(), id)).m_203656_(tag);
        }
        public boolean m_155947_() { return block() instanceof EntityBlock; }
        public SoundType m_60827_() { return block().properties.soundType; }
        // no block here is given a light level
        public int m_60791_() { return 0; }

        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return block().m_5940_(self(), level, pos, context); }
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return block().m_5939_(self(), level, pos, context); }
        // 15 for a full opaque cube, 0 for air and see-through blocks, else 1
        public int m_60739_(BlockGetter level, BlockPos pos) {
            if (m_60795_() || !block().properties.canOcclude) return 0;
            List<net.minecraft.world.phys.AABB> boxes = m_60808_(level, pos).m_83299_();
            return boxes.size() == 1 && boxes.get(0).equals(Shapes.m_83144_().m_83299_().get(0)) ? 15 : 1;
        }

        public boolean m_60629_(BlockPlaceContext context) { return block().m_6864_(self(), context); }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return block().m_7898_(self(), level, pos); }
        public MenuProvider m_60750_(Level level, BlockPos pos) { return block().m_7246_(self(), level, pos); }
        public BlockState m_60717_(Rotation rotation) { return block().m_6843_(self(), rotation); }
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return block().m_6227_(self(), level, hit.m_82425_(), player, hand, hit);
        }
        public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) { block().m_6807_(self(), level, pos, old, moving); }
        public void m_60753_(Level level, BlockPos pos, BlockState next, boolean moving) { block().m_6810_(self(), level, pos, next, moving); }
        public BlockState m_60728_(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return block().m_7417_(self(), direction, neighbor, level, pos, neighborPos);
        }
        public List<ItemStack> m_287290_(LootParams.Builder builder) { return block().m_49635_(self(), builder); }
    }
}

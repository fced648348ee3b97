/*
 * Tests the supply blocks on both sides of the game: placing them from items, the large crate's
 * extra part cells, opening, taking uses with F, closing, breaking and re-placing with their use
 * count, which way they face, the medical kinds' healing, and the renderer uploading the crate's
 * mesh. The tests work around AT; clear empties a box of cells around it, removes dropped items,
 * empties the main inventory list and sets health to 20 so counts and health checks start from
 * known values. supply() reads AT's block entity from whichever level it is given, server or
 * client.
 */
package com.minefen.scp5ktacz.world;

import com.minefen.scp5ktacz.supply.PneumaSupplies;
import com.minefen.scp5ktacz.supply.PneumaSupplyBlock;
import com.minefen.scp5ktacz.supply.PneumaSupplyBlockEntity;
import com.minefen.scp5ktacz.supply.SupplyKind;
import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL15;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SupplyTest {
    static Game game;
    static ServerLevel level;
    static final BlockPos AT = new BlockPos(0, 64, 2);

    @BeforeAll
    static void start() {
        game = Play.start();
        level = game.server.m_129783_();
    }

    @BeforeEach
    void clear() {
        // The box -2..3, 64..66, 1..4 covers AT (0, 64, 2), the crate's part cells above and to
        // the east, and the wall cell at (2, 64, 2) used by the facing test.
        for (BlockPos pos : BlockPos.m_121976_(-2, 64, 1, 3, 66, 4)) level.m_7471_(pos, false);
        Play.around(e -> e instanceof ItemEntity).forEach(Entity::m_146870_);
        game.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        game.player.m_21153_(20);
        game.tick(2);
    }

    static boolean actionBar(String text) {
        // Matches against the action bar message's toString, which carries the translation key and
        // arguments, as in "...remaining', args=[3, 4]".
        return game.minecraft.f_91065_.f_92990_.toString().contains(text);
    }

    static String facing() {
        // (1, 64, 2) is the cell where the facing test places its blocks.
        return Play.server(new BlockPos(1, 64, 2)).m_61143_(HorizontalDirectionalBlock.f_54117_).name();
    }

    static PneumaSupplyBlock block(SupplyKind kind) {
        return PneumaSupplies.CATALOG.get(kind).get();
    }

    static PneumaSupplyBlockEntity supply(net.minecraft.world.level.Level in) {
        return (PneumaSupplyBlockEntity) in.m_7702_(AT);
    }

    /** A supply mesh the renderer uploaded: a GL buffer holding the placeholder triangle's first vertex. */
    static boolean meshOnGpu() {
        // Buffer names 1 to 4095 are checked; each existing buffer is bound, read whole as floats
        // (its byte size divided by 4), and unbound before scanning for the three consecutive
        // values 0.25, 0, 0.125. GL calls need a current context on the calling thread.
        for (int id = 1; id < 4096; id++) {
            if (!GL15.glIsBuffer(id)) continue;
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
            float[] data = new float[GL15.glGetBufferParameteri(GL15.GL_ARRAY_BUFFER, GL15.GL_BUFFER_SIZE) / 4];
            GL15.glGetBufferSubData(GL15.GL_ARRAY_BUFFER, 0, data);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            for (int i = 0; i + 2 < data.length; i++) {
                if (data[i] == 0.25f && data[i + 1] == 0f && data[i + 2] == 0.125f) return true;
            }
        }
        return false;
    }

    @Test
    void crateIsPlacedOpenedUsedClosedDrawnAndKeepsItsUsesWhenBroken() {
        ((ReloadableResourceManager) game.minecraft.m_91098_()).reload();
        // Right after the reload no buffer holds that vertex, so the later positive check comes
        // from drawing after placement.
        assertFalse(meshOnGpu(), "a resource reload drops the uploaded meshes");
        // A rifle goes in slot 5 before the crate is used; the rounds counted later are its
        // 30-round magazines.
        game.player.m_150109_().m_6836_(5, Play.rifle());
        Play.hold(new ItemStack(block(SupplyKind.AMMO_SUPPLY_CRATE)));
        Play.lookAt(0.5, 64, 2.5);
        Play.use();
        assertSame(block(SupplyKind.AMMO_SUPPLY_CRATE), Play.client(AT).m_60734_());
        // Besides AT, the crate fills the cell above, the cell to the east and the cell above
        // that, each with the part block.
        for (BlockPos part : new BlockPos[] {AT.m_7494_(), AT.m_121945_(Direction.EAST), AT.m_121945_(Direction.EAST).m_7494_()}) {
            assertSame(PneumaSupplies.PART.get(), Play.client(part).m_60734_(), "part cell " + part);
        }
        game.tick();
        assertTrue(meshOnGpu(), "the renderer drew the scene's mesh");

        Play.lookAt(0.5, 64.5, 2.2);
        assertTrue(Play.holdF(() -> supply(game.minecraft.f_91073_).open()), "F opens it first");
        assertTrue(supply(level).open());
        assertEquals(0, Play.rounds(game.player));
        // The first hold opens the crate and gives no rounds; 25 ticks let opening finish, as in
        // the container test where taking succeeds 24 ticks after the first call.
        game.tick(25);
        // One use gives three magazines: 3 × 30 = 90 rounds, and uses left go from 4 to 3.
        assertTrue(Play.holdF(() -> Play.rounds(game.player) == 90), "three magazines");
        assertEquals(3, supply(level).remaining());
        assertEquals(3, supply(game.minecraft.f_91073_).remaining(), "the block entity's update packet");
        assertTrue(actionBar("supply.tacz_project_pneuma.remaining', args=[3, 4]"));

        game.press(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertTrue(Play.holdF(() -> !supply(game.minecraft.f_91073_).open()), "sneaking closes it");
        game.release(GLFW.GLFW_KEY_LEFT_SHIFT);

        level.m_7471_(AT.m_7494_(), false);
        // Removing just the part above AT clears AT and the east cell too.
        assertTrue(Play.server(AT).m_60795_() && Play.server(AT.m_121945_(Direction.EAST)).m_60795_(), "breaking a part breaks it all");
        List<Entity> drops = Play.around(e -> e instanceof ItemEntity);
        assertEquals(1, drops.size());
        ItemStack dropped = ((ItemEntity) drops.get(0)).m_32055_();
        // The drop stores the count under BlockEntityTag/Remaining, and its first tooltip line
        // shows 3 of 4.
        assertEquals(3, dropped.m_41737_("BlockEntityTag").m_128451_("Remaining"));
        List<Component> tooltip = new ArrayList<>();
        dropped.m_41720_().m_7373_(dropped, level, tooltip, () -> false);
        assertTrue(tooltip.get(0).toString().contains("args=[3, 4]"));

        // The drop entity is removed so the placed item comes from the hand alone.
        drops.get(0).m_146870_();
        Play.hold(dropped);
        Play.lookAt(0.5, 64, 2.5);
        Play.use();
        assertEquals(3, supply(level).remaining(), "placed again with its uses");
    }

    @Test
    void wallKindsFaceTheClickedWallAndLargeCratesNeedTheirCellsFree() {
        level.m_7731_(new BlockPos(2, 64, 2), Blocks.f_50069_.m_49966_(), 3);
        Play.hold(new ItemStack(block(SupplyKind.WALL_AMMO_SUPPLY_CRATE)));
        // Aiming at x 2.0 hits the west face of the block at (2, 64, 2), so the wall crate goes
        // into (1, 64, 2) and faces WEST.
        Play.lookAt(2.0, 64.5, 2.3);
        Play.use();
        assertEquals("WEST", facing());
        level.m_7471_(new BlockPos(1, 64, 2), false);
        Play.hold(new ItemStack(block(SupplyKind.AMMO_BOX_00)));
        // The aim is unchanged, so the box goes into the same freed cell; the player is to the
        // north at z 0.5, so facing the player gives NORTH.
        Play.use();
        assertEquals("NORTH", facing(),
                "other kinds face the player");

        // Filling the part cell (1, 65, 2) blocks the whole crate: AT stays air and the item stays
        // in hand.
        level.m_7731_(AT.m_121945_(Direction.EAST).m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        Play.hold(new ItemStack(block(SupplyKind.AMMO_SUPPLY_CRATE)));
        Play.lookAt(0.5, 64, 2.5);
        Play.use();
        assertTrue(Play.server(AT).m_60795_(), "a part cell is taken");
        assertFalse(game.player.m_21205_().m_41619_());
    }

    @Test
    void containersOpenBeforeUseAndGiveOneUseATick() {
        PneumaSupplyBlock crate = block(SupplyKind.MEDICAL_CABINET);
        level.m_7731_(AT, crate.m_49966_(), 3);
        game.player.m_21153_(4);
        assertTrue(PneumaSupplyBlock.action(supply(level), false).toString().contains("key='supply.tacz_project_pneuma.open'"));
        assertTrue(crate.interactFromF(game.player, AT));
        // The first F starts opening; a second call in the same tick is refused.
        assertFalse(crate.interactFromF(game.player, AT), "one use a tick");
        game.tick();
        assertFalse(crate.interactFromF(game.player, AT), "still opening");
        assertEquals(4, game.player.m_21223_());
        game.tick(23);
        // 1 + 23 = 24 ticks after the first call, the take succeeds.
        assertTrue(crate.interactFromF(game.player, AT));
        // Health goes from 4 to 14, plus 10, half of a maximum of 20; 11 of 12 uses remain.
        assertEquals(14, game.player.m_21223_(), 1e-4, "half of the maximum health");
        assertEquals(11, supply(level).remaining());
        String prompt = PneumaSupplyBlock.action(supply(level), false).toString();
        assertTrue(prompt.contains("action_remaining") && prompt.contains(".take'") && prompt.contains("11, 12]"), prompt);
        assertTrue(PneumaSupplyBlock.action(supply(level), true).toString().contains(".close'"), "sneaking closes");
    }

    @Test
    void medicalKindsHealByTheirFractionOnlyWhenNeeded() {
        PneumaSupplyBlock kit = block(SupplyKind.FIRST_AID_KIT);
        level.m_7731_(AT, kit.m_49966_(), 3);
        // At the full 20 health set by clear the kit refuses, and two ticks later the action bar
        // reports healthy.
        assertFalse(kit.interactFromF(game.player, AT));
        game.tick(2);
        assertTrue(actionBar(".healthy"));

        game.player.m_21153_(10);
        level.m_7731_(AT, block(SupplyKind.BANDAGES).m_49966_(), 3);
        assertTrue(block(SupplyKind.BANDAGES).interactFromF(game.player, AT));
        // 10 to 13 is 3 health, 15% of the maximum 20, and the single-use block is removed.
        assertEquals(13, game.player.m_21223_(), 1e-4);
        assertTrue(Play.server(AT).m_60795_(), "single-use supplies are gone when used");

        level.m_7731_(AT, block(SupplyKind.PILLS).m_49966_(), 3);
        assertTrue(block(SupplyKind.PILLS).interactFromF(game.player, AT));
        // Pills give the f_19605_ effect for 200; placed again a tick later they are refused and
        // the action bar says already treated.
        assertEquals(200, game.player.m_21124_(MobEffects.f_19605_).m_19557_());
        game.tick();
        level.m_7731_(AT, block(SupplyKind.PILLS).m_49966_(), 3);
        assertFalse(block(SupplyKind.PILLS).interactFromF(game.player, AT));
        game.tick(2);
        assertTrue(actionBar("already_treated"));
    }
}

/*
 * Checks the deployable bags through the shared Play harness, all at one block position, AT. It
 * covers placing a bag by use, healing and refilling through a held F, and the server's own rules
 * for hold and use packets. The reset method runs before each test: it empties AT and the
 * inventory and restores the player's values. The uses method reads the remaining charges from the
 * text of a block state, so charges are read the same way from server and client states.
 */
package com.minefen.scp5ktacz.world;

import com.minefen.scp5ktacz.block.PneumaDeployableBlock;
import com.minefen.scp5ktacz.block.PneumaDeployables;
import com.minefen.scp5ktacz.block.PneumaSounds;
import com.minefen.scp5ktacz.network.C2SDeployableHoldPacket;
import com.minefen.scp5ktacz.network.C2SUseDeployablePacket;
import com.minefen.scp5ktacz.network.Scp5kNetwork;
import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class DeployableTest {
    static Game game;
    static ServerLevel level;
    /**
     * Every bag in these tests is placed here, and reset clears this position before each test.
     */
    static final BlockPos AT = new BlockPos(0, 64, 2);

    @BeforeAll
    static void start() {
        game = Play.start();
        level = game.server.m_129783_();
    }

    @BeforeEach
    void reset() {
        // Clears AT, empties every inventory slot and sets the player's values to 20 and 0. The
        // two ticks then let the client catch up.
        level.m_7471_(AT, false);
        game.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        game.player.m_21153_(20);
        game.player.m_7911_(0);
        game.tick(2);
    }

    /**
     * Parses the single digit after uses_remaining= in the state's text. A state without that
     * property, such as an emptied position, reads as 0.
     */
    static int uses(BlockState state) {
        Matcher m = Pattern.compile("uses_remaining=(\\d)").matcher(state.toString());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static PneumaDeployableBlock put(PneumaDeployableBlock bag) {
        // Sets the bag's default state directly with flag 3, instead of placing it by hand as the
        // first test does.
        level.m_7731_(AT, bag.m_49966_(), 3);
        return bag;
    }

    @Test
    void placedBagSoundsAndHeldFHealsAndSpendsACharge() {
        Play.hold(new ItemStack(PneumaDeployables.PAYDAY3_MEDIC.get()));
        // Aims at the floor under AT, so the use places the bag there.
        Play.lookAt(0.5, 64, 2.5);
        Play.use();
        assertSame(PneumaDeployables.PAYDAY3_MEDIC.get(), Play.client(AT).m_60734_());
        assertTrue(level.playedSounds.stream().anyMatch(s -> s.sound().m_11660_().m_135815_().startsWith("payday_deploy_")));

        game.player.m_21153_(5);
        // Now aims at the bag itself. A plain use must not heal; only the held F does.
        Play.lookAt(0.5, 64.3, 2.5);
        Play.use();
        assertEquals(5, game.player.m_21223_(), "a right click does not bypass the hold");
        assertTrue(Play.holdF(() -> game.player.m_21223_() == 20), "35 health healed through the held F");
        // The charge left after one heal must be the same in the server and client states.
        assertEquals(5, uses(Play.server(AT)));
        assertEquals(5, uses(Play.client(AT)), "the client sees the charge spent");
        assertTrue(level.playedSounds.stream().anyMatch(s -> s.sound() == PneumaSounds.MEDIC_1.get()
                || s.sound() == PneumaSounds.MEDIC_2.get() || s.sound() == PneumaSounds.MEDIC_3.get()));
    }

    @Test
    void ammoBagFillsTheReserveToSixMagazinesThenRefusesWithoutSpendingACharge() {
        game.player.m_150109_().m_6836_(5, Play.rifle());
        PneumaDeployableBlock bag = put(PneumaDeployables.PAYDAY2_AMMO.get());
        // Each use adds 60 rounds, which is two magazines. At 180 rounds, six magazines, the
        // reserve is full.
        for (int rounds : new int[] {60, 120, 180}) {
            assertTrue(bag.interactFromF(game.player, AT));
            assertEquals(rounds, Play.rounds(game.player), "two magazines a use");
        }
        // Three uses leave one charge, and the refused fourth use must keep it at 1.
        assertEquals(1, uses(Play.server(AT)));
        assertFalse(bag.interactFromF(game.player, AT), "the reserve is full");
        assertEquals(1, uses(Play.server(AT)));
    }

    @Test
    void healthAndArmorKindsAndTheLastChargeRemovingTheBag() {
        game.player.m_21153_(2);
        // First aid heals from 2 to full and spends its single charge, so the bag is gone on the
        // server at once and on the client after two ticks.
        assertTrue(put(PneumaDeployables.PAYDAY2_FIRST_AID.get()).interactFromF(game.player, AT));
        assertEquals(20, game.player.m_21223_(), "full heal");
        assertTrue(Play.server(AT).m_60795_(), "its only charge was used");
        game.tick(2);
        assertTrue(Play.client(AT).m_60795_());

        PneumaDeployableBlock armor = put(PneumaDeployables.PAYDAY3_ARMOR.get());
        // Each use adds 5, so three uses reach 15. The fourth use reaches the cap of 20 and spends
        // the last of four charges, which removes the bag.
        for (int i = 0; i < 3; i++) armor.interactFromF(game.player, AT);
        assertEquals(15, game.player.m_6103_(), 1e-6);
        armor.interactFromF(game.player, AT);
        assertEquals(20, game.player.m_6103_(), 1e-6, "absorption stops at 20");
        assertTrue(Play.server(AT).m_60795_());
    }

    static void send(Object message) {
        // Sends the message as the client would, so the server's packet handling runs rather than
        // the block method.
        Scp5kNetwork.CHANNEL.sendToServer(message);
    }

    @Test
    void theServerFinishesAHoldOnlyAfterItsOwnTimerOnceAndWhileLookedAt() throws Exception {
        put(PneumaDeployables.PAYDAY2_MEDIC_UPGRADED.get());
        game.player.m_21153_(5);
        Play.lookAt(0.5, 64.3, 2.5);
        // The hold starts and the use is sent at the same moment. The server's timer has not run
        // out, so health stays at 5.
        send(new C2SDeployableHoldPacket(AT, true));
        send(new C2SUseDeployablePacket(AT));
        game.tick(2);
        assertEquals(5, game.player.m_21223_(), "too early");
        Thread.sleep(200);
        // A second hold start while the first hold is still active must not restart the timer,
        // because the use sent right after it heals.
        send(new C2SDeployableHoldPacket(AT, true));
        send(new C2SUseDeployablePacket(AT));
        game.tick(2);
        assertEquals(20, game.player.m_21223_());
        game.player.m_21153_(5);
        // Without a new hold start, the same hold gives no second use. One charge was spent, which
        // leaves 3.
        send(new C2SUseDeployablePacket(AT));
        game.tick(2);
        assertEquals(5, game.player.m_21223_(), "one use per hold");
        assertEquals(3, uses(Play.server(AT)));

        // Even after releasing and starting a fresh hold, looking away and waiting 400 ms means
        // the use must be refused.
        send(new C2SDeployableHoldPacket(AT, false));
        send(new C2SDeployableHoldPacket(AT, true));
        Play.lookAt(5, 64, -5);
        Thread.sleep(400);
        send(new C2SUseDeployablePacket(AT));
        game.tick(2);
        assertEquals(5, game.player.m_21223_(), "the bag is not looked at");
    }
}

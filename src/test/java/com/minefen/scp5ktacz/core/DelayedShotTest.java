/*
 * Checks that firing the gun whose id is the Colt Python shows its local muzzle flash only after
 * the server fires, and that only the shooter gets the confirmation. Two listeners record the
 * local flash: one at the start of each client tick and one at the server-side fire event. A
 * second player then fires from the server side, and the mod channel's recorded deliveries are
 * filtered to that player.
 */
package com.minefen.scp5ktacz.core;

import com.minefen.scp5ktacz.client.fx.Scp5kFiringFx;
import com.minefen.scp5ktacz.client.fx.Scp5kFiringFx.FlashFrame;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.network.*;
import com.tacz.guns.api.entity.*;
import com.tacz.guns.api.event.common.GunFireEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.*;

import java.util.List;

import static com.minefen.scp5ktacz.core.GunKit.GAME;
import static org.junit.jupiter.api.Assertions.*;

class DelayedShotTest {
    private static final String DATA = "{\"ammo\":\"test:357\",\"rpm\":600,\"bullet\":{\"speed\":200}}";
    private static ResourceLocation python;
    private static ResourceLocation glock;
    /** The local flash at the start of each client tick, and when the server fires. */
    private static FlashFrame clientFlash;
    private static FlashFrame flashWhenServerFired;

    @BeforeAll
    static void setUp() {
        python = GunKit.display(GunKit.gun("classicr:colt_python", "pistol", DATA));
        glock = GunKit.display(GunKit.gun("glock", "pistol", DATA));
        GunKit.set(Scp5kWeaponMotionConfig.MUZZLE_FLASH_DURATION_MS, 150);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            if (e.phase == TickEvent.Phase.START) clientFlash = Scp5kFiringFx.localFlash(GAME.localPlayer().m_21205_());
        });
        MinecraftForge.EVENT_BUS.addListener((GunFireEvent e) -> {
            // Client-side fire events are skipped, so the field holds only the state at server
            // firing.
            if (e.getLogicalSide().isClient()) return;
            if (e.getShooter() == GAME.player) flashWhenServerFired = Scp5kFiringFx.localFlash(GAME.localPlayer().m_21205_());
        });
    }

    @Test
    void coltPythonFlashesWhenTheServerConfirmsTheShot() {
        GunKit.hold(GunKit.stack(python));
        GunKit.fire();
        // If the server's fire event found a local flash already showing, this would fail.
        assertNull(flashWhenServerFired, "no flash before the server fired");
        GAME.tick();
        // The tick after the server fired starts with the flash in place.
        assertNotNull(clientFlash, "S2CConfirmedDelayedShotPacket ran the flash");
        assertEquals(python, clientFlash.gunId());
    }

    private static List<Object> shotsFor(ServerPlayer shooter, ResourceLocation gun) {
        // A 600 rpm gun needs 100 ms between shots, so the 110 ms wait lets the same gun fire
        // again.
        GunKit.sleep(110);
        // The gun is put straight into the other player's selected slot, with no ticks in between.
        shooter.m_150109_().m_6836_(shooter.m_150109_().f_35977_, GunKit.stack(gun));
        List<SimpleChannel.RemoteDelivery> sent = Scp5kNetwork.CHANNEL.remoteDeliveries();
        int before = sent.size();
        assertEquals(ShootResult.SUCCESS, IGunOperator.fromLivingEntity(shooter).shoot(shooter::m_146909_, shooter::m_146908_, System.currentTimeMillis(), 0));
        // Only the deliveries added during this shot and addressed to the shooter are kept.
        return sent.subList(before, sent.size()).stream().filter(d -> d.player() == shooter).map(d -> d.message()).toList();
    }

    @Test
    void onlyThePythonsShooterIsTold() {
        ServerPlayer other = GAME.addPlayer("Gunslinger");
        // Moves the other player well away from the test player.
        other.m_6034_(40, 64, 0.5);
        List<Object> sent = shotsFor(other, python);
        // The Python sends exactly one message of this type, and the Glock sends none.
        assertTrue(sent.size() == 1 && sent.get(0) instanceof S2CConfirmedDelayedShotPacket, sent.toString());
        assertEquals(List.of(), shotsFor(other, glock));
    }
}

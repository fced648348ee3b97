/*
 * Checks the physical-aim state the server keeps from the client's PhysicalAimPacket. A bullet
 * leaves from the reported muzzle along the reported weapon axis. The server clamps values,
 * ignores older or non-finite packets, lets the state expire, and drops it without a gun. At full
 * ADS only the sightline is kept unless a real wall deflects the gun. The muzzle origin stops
 * short of walls and stays back behind entities, and shotgun pellets keep their spread. A listener
 * saves the state at each server shot. After each test the wall is cleared, the rifle is given
 * back, and a neutral packet is sent.
 */
package com.minefen.scp5ktacz.core;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.network.*;
import com.minefen.scp5ktacz.util.Scp5kBallistics;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.*;

import java.lang.reflect.Field;
import java.util.List;

import static com.minefen.scp5ktacz.core.GunKit.GAME;
import static org.junit.jupiter.api.Assertions.*;

class PhysicalAimTest {
    /**
     * A standing inaccuracy of 6 gives the pellets spread, and zero friction keeps bullet speed
     * constant.
     */
    private static final String DATA = "{\"ammo\":\"test:556\",\"rpm\":600,\"inaccuracy\":{\"stand\":6},\"bullet\":{\"speed\":200,\"friction\":0%s}}";
    private static ResourceLocation rifle;
    private static ResourceLocation shotgun;
    private static PhysicalAimState atShot;
    /**
     * Starts at 2^40 and rises with each packet, so packets sent here count as newer than the
     * client's.
     */
    private static long sequence = 1L << 40;

    @BeforeAll
    static void pack() {
        rifle = GunKit.display(GunKit.gun("rifle", "rifle", DATA.formatted("")));
        shotgun = GunKit.display(GunKit.gun("shotgun", "shotgun", DATA.formatted(",\"bullet_amount\":4")));
        MinecraftForge.EVENT_BUS.addListener((GunFireEvent e) -> {
            if (e.getLogicalSide().isServer()) atShot = PhysicalAimStateManager.getFresh(GAME.player);
        });
        GunKit.hold(GunKit.stack(rifle));
    }

    @AfterEach
    void reset() {
        wall(Blocks.f_50016_);
        GunKit.hold(GunKit.stack(rifle));
        // A NaN pitch is not finite, so, as the expiry test shows with infinity, the server keeps
        // no fresh state after this.
        accept(false, false, false, 0, Float.NaN, 0, 0, 0);
        GAME.tick(3);
    }

    private static void wall(Block block) {
        // The block sits at z 1, directly in front of the player at eye height.
        GAME.server.m_129783_().m_7731_(new BlockPos(0, 65, 1), block.m_49966_(), 3);
    }

    /** What the server keeps of a PhysicalAimPacket newer than the client's. */
    private static PhysicalAimState accept(boolean origin, boolean sightline, boolean wall, float aim, float pitch, float yaw,
            float side, float forward) {
        PhysicalAimStateManager.accept(GAME.player, new PhysicalAimPacket(true, origin, sightline, wall, aim, pitch, yaw, side,
                forward, -side, ++sequence));
        return PhysicalAimStateManager.getFresh(GAME.player);
    }

    private static Vec3 muzzle(ServerPlayer p, PhysicalAimState s) {
        Vec3 view = Vec3.m_82498_(p.m_146909_(), p.m_146908_());
        Vec3 right = new Vec3(-view.f_82481_, 0, view.f_82479_).m_82541_();
        // Muzzle = eye + right × side + (right × view) × up + view × forward, with right taken as
        // (-z, 0, x) of the view.
        return p.m_146892_().m_82549_(right.m_82490_(s.sideOffset())).m_82549_(right.m_82537_(view).m_82541_().m_82490_(s.upOffset()))
                .m_82549_(view.m_82490_(s.forwardOffset()));
    }

    private static Vec3 start(EntityKineticBullet bullet) throws ReflectiveOperationException {
        // The bullet's start is a private field, so it is read by reflection.
        Field field = EntityKineticBullet.class.getDeclaredField("startPos");
        field.setAccessible(true);
        return (Vec3) field.get(bullet);
    }

    private static void assertVec(Vec3 expected, Vec3 actual, double tolerance) {
        assertEquals(0, expected.m_82554_(actual), tolerance, expected + " vs " + actual);
    }

    @Test
    void bulletLeavesTheSentMuzzleAlongTheSentWeaponAxis() throws ReflectiveOperationException {
        EntityKineticBullet bullet = GunKit.fire();
        PhysicalAimState s = atShot;
        assertTrue(s.directionActive() && s.originActive());
        // The display's muzzle bone rotation of 2 and 3 degrees arrives as pitch -2 and yaw -3.
        assertEquals(-2, s.pitchOffset(), 0.2);
        assertEquals(-3, s.yawOffset(), 0.2);
        assertTrue(s.forwardOffset() > 0.3 && Math.abs(s.sideOffset()) > 0.1, s.toString());
        ServerPlayer p = GAME.player;
        assertVec(muzzle(p, s), start(bullet), 1e-6);
        // The velocity follows the view angles plus the offsets, with length 10.
        assertVec(Vec3.m_82498_(p.m_146909_() + s.pitchOffset(), p.m_146908_() + s.yawOffset()).m_82490_(10), bullet.m_20184_(), 1e-4);
    }

    @Test
    void serverClampsWhatTheClientSendsAndLetsItExpire() {
        PhysicalAimState s = accept(true, false, false, -3, -200, 100, -5, 9);
        // The clamps turn aim -3 into 0, pitch -200 into -55, yaw 100 into 24, side -5 into -0.65,
        // forward 9 into 1.75 and up 5 into 0.65.
        assertEquals(List.of(0f, -55f, 24f, -0.65f, 1.75f, 0.65f), List.of(s.aimingProgress(), s.pitchOffset(), s.yawOffset(),
                s.sideOffset(), s.forwardOffset(), s.upOffset()));
        assertEquals(0, accept(true, false, false, 0, 0, 0, 0, -1).forwardOffset());
        s = accept(false, false, false, 0, 10, 0, 0.3f, 1);
        // With origin off, the offsets are zeroed but pitch 10 is kept.
        assertEquals(List.of(0f, 0f, 0f), List.of(s.sideOffset(), s.forwardOffset(), s.upOffset()), "origin off");
        // A sequence lower than the last one is ignored, so pitch stays 10.
        PhysicalAimStateManager.accept(GAME.player, new PhysicalAimPacket(true, true, false, false, 0, 5, 0, 0, 0, 0, sequence - 5));
        assertEquals(10, PhysicalAimStateManager.getFresh(GAME.player).pitchOffset(), "older packet");
        assertNull(accept(true, false, false, 0, Float.POSITIVE_INFINITY, 0, 0, 0), "not finite");
        assertNotNull(accept(true, false, false, 0, 1, 1, 0, 1));
        GAME.tick(Scp5kCommonConfig.PHYSICAL_STATE_EXPIRY_TICKS.get() + 1);
        assertNull(PhysicalAimStateManager.getFresh(GAME.player), "expired");
        GunKit.hold(ItemStack.f_41583_);
        // With an empty hand, no state is kept.
        assertNull(accept(true, false, false, 0, 1, 1, 0, 1), "no gun");
    }

    @Test
    void fullAdsKeepsOnlyTheSightlineUnlessAWallDeflectsTheGun() {
        // Aim 0.9 with the wall flag but no block gives nothing active and a pitch clamped to -55.
        PhysicalAimState s = accept(true, false, true, 0.9f, -70, 2, 0.2f, 1);
        assertFalse(s.directionActive() || s.originActive() || s.wallDeflected(), "no wall");
        assertEquals(-55, s.pitchOffset());
        s = accept(true, true, false, 0.9f, 1, 2, 0.2f, 1);
        assertTrue(s.directionActive() && !s.originActive(), "sightline direction only");
        wall(Blocks.f_50069_);
        // With a real stone wall the deflection is kept, and pitch may go past -55 to -70.
        s = accept(true, false, true, 0.9f, -70, 2, 0.2f, 1);
        assertTrue(s.directionActive() && s.originActive() && s.wallDeflected(), s.toString());
        assertEquals(-70, s.pitchOffset(), "further down at a wall");
    }

    @Test
    void muzzleOriginStopsBeforeWallsAndStaysBackBehindEntities() {
        ServerPlayer p = GAME.player;
        PhysicalAimState s = new PhysicalAimState(true, true, false, false, 0, 0, 0, 0, 1.2f, 0, 1, 0);
        var data = TimelessAPI.getCommonGunIndex(rifle).orElseThrow().getGunData().getBulletData();
        EntityKineticBullet[] b = {new EntityKineticBullet(p.m_9236_(), p, rifle, data, 1), new EntityKineticBullet(p.m_9236_(), p, rifle, data, 1)};
        Vec3 spawn = b[0].m_20182_();
        wall(Blocks.f_50069_);
        Scp5kBallistics.applyMuzzleOrigin(p, b[0], s);
        // The bullet stops 0.04 short of the wall face at z 1.
        assertEquals(1 - 0.04, b[0].m_20189_(), 1e-6, "short of the wall");
        wall(Blocks.f_50016_);
        ServerPlayer other = GAME.addPlayer("Blocker");
        // The blocker stands between the eye and the muzzle point. The bullet then stays exactly
        // at its spawn point, with zero tolerance.
        other.m_6034_(0.5, 64.5, 1.3);
        Scp5kBallistics.applyMuzzleOrigin(p, b[1], s);
        other.m_6034_(40, 64, 0.5);
        assertVec(spawn, b[1].m_20182_(), 0);
    }

    @Test
    void spreadStaysForPellets() {
        GunKit.hold(GunKit.stack(shotgun));
        List<EntityKineticBullet> before = GunKit.bullets();
        GunKit.fire();
        // Four pellets give four distinct directions, so the spread is not collapsed onto one
        // weapon axis.
        assertEquals(4, GunKit.bullets().stream().filter(b -> !before.contains(b)).map(b -> b.m_20184_().m_82541_()).distinct().count());
    }
}

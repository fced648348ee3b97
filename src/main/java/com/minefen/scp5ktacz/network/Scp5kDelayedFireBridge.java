/*
 * Listens for TACZ gun-fire events on the server and, only for the gun id held in COLT_PYTHON,
 * sends the shooting player an S2CConfirmedDelayedShotPacket. The client then plays its delayed
 * firing effects only for shots the server actually let through.
 */
package com.minefen.scp5ktacz.network;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Server-authoritative bridge for delayed Colt Python client FX. */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class Scp5kDelayedFireBridge {
    private static final ResourceLocation COLT_PYTHON =
        new ResourceLocation("classicr", "colt_python");

    private Scp5kDelayedFireBridge() {
    }

    /**
     * Uses an exact ResourceLocation match, so null or any other id returns false.
     */
    public static boolean isDelayedGun(ResourceLocation gunId) {
        return COLT_PYTHON.equals(gunId);
    }

    /**
     * Lowest priority runs after other listeners, so the isCanceled check sees their final
     * decision; cancelled shots, client-side events and non-player shooters send nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGunFire(GunFireEvent event) {
        if (!event.getLogicalSide().isServer()
            || event.isCanceled()
            || !(event.getShooter() instanceof ServerPlayer shooter)) {
            return;
        }

        IGun gun = IGun.getIGunOrNull(event.getGunItemStack());
        if (gun == null || !isDelayedGun(gun.getGunId(event.getGunItemStack()))) {
            return;
        }

        Scp5kNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> shooter),
            new S2CConfirmedDelayedShotPacket()
        );
    }
}

/*
 * Declares the mod's single SimpleChannel and registers seven packet types on it during common
 * setup: five sent from client to server and two from server to client. Every message is encoded,
 * decoded and then handled on the main game thread. sendServerConfig is the one helper here for
 * pushing a config snapshot to a player.
 */
package com.minefen.scp5ktacz.network;

import com.minefen.scp5ktacz.config.SyncedServerConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Owns all server/client packets used by the mod. */
public final class Scp5kNetwork {
    /**
     * Both sides must report this exact string or the channel refuses the connection; changing any
     * packet id, direction or layout calls for a new value so that mismatched builds cannot
     * connect.
     */
    private static final String PROTOCOL = "8-delayed-shot-fx";
    /**
     * Discriminators must be unique within CHANNEL and identical on client and server; reusing a
     * number would make one packet decode as another.
     */
    private static final int PHYSICAL_AIM_PACKET_ID = 0;
    private static final int SERVER_CONFIG_PACKET_ID = 1;
    private static final int SERVER_CONFIG_REQUEST_PACKET_ID = 2;
    private static final int USE_DEPLOYABLE_PACKET_ID = 3;
    private static final int DEPLOYABLE_HOLD_PACKET_ID = 4;
    private static final int FREE_REFIT_PACKET_ID = 5;
    private static final int CONFIRMED_DELAYED_SHOT_PACKET_ID = 6;

    /**
     * Both clients and servers check the version with String.equals on PROTOCOL, so no range of
     * versions is accepted.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
        new ResourceLocation("tacz_project_pneuma", "main")
    )
        .networkProtocolVersion(() -> PROTOCOL)
        .clientAcceptedVersions(PROTOCOL::equals)
        .serverAcceptedVersions(PROTOCOL::equals)
        .simpleChannel();

    private Scp5kNetwork() {
    }

    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Registration is queued with enqueueWork so it runs on the main thread after parallel
        // setup, not at the same time as other setup work.
        event.enqueueWork(() -> {
            // consumerMainThread delivers each message on the main game thread instead of the
            // network thread.
            CHANNEL.messageBuilder(
                PhysicalAimPacket.class,
                PHYSICAL_AIM_PACKET_ID,
                NetworkDirection.PLAY_TO_SERVER
            )
                .encoder(PhysicalAimPacket::encode)
                .decoder(PhysicalAimPacket::decode)
                .consumerMainThread(PhysicalAimPacket::handle)
                .add();

            CHANNEL.messageBuilder(
                ServerConfigPacket.class,
                SERVER_CONFIG_PACKET_ID,
                NetworkDirection.PLAY_TO_CLIENT
            )
                .encoder(ServerConfigPacket::encode)
                .decoder(ServerConfigPacket::decode)
                .consumerMainThread(ServerConfigPacket::handle)
                .add();

            CHANNEL.messageBuilder(
                ServerConfigRequestPacket.class,
                SERVER_CONFIG_REQUEST_PACKET_ID,
                NetworkDirection.PLAY_TO_SERVER
            )
                    .encoder(ServerConfigRequestPacket::encode)
                    .decoder(ServerConfigRequestPacket::decode)
                    .consumerMainThread(ServerConfigRequestPacket::handle)
                    .add();

            CHANNEL.messageBuilder(
                    C2SUseDeployablePacket.class,
                    USE_DEPLOYABLE_PACKET_ID,
                    NetworkDirection.PLAY_TO_SERVER
                )
                    .encoder(C2SUseDeployablePacket::encode)
                    .decoder(C2SUseDeployablePacket::decode)
                    .consumerMainThread(C2SUseDeployablePacket::handle)
                    .add();

            CHANNEL.messageBuilder(
                    C2SDeployableHoldPacket.class,
                    DEPLOYABLE_HOLD_PACKET_ID,
                    NetworkDirection.PLAY_TO_SERVER
                )
                    .encoder(C2SDeployableHoldPacket::encode)
                    .decoder(C2SDeployableHoldPacket::decode)
                    .consumerMainThread(C2SDeployableHoldPacket::handle)
                    .add();

            CHANNEL.messageBuilder(
                    C2SFreeRefitPacket.class,
                    FREE_REFIT_PACKET_ID,
                    NetworkDirection.PLAY_TO_SERVER
                )
                    .encoder(C2SFreeRefitPacket::encode)
                    .decoder(C2SFreeRefitPacket::decode)
                    .consumerMainThread(C2SFreeRefitPacket::handle)
                    .add();

            CHANNEL.messageBuilder(
                    S2CConfirmedDelayedShotPacket.class,
                    CONFIRMED_DELAYED_SHOT_PACKET_ID,
                    NetworkDirection.PLAY_TO_CLIENT
                )
                    .encoder(S2CConfirmedDelayedShotPacket::encode)
                    .decoder(S2CConfirmedDelayedShotPacket::decode)
                    .consumerMainThread(S2CConfirmedDelayedShotPacket::handle)
                    .add();
        });
    }

    /**
     * A null player sends nothing; the snapshot is built at send time, so each call reflects the
     * current server config.
     */
    public static void sendServerConfig(ServerPlayer player) {
        if (player != null) {
            CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ServerConfigPacket(SyncedServerConfig.createSnapshot())
            );
        }
    }
}

// Stand-in for Forge 47 net.minecraftforge.network.PacketDistributor: chooses the players a server message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** Players in the entity's level stand for the players tracking it, plus the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player player : entity.m_9236_().m_6907_()) {
            if (player instanceof ServerPlayer serverPlayer) players.add(serverPlayer);
        }
        if (entity instanceof ServerPlayer self && !players.contains(self)) players.add(self);
        return players;
    });

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** The receiving players, resolved when the message is sent. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}

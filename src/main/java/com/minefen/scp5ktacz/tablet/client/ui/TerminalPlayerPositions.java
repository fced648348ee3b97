/*
 * Holds the latest map roster from the server and turns it into named markers for the map view.
 * accept keeps a roster only when TerminalController accepts its nonce, and clear drops it.
 * markers reads the roster against the current dimension.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

/** The last player roster the server sent for the map page of the open session. */
public final class TerminalPlayerPositions {
    public record Marker(UUID id, String name, double x, double z, boolean self) {}

    private static TerminalNetwork.MapRoster roster;

    private TerminalPlayerPositions() {}

    public static void accept(TerminalNetwork.MapRoster message) {
        // A roster whose nonce is not accepted leaves the previous roster in place.
        if (TerminalController.acceptsMapNonce(message.nonce())) roster = message;
    }

    public static void clear() { roster = null; }

    public static List<Marker> markers(ResourceLocation dimension) {
        Minecraft mc = Minecraft.m_91087_();
        // A roster for another dimension produces no markers, as does a missing roster or local
        // player.
        if (roster == null || mc.f_91074_ == null || !roster.dimension().equals(dimension)) return List.of();
        UUID me = mc.f_91074_.m_20148_();
        List<Marker> markers = new ArrayList<>();
        for (TerminalNetwork.MapMember member : roster.players()) {
            PlayerInfo info = mc.m_91403_() == null ? null : mc.m_91403_().m_104949_(member.id());
            // Players missing from the tab list show the first 8 characters of their UUID, for
            // example "123e4567" for 123e4567-e89b-....
            String name = info != null ? info.m_105312_().getName() : member.id().toString().substring(0, 8);
            markers.add(new Marker(member.id(), name, member.x(), member.z(), member.id().equals(me)));
        }
        return markers;
    }
}

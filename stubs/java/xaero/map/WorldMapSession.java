// Stand-in for Xaero's World Map 1.20.1 xaero.map.WorldMapSession: the map session of the client's current connection and
// its map processor; there is none while the mod is not loaded.
package xaero.map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.fml.ModList;

public class WorldMapSession {
    private static WorldMapSession current;
    private final ClientPacketListener connection;
    private final MapProcessor mapProcessor = new MapProcessor();

    private WorldMapSession(ClientPacketListener connection) {
        this.connection = connection;
    }

    public static WorldMapSession getCurrentSession() {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection == null || !ModList.get().isLoaded("xaeroworldmap")) return null;
        if (current == null || current.connection != connection) current = new WorldMapSession(connection);
        return current;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}

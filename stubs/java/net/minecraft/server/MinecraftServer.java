// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer (SRG names): the integrated server: its levels, player
// list, tick counter and main-thread task queue (thread-safe; drained each tick).
package net.minecraft.server;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer implements Executor {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final WorldData worldData;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(String levelName) {
        worldData = () -> levelName;
        // Only the overworld is created here. Vanilla also creates the nether and the end.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        playerList = new PlayerList();
    }

    public RegistryAccess m_206579_() { return registryAccess; }
    public WorldData m_129910_() { return worldData; }
    public PlayerList m_6846_() { return playerList; }
    public int m_129921_() { return tickCount; }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /**
     * Every task waits for the next tick here, even one submitted on the server thread. Vanilla
     * runs such a task at once.
     */
    @Override public void execute(Runnable task) { tasks.add(task); }

    // One server tick, inside Forge's server tick events: queued tasks, then every level (time and entities)
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.m_8793_(hasTimeLeft);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}

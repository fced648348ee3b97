// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.ReloadableResourceManager (SRG names): the class-path
// resources plus the listeners a reload runs, in registration order.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ReloadableResourceManager implements ResourceManager {
    private final ResourceManager resources;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public ReloadableResourceManager(PackType type) { resources = new MultiPackResourceManager(type, ReloadableResourceManager.class.getClassLoader()); }

    public void m_7217_(PreparableReloadListener listener) { listeners.add(listener); }

    // Runs every listener that reloads in one step (all here: packs do not change at run time)
    public void reload() {
        for (PreparableReloadListener l : List.copyOf(listeners)) if (l instanceof ResourceManagerReloadListener r) r.m_6213_(this);
    }

    @Override public java.util.Set<String> m_7187_() { return resources.m_7187_(); }
    @Override public Optional<Resource> m_213713_(ResourceLocation id) { return resources.m_213713_(id); }
}

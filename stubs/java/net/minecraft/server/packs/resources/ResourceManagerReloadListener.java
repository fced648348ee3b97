// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.ResourceManagerReloadListener (SRG names): reloads in one
// step on the main thread.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);
}

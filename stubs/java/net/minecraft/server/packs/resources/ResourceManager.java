// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.ResourceManager (SRG names): the loaded packs' resources.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
    java.util.Set<String> m_7187_();
}

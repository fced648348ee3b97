// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.PackType (SRG names): the client assets.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets");

    private final String directory;

    PackType(String directory) { this.directory = directory; }

    public String m_10305_() { return directory; }
}

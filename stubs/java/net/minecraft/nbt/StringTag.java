// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.StringTag: a string NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    final String data;

    StringTag(String data) { this.data = data; }

    @Override public byte m_7060_() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    /**
     * No escaping here, unlike vanilla's SNBT quoting.
     */
    @Override public String toString() { return '"' + data + '"'; }
}

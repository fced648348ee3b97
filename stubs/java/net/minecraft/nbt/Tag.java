// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.Tag (SRG names): an NBT value with its type id and binary form.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    // type ids: 0 end, 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 10 compound, 11 int array; 99 = any number in contains()
    byte m_7060_();
    Tag m_6426_();
    void m_6434_(DataOutput out) throws IOException;
}

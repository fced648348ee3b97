// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ByteTag: a byte NBT value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    ByteTag(byte value) { super(value); }

    @Override public byte m_7060_() { return 1; }
}

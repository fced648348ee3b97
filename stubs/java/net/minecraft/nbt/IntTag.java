// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.IntTag: a int NBT value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    IntTag(int value) { super(value); }

    @Override public byte m_7060_() { return 3; }
}

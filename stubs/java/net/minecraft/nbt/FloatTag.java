// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.FloatTag: a float NBT value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    FloatTag(float value) { super(value); }

    @Override public byte m_7060_() { return 5; }
}

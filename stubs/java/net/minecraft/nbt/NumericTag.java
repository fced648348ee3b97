// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NumericTag: base of the number tags (byte, int, long, float, double).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    final Number data;

    NumericTag(Number data) { this.data = data; }

    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException {
        switch (m_7060_()) {
            case 1 -> out.writeByte(data.byteValue());
            case 3 -> out.writeInt(data.intValue());
            case 4 -> out.writeLong(data.longValue());
            case 5 -> out.writeFloat(data.floatValue());
            default -> out.writeDouble(data.doubleValue());
        }
    }
    /**
     * Floats and doubles compare by Number.equals here, so NaN equals NaN and 0.0 differs from
     * -0.0. Vanilla compares them with ==.
     */
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return String.valueOf(data); }
}

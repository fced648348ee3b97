// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtIo (SRG names): binary NBT of a root compound (unnamed, as in network form).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.m_6434_(out);
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) read(type, in);
    }

    /**
     * Only byte, int, long, float, double, string, int-array and compound tags are read. Any other
     * type id, such as a list, fails with IOException here, whereas vanilla reads every tag type.
     */
    private static Tag read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 1 -> new ByteTag(in.readByte());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> new FloatTag(in.readFloat());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> new StringTag(in.readUTF());
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new IntArrayTag(a);
            }
            case 10 -> {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.tags.put(key, read(t, in));
                }
                yield c;
            }
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}

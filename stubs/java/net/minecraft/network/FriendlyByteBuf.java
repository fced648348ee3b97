// Stand-in for Minecraft 1.20.1 net.minecraft.network.FriendlyByteBuf (SRG names): a netty ByteBuf over the given buffer's
// bytes with the game's encodings (VarInt, UTF-8 strings, UUID, BlockPos, ResourceLocation, NBT, byte arrays).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Vanilla forwards every call to the source buffer. This duplicate shares the source's bytes
     * but keeps its own reader and writer indices, so reading or writing here leaves the source's
     * indices where they were.
     */
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) { writeByte(value & 127 | 128); value >>>= 7; }
        writeByte(value);
        return this;
    }
    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3 || length < 0) throw new IllegalStateException("The received encoded string buffer length is invalid: " + length);
        String s = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf m_130064_(BlockPos pos) { writeLong(pos.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130072_(id.toString(), 32767); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    public FriendlyByteBuf m_130087_(byte[] bytes) { m_130130_(bytes.length); writeBytes(bytes); return this; }
    public byte[] m_130101_(int maxSize) {
        int length = m_130242_();
        if (length > maxSize || length < 0) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return bytes;
    }

    // A null tag is written as the single end byte
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) { writeByte(0); return this; }
        try { NbtIo.m_128941_(tag, new ByteBufOutputStream(this)); } catch (IOException e) { throw new IllegalArgumentException(e); }
        return this;
    }
    /**
     * No size limit is applied to the tag read here. Vanilla caps the accounted size of a read tag
     * at 2 MiB and fails beyond it.
     */
    public CompoundTag m_130260_() {
        int start = readerIndex();
        if (readByte() == 0) return null;
        readerIndex(start);
        try { return NbtIo.m_128928_(new ByteBufInputStream(this)); } catch (IOException e) { throw new IllegalStateException(e); }
    }
}

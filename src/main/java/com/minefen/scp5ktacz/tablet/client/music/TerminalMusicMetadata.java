package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import net.minecraftforge.fml.loading.FMLPaths;

final class TerminalMusicMetadata {
    private TerminalMusicMetadata() {
    }

    record Metadata(String title, String artist, String album, Path cover) {
        static Metadata empty() {
            return new Metadata("", "", "", null);
        }
    }

    static Metadata read(Path path) {
        try {
            String ext = TerminalMusicBroadcaster.extension(path);
            if ("mp3".equals(ext)) {
                Metadata id3 = readId3(path);
                if (!blank(id3.title) || !blank(id3.artist) || !blank(id3.album) || id3.cover != null)
                    return id3;
            }
            if ("ogg".equals(ext)) {
                Metadata vorbis = readVorbis(path);
                if (!blank(vorbis.title) || !blank(vorbis.artist) || !blank(vorbis.album) || vorbis.cover != null)
                    return vorbis;
            }
            return readJavaSoundProperties(path);
        } catch (Throwable ex) {
            FoundationTabletModule.LOG.debug("Could not read local music metadata for {}", path, ex);
            return Metadata.empty();
        }
    }

    private static Metadata readJavaSoundProperties(Path path) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(path.toFile());
            Map<String, Object> p = format.properties();
            String title = value(p, "title");
            String artist = first(value(p, "author"), value(p, "artist"));
            String album = value(p, "album");
            return new Metadata(title, artist, album, null);
        } catch (Throwable ignored) {
            return Metadata.empty();
        }
    }

    private static Metadata readId3(Path path) throws Exception {
        try (InputStream in = Files.newInputStream(path)) {
            byte[] header = in.readNBytes(10);
            if (header.length < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3')
                return Metadata.empty();
            int version = header[3] & 0xff;
            if (version < 3 || version > 4)
                return Metadata.empty();
            int size = synchsafe(header, 6);
            if (size <= 0 || size > 16 * 1024 * 1024)
                return Metadata.empty();
            byte[] bytes = in.readNBytes(size);
            if (bytes.length < size)
                return Metadata.empty();
            String title = "", artist = "", album = "";
            Path cover = null;
            for (int offset = 0; offset + 10 <= bytes.length; ) {
                String id = new String(bytes, offset, 4, StandardCharsets.ISO_8859_1);
                // Zero-filled frame id marks the start of padding
                if (id.chars().allMatch(ch -> ch == 0))
                    break;
                int frameSize = version == 4 ? synchsafe(bytes, offset + 4) : be32(bytes, offset + 4);
                if (frameSize <= 0 || offset + 10 + frameSize > bytes.length)
                    break;
                byte[] frame = Arrays.copyOfRange(bytes, offset + 10, offset + 10 + frameSize);
                switch (id) {
                    case "TIT2" -> title = decodeTextFrame(frame);
                    case "TPE1" -> artist = decodeTextFrame(frame);
                    case "TALB" -> album = decodeTextFrame(frame);
                    case "APIC" -> {
                        byte[] image = decodeApic(frame);
                        if (image != null)
                            cover = cacheCover(path, image);
                    }
                    default -> {
                    }
                }
                offset += 10 + frameSize;
            }
            return new Metadata(clean(title), clean(artist), clean(album), cover);
        }
    }

    private static Metadata readVorbis(Path path) throws Exception {
        Map<String, String> comments = new HashMap<>();
        byte[] picture = null;
        try (InputStream in = Files.newInputStream(path)) {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            byte[] fixed = new byte[27];
            int packets = 0;
            while (in.readNBytes(fixed, 0, fixed.length) == fixed.length && packets < 8) {
                if (fixed[0] != 'O' || fixed[1] != 'g' || fixed[2] != 'g' || fixed[3] != 'S')
                    break;
                int segments = fixed[26] & 0xff;
                byte[] lace = in.readNBytes(segments);
                if (lace.length != segments)
                    break;
                int payloadSize = 0;
                for (byte seg : lace)
                    payloadSize += seg & 0xff;
                byte[] payload = in.readNBytes(payloadSize);
                if (payload.length != payloadSize)
                    break;
                int payloadOffset = 0;
                for (byte seg : lace) {
                    int len = seg & 0xff;
                    packet.write(payload, payloadOffset, len);
                    payloadOffset += len;
                    // A lacing value below 255 ends the current packet
                    if (len < 255) {
                        byte[] complete = packet.toByteArray();
                        packet.reset();
                        packets++;
                        if (complete.length >= 7
                                && complete[0] == 3
                                && complete[1] == 'v'
                                && complete[2] == 'o'
                                && complete[3] == 'r'
                                && complete[4] == 'b'
                                && complete[5] == 'i'
                                && complete[6] == 's') {
                            parseVorbisComments(complete, comments);
                            String block = comments.get("METADATA_BLOCK_PICTURE");
                            if (block != null) {
                                picture = decodeFlacPicture(Base64.getDecoder().decode(block));
                            }
                            if (picture == null) {
                                String raw = comments.get("COVERART");
                                if (raw != null) {
                                    picture = Base64.getDecoder().decode(raw);
                                }
                            }
                            Path cover = picture == null ? null : cacheCover(path, picture);
                            return new Metadata(
                                    clean(comments.getOrDefault("TITLE", "")),
                                    clean(comments.getOrDefault("ARTIST", "")),
                                    clean(comments.getOrDefault("ALBUM", "")),
                                    cover
                            );
                        }
                    }
                }
            }
        }
        return Metadata.empty();
    }

    private static void parseVorbisComments(byte[] packet, Map<String, String> out) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            buf.position(7);
            int vendor = buf.getInt();
            if (vendor < 0 || vendor > buf.remaining())
                return;
            buf.position(buf.position() + vendor);
            int count = buf.getInt();
            if (count < 0 || count > 4096)
                return;
            for (int i = 0; i < count && buf.remaining() >= 4; i++) {
                int len = buf.getInt();
                if (len < 0 || len > buf.remaining() || len > 4 * 1024 * 1024)
                    return;
                byte[] bytes = new byte[len];
                buf.get(bytes);
                String entry = new String(bytes, StandardCharsets.UTF_8);
                int equals = entry.indexOf('=');
                if (equals > 0)
                    out.putIfAbsent(entry.substring(0, equals).toUpperCase(Locale.ROOT), entry.substring(equals + 1));
            }
        } catch (Throwable ignored) {
        }
    }

    private static byte[] decodeFlacPicture(byte[] block) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(block).order(ByteOrder.BIG_ENDIAN);
            if (buf.remaining() < 32)
                return null;
            buf.getInt();
            int mimeLen = buf.getInt();
            if (mimeLen < 0 || mimeLen > buf.remaining())
                return null;
            buf.position(buf.position() + mimeLen);
            int descLen = buf.getInt();
            if (descLen < 0 || descLen > buf.remaining())
                return null;
            buf.position(buf.position() + descLen);
            if (buf.remaining() < 20)
                return null;
            buf.getInt();
            buf.getInt();
            buf.getInt();
            buf.getInt();
            int dataLen = buf.getInt();
            if (dataLen <= 0 || dataLen > buf.remaining() || dataLen > 8 * 1024 * 1024)
                return null;
            byte[] image = new byte[dataLen];
            buf.get(image);
            return image;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static byte[] decodeApic(byte[] frame) {
        try {
            if (frame.length < 8)
                return null;
            int encoding = frame[0] & 0xff;
            int pos = 1;
            while (pos < frame.length && frame[pos] != 0)
                pos++;
            if (pos >= frame.length)
                return null;
            pos++;
            if (pos >= frame.length)
                return null;
            pos++;
            if (encoding == 1 || encoding == 2) {
                while (pos + 1 < frame.length && !(frame[pos] == 0 && frame[pos + 1] == 0))
                    pos += 2;
                pos += 2;
            } else {
                while (pos < frame.length && frame[pos] != 0)
                    pos++;
                pos++;
            }
            if (pos >= frame.length)
                return null;
            byte[] image = Arrays.copyOfRange(frame, pos, frame.length);
            return image.length > 8 * 1024 * 1024 ? null : image;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String decodeTextFrame(byte[] frame) {
        if (frame.length <= 1)
            return "";
        int encoding = frame[0] & 0xff;
        Charset charset = switch (encoding) {
            case 1 -> StandardCharsets.UTF_16;
            case 2 -> StandardCharsets.UTF_16BE;
            case 3 -> StandardCharsets.UTF_8;
            default -> StandardCharsets.ISO_8859_1;
        };
        return clean(new String(frame, 1, frame.length - 1, charset));
    }

    private static Path cacheCover(Path source, byte[] image) {
        try {
            if (image == null || image.length < 16 || image.length > 8 * 1024 * 1024)
                return null;
            String ext = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G'
                    ? ".png" : ".jpg";
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(source.toAbsolutePath().normalize().toString().getBytes(StandardCharsets.UTF_8));
            digest.update(Long.toString(Files.size(source)).getBytes(StandardCharsets.UTF_8));
            digest.update(Long.toString(Files.getLastModifiedTime(source).toMillis()).getBytes(StandardCharsets.UTF_8));
            String name = HexFormat.of().formatHex(digest.digest());
            Path dir = FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma").resolve("music_cache");
            Files.createDirectories(dir);
            Path target = dir.resolve(name + ext);
            if (!Files.isRegularFile(target))
                Files.write(target, image);
            return target;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // ID3 synchsafe integer: 7 significant bits per byte
    private static int synchsafe(byte[] data, int offset) {
        return ((data[offset] & 0x7f) << 21) | ((data[offset + 1] & 0x7f) << 14)
                | ((data[offset + 2] & 0x7f) << 7) | (data[offset + 3] & 0x7f);
    }

    private static int be32(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static String value(Map<String, Object> props, String key) {
        Object v = props.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String first(String preferred, String fallback) {
        return blank(preferred) ? fallback : preferred;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String clean(String s) {
        if (s == null)
            return "";
        return s.replace("\u0000", "").trim();
    }
}

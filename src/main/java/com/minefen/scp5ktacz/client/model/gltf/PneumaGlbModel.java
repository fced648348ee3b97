/*
 * Turns a binary glTF resource into flat arrays ready for drawing. load reads the whole resource
 * and hands the bytes to parse, which checks the 12-byte header, walks the chunks and keeps the
 * first JSON chunk and the first BIN chunk. Each triangle-type primitive of each mesh is decoded
 * through one shared Accessors view and turned into a plain triangle list. Missing UVs become
 * zeros, and missing normals are computed as smooth normals. Materials follow in JSON order, so a
 * primitive's material number indexes them. Any runtime failure while parsing reaches the caller
 * as an IOException naming the resource.
 */
package com.minefen.scp5ktacz.client.model.gltf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * A binary glTF 2.0 (.glb) file read through the resource manager: every triangle primitive of every
 * mesh with raw accessor data (no node transforms), and the materials' base colour and texture.
 */
public final class PneumaGlbModel {
    /**
     * Compared against little-endian ints read in parse: MAGIC at byte 0 of the file, and the two
     * chunk constants against the second int of each chunk header; a chunk of any other type is
     * stepped over.
     */
    private static final int MAGIC = 0x46546C67;
    private static final int CHUNK_JSON = 0x4E4F534A;
    private static final int CHUNK_BIN = 0x004E4942;
    /**
     * material returns this one instance for every index outside the list, so all such callers
     * share the same baseColor array.
     */
    private static final MaterialData DEFAULT = new MaterialData("", new float[]{1.0F, 1.0F, 1.0F, 1.0F}, null);

    /** One primitive as a triangle list: xyz positions and normals, uv pairs, vertex indices, material index or -1. */
    public record Primitive(float[] positions, float[] normals, float[] uvs, int[] indices, int material) {}

    /** A material: name, RGBA base colour factor and the texture its base colour image names (may be null). */
    public record MaterialData(String name, float[] baseColor, ResourceLocation minecraftTexture) {}

    /**
     * Filled once by parse, mesh by mesh and then primitive by primitive; primitives() hands out
     * this list itself.
     */
    private final List<Primitive> primitives = new ArrayList<>();
    /**
     * Kept in the order of the JSON "materials" array, which lets Primitive.material be used as a
     * direct index.
     */
    private final List<MaterialData> materials = new ArrayList<>();

    private PneumaGlbModel() {}

    /**
     * The stream is read fully and closed before parsing. Any RuntimeException from parse (a Gson
     * error, a missing key, a read past a buffer's end) is rewrapped as an IOException carrying
     * id.
     */
    public static PneumaGlbModel load(ResourceLocation id) throws IOException {
        byte[] data;
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(id)) {
            data = in.readAllBytes();
        }
        try {
            return parse(id, data);
        } catch (RuntimeException ex) {
            throw new IOException("Invalid glTF binary " + id, ex);
        }
    }

    public List<Primitive> primitives() {
        return primitives;
    }

    /** The material at {@code index}; a white, untextured default for -1 or a missing index. */
    public MaterialData material(int index) {
        return index >= 0 && index < materials.size() ? materials.get(index) : DEFAULT;
    }

    private static PneumaGlbModel parse(ResourceLocation id, byte[] data) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The header is three ints: the magic word, a version that must be exactly 2, and the
        // declared total length; fewer than 12 bytes can't hold it.
        if (data.length < 12 || file.getInt(0) != MAGIC || file.getInt(4) != 2) {
            throw new IOException("Not a glTF 2.0 binary: " + id);
        }
        // Clamping the declared length to the real byte count keeps the chunk walk inside the
        // array; a smaller declared length leaves trailing bytes unread.
        int length = Math.min(file.getInt(8), data.length);
        JsonObject json = null;
        ByteBuffer bin = null;
        // Each chunk is an 8-byte header (data size, then type) followed by its data; the walk
        // stops when fewer than 8 bytes remain.
        for (int at = 12; at + 8 <= length; ) {
            int size = file.getInt(at);
            int type = file.getInt(at + 4);
            // Comparing size with length - at - 8, instead of adding at + 8 + size, cannot
            // overflow on a huge size. For example, length 100 with at 12 allows sizes up to 80.
            if (size < 0 || size > length - at - 8) throw new IOException("Truncated glTF chunk in " + id);
            if (type == CHUNK_JSON && json == null) {
                json = JsonParser.parseString(new String(data, at + 8, size, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (type == CHUNK_BIN && bin == null) {
                // slice makes index 0 the first data byte of the chunk, which is where bufferView
                // byteOffset values count from; the order is set after slicing because a slice
                // starts out big-endian.
                bin = ByteBuffer.wrap(data, at + 8, size).slice().order(ByteOrder.LITTLE_ENDIAN);
            }
            at += 8 + size;
        }
        // A missing BIN chunk only fails later, once an accessor with a bufferView is read.
        if (json == null) throw new IOException("glTF binary without JSON chunk: " + id);

        PneumaGlbModel model = new PneumaGlbModel();
        Accessors accessors = new Accessors(array(json, "accessors"), array(json, "bufferViews"), bin);
        // Node transforms are never applied, so positions stay in each mesh's own space.
        for (JsonElement mesh : array(json, "meshes")) {
            for (JsonElement element : array(mesh.getAsJsonObject(), "primitives")) {
                Primitive primitive = primitive(element.getAsJsonObject(), accessors);
                if (primitive != null) model.primitives.add(primitive);
            }
        }
        for (JsonElement element : array(json, "materials")) {
            JsonObject material = element.getAsJsonObject();
            JsonObject pbr = material.getAsJsonObject("pbrMetallicRoughness");
            float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
            if (pbr != null && pbr.has("baseColorFactor")) {
                JsonArray factor = pbr.getAsJsonArray("baseColorFactor");
                // Up to four entries are copied, and a shorter factor leaves the rest at 1.0:
                // [0.5, 0.2] becomes [0.5, 0.2, 1, 1].
                for (int i = 0; i < 4 && i < factor.size(); i++) color[i] = factor.get(i).getAsFloat();
            }
            String name = material.has("name") ? material.get("name").getAsString() : "";
            model.materials.add(new MaterialData(name, color, texture(id, json, pbr)));
        }
        return model;
    }

    private static Primitive primitive(JsonObject primitive, Accessors accessors) {
        // A missing mode means 4, plain triangles. Modes above 6 and primitives without attributes
        // or POSITION also give null, which keeps them out of the model.
        int mode = primitive.has("mode") ? primitive.get("mode").getAsInt() : 4;
        JsonObject attributes = primitive.getAsJsonObject("attributes");
        // Points and lines have no triangles.
        if (mode < 4 || mode > 6 || attributes == null || !attributes.has("POSITION")) return null;
        float[] positions = accessors.floats(attributes.get("POSITION").getAsInt(), 3);
        // POSITION is read as three floats per vertex, so this is the accessor's count, the vertex
        // count that every other attribute must match.
        int vertices = positions.length / 3;
        int[] order;
        if (primitive.has("indices")) {
            order = accessors.ints(primitive.get("indices").getAsInt());
        } else {
            order = new int[vertices];
            for (int i = 0; i < vertices; i++) order[i] = i;
        }
        // Triangulating first means the range check covers exactly the indices that are stored and
        // that normals() dereferences.
        int[] indices = triangles(order, mode);
        for (int index : indices) {
            if (index < 0 || index >= vertices) throw new IllegalStateException("glTF index out of range: " + index);
        }
        float[] uvs = attributes.has("TEXCOORD_0")
                ? accessors.floats(attributes.get("TEXCOORD_0").getAsInt(), 2) : new float[vertices * 2];
        // Computed normals need the final triangle indices, so they are built only after triangles
        // has run.
        float[] normals = attributes.has("NORMAL")
                ? accessors.floats(attributes.get("NORMAL").getAsInt(), 3) : normals(positions, indices);
        // For example, 8 positions require exactly 16 UV floats and 24 normal floats.
        if (uvs.length != vertices * 2 || normals.length != vertices * 3) {
            throw new IllegalStateException("glTF attributes of one primitive differ in count");
        }
        // -1 makes material() return the white default.
        int material = primitive.has("material") ? primitive.get("material").getAsInt() : -1;
        return new Primitive(positions, normals, uvs, indices, material);
    }

    /** Turns a triangle list (4), strip (5) or fan (6) into a triangle list. */
    private static int[] triangles(int[] order, int mode) {
        // For a list, leftover indices are dropped: 10 indices give 9, that is three triangles.
        if (mode == 4) {
            int[] out = new int[order.length - order.length % 3];
            System.arraycopy(order, 0, out, 0, out.length);
            return out;
        }
        // A strip or fan of n indices gives n - 2 triangles, and none when n < 3.
        int count = Math.max(0, order.length - 2);
        int[] out = new int[count * 3];
        for (int i = 0; i < count; i++) {
            // Odd strip triangles swap their first two corners to keep one winding. The order [0,
            // 1, 2, 3] gives (0, 1, 2) then (2, 1, 3) as a strip, and (0, 1, 2) then (0, 2, 3) as
            // a fan.
            boolean odd = mode == 5 && (i & 1) == 1;
            out[i * 3] = mode == 6 ? order[0] : order[odd ? i + 1 : i];
            out[i * 3 + 1] = mode == 6 ? order[i + 1] : order[odd ? i : i + 1];
            out[i * 3 + 2] = order[i + 2];
        }
        return out;
    }

    /** Smooth vertex normals from the area-weighted normals of the triangles using each vertex. */
    private static float[] normals(float[] p, int[] indices) {
        float[] n = new float[p.length];
        for (int i = 0; i + 2 < indices.length; i += 3) {
            int a = indices[i] * 3, b = indices[i + 1] * 3, c = indices[i + 2] * 3;
            float ux = p[b] - p[a], uy = p[b + 1] - p[a + 1], uz = p[b + 2] - p[a + 2];
            float vx = p[c] - p[a], vy = p[c + 1] - p[a + 1], vz = p[c + 2] - p[a + 2];
            // The cross product stays unnormalised; its length is twice the triangle's area, so
            // summing it weights larger triangles more.
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            for (int v : new int[]{a, b, c}) {
                n[v] += nx;
                n[v + 1] += ny;
                n[v + 2] += nz;
            }
        }
        for (int i = 0; i < n.length; i += 3) {
            float length = (float) Math.sqrt(n[i] * n[i] + n[i + 1] * n[i + 1] + n[i + 2] * n[i + 2]);
            // A vertex used by no triangle, or whose face normals cancel, gets (0, 1, 0) instead
            // of a division by zero.
            if (length < 1.0E-12F) {
                n[i] = 0.0F;
                n[i + 1] = 1.0F;
                n[i + 2] = 0.0F;
            } else {
                n[i] /= length;
                n[i + 1] /= length;
                n[i + 2] /= length;
            }
        }
        return n;
    }

    /** The base colour image's uri: "namespace:path" as is, otherwise resolved beside the model file. */
    private static ResourceLocation texture(ResourceLocation model, JsonObject gltf, JsonObject pbr) {
        if (pbr == null || !pbr.has("baseColorTexture")) return null;
        // The lookup goes baseColorTexture index to textures, then source to images; an index past
        // either array throws, and load reports that as an IOException.
        JsonObject texture = array(gltf, "textures")
                .get(pbr.getAsJsonObject("baseColorTexture").get("index").getAsInt()).getAsJsonObject();
        if (!texture.has("source")) return null;
        JsonObject image = array(gltf, "images").get(texture.get("source").getAsInt()).getAsJsonObject();
        if (!image.has("uri")) return null;
        String uri = image.get("uri").getAsString();
        if (uri.startsWith("data:")) return null;
        // Any other uri containing a colon is taken as a complete resource location.
        if (uri.contains(":")) return new ResourceLocation(uri);
        // A relative uri is resolved with java.net.URI against the model's m_135815_ value,
        // keeping its m_135827_ namespace. For example, "models/gun.glb" and "tex/a.png" give
        // "models/tex/a.png".
        return new ResourceLocation(model.m_135827_(), URI.create(model.m_135815_()).resolve(uri).getPath());
    }

    /**
     * A missing key reads as an empty array, so loops over it run zero times.
     */
    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private record Accessors(JsonArray accessors, JsonArray views, ByteBuffer bin) {
        float[] floats(int index, int width) {
            double[] values = read(index, width);
            float[] out = new float[values.length];
            for (int i = 0; i < values.length; i++) out[i] = (float) values[i];
            return out;
        }

        int[] ints(int index) {
            double[] values = read(index, 1);
            int[] out = new int[values.length];
            for (int i = 0; i < values.length; i++) out[i] = (int) values[i];
            return out;
        }

        /** count x width values; an accessor without a buffer view reads as zeros. */
        private double[] read(int index, int width) {
            JsonObject accessor = accessors.get(index).getAsJsonObject();
            int count = accessor.get("count").getAsInt();
            // Any type string not listed, such as MAT4, counts as 16 components.
            int components = switch (accessor.get("type").getAsString()) {
                case "SCALAR" -> 1;
                case "VEC2" -> 2;
                case "VEC3" -> 3;
                case "VEC4", "MAT2" -> 4;
                case "MAT3" -> 9;
                default -> 16;
            };
            int type = accessor.get("componentType").getAsInt();
            boolean normalized = accessor.has("normalized") && accessor.get("normalized").getAsBoolean();
            // The result always holds count × width values whatever the type. Extra components are
            // skipped and missing ones stay zero, so a VEC4 read with width 3 loses its fourth
            // value.
            double[] out = new double[count * width];
            if (!accessor.has("bufferView")) return out;
            JsonObject view = views.get(accessor.get("bufferView").getAsInt()).getAsJsonObject();
            if (bin == null || (view.has("buffer") && view.get("buffer").getAsInt() != 0)) {
                throw new IllegalStateException("Only the embedded binary buffer is supported");
            }
            // Component bytes: 1 for 5120 and 5121, 2 for 5122 and 5123, 4 for every other code.
            int size = type == 5120 || type == 5121 ? 1 : type == 5122 || type == 5123 ? 2 : 4;
            // Without byteStride, elements are tightly packed: a float VEC3 steps 12 bytes.
            int stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : components * size;
            // With view offset 100, accessor offset 24, stride 12 and size 4, element 2, component
            // 1 is at 100 + 24 + 24 + 4 = 152.
            int base = offset(view) + offset(accessor);
            for (int i = 0; i < count; i++) {
                for (int c = 0; c < Math.min(components, width); c++) {
                    out[i * width + c] = value(base + i * stride + c * size, type, normalized);
                }
            }
            return out;
        }

        /**
         * Signed normalised codes divide by 127 or 32767 and clamp at -1.0, since -128 / 127 falls
         * below it. Unsigned codes are masked so that high bits don't read as negative, with 5125
         * widened to long.
         */
        private double value(int at, int type, boolean normalized) {
            return switch (type) {
                case 5120 -> normalized ? Math.max(bin.get(at) / 127.0, -1.0) : bin.get(at);
                case 5121 -> (bin.get(at) & 0xFF) / (normalized ? 255.0 : 1.0);
                case 5122 -> normalized ? Math.max(bin.getShort(at) / 32767.0, -1.0) : bin.getShort(at);
                case 5123 -> (bin.getShort(at) & 0xFFFF) / (normalized ? 65535.0 : 1.0);
                case 5125 -> bin.getInt(at) & 0xFFFFFFFFL;
                case 5126 -> bin.getFloat(at);
                default -> throw new IllegalStateException("Unknown glTF component type " + type);
            };
        }

        private static int offset(JsonObject object) {
            return object.has("byteOffset") ? object.get("byteOffset").getAsInt() : 0;
        }
    }
}

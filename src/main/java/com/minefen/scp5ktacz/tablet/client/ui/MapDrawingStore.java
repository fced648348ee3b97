/*
 * Keeps one map drawing in memory, tied to a map key, and stores it as JSON in one file per key.
 * select saves the current drawing first, then swaps in a fresh canvas and fills it from the new
 * key's file, so a key switch must always go through select. Edits must be followed by dirty(), or
 * save writes nothing. Each file holds the key plus a list of strokes, each stroke being a colour
 * and a flat list of x, z numbers.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMediaFiles;
import com.minefen.scp5ktacz.tablet.core.MapDrawing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/** Map drawings of one map key at a time, each key kept in its own file under map_drawings/. */
public final class MapDrawingStore {
    /**
     * The map_drawings folder sits inside tacz_project_pneuma under the game config folder.
     */
    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma").resolve("map_drawings");

    /**
     * This is the drawing being edited. select replaces it, so a reference taken from canvas()
     * goes stale after a key switch.
     */
    private MapDrawing canvas = new MapDrawing();
    private String key;
    /**
     * Set by dirty(), and cleared by select and by a save that succeeds. A failed save leaves it
     * set, so the next save tries again.
     */
    private boolean dirty;
    /**
     * True only after the last save threw an exception; select resets it.
     */
    private boolean failed;

    public boolean failed() { return failed; }
    public MapDrawing canvas() { return canvas; }
    public void dirty() { dirty = true; }
    /**
     * Returns false while no key is selected, which includes the state after select(null).
     */
    public boolean matches(String mapKey) { return key != null && key.equals(mapKey); }

    private static Path file(String mapKey) {
        try {
            // Hashing turns every key, whatever characters it holds, into a 40-character hex file
            // name. The key itself is stored inside the file and checked on load.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(mapKey.getBytes(StandardCharsets.UTF_8));
            return DIRECTORY.resolve(HexFormat.of().formatHex(hash) + ".json");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Saves the current key's drawing, then loads the drawing of another key. */
    public void select(String mapKey) {
        save();
        canvas = new MapDrawing();
        key = mapKey;
        dirty = false;
        failed = false;
        // A null key leaves an empty canvas that save never writes.
        if (mapKey == null) return;
        Path file = file(mapKey);
        if (!Files.isRegularFile(file)) return;
        try {
            // Files over 4,000,000 bytes are refused before they are read into memory. The
            // exception lands in the catch below and the canvas stays empty.
            if (Files.size(file) > 4_000_000L) throw new IOException("Map drawing file too large");
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            // A file whose stored key differs from this key is ignored, so it is never shown under
            // the wrong key.
            if (!mapKey.equals(root.get("key").getAsString())) return;
            for (JsonElement e : root.getAsJsonArray("strokes")) {
                JsonObject stroke = e.getAsJsonObject();
                JsonArray xz = stroke.getAsJsonArray("points");
                List<MapDrawing.Point> points = new ArrayList<>();
                // Points are stored as x, z pairs, and with an odd count the last lone value is
                // dropped. Example: [1, 2, 3] yields one point, (1, 2).
                for (int i = 0; i + 1 < xz.size(); i += 2)
                    points.add(new MapDrawing.Point(xz.get(i).getAsDouble(), xz.get(i + 1).getAsDouble()));
                canvas.importStroke(stroke.get("color").getAsInt(), points);
            }
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Cannot read terminal map drawing", ex);
        }
    }

    /** Ends the stroke in progress and writes the drawing when it changed since the last save. */
    public void save() {
        // This runs even when nothing is written, so a stroke in progress is closed before a key
        // switch.
        canvas.finish();
        if (!dirty || key == null) return;
        JsonArray strokes = new JsonArray();
        for (MapDrawing.Stroke s : canvas.strokes()) {
            JsonArray xz = new JsonArray();
            for (MapDrawing.Point p : s.points()) {
                xz.add(p.x());
                xz.add(p.z());
            }
            JsonObject stroke = new JsonObject();
            stroke.addProperty("color", s.color());
            stroke.add("points", xz);
            strokes.add(stroke);
        }
        JsonObject root = new JsonObject();
        root.addProperty("key", key);
        root.add("strokes", strokes);
        try {
            // The file is written through TerminalMediaFiles.atomic. dirty is cleared only when
            // that call returns normally.
            TerminalMediaFiles.atomic(file(key), root.toString().getBytes(StandardCharsets.UTF_8));
            dirty = false;
            failed = false;
        } catch (IOException ex) {
            failed = true;
            FoundationTabletModule.LOG.warn("Cannot save terminal map drawing", ex);
        }
    }
}

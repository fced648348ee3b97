/*
 * Holds the terminal's animation timings, view settings and key poses as one lazily created,
 * process-wide instance that Gson reads from and writes to a JSON file. get() loads it on first
 * use and falls back to defaults when reading fails; reload() replaces it and save() writes it
 * back. Values read from the file go through sanitize, which clamps the scalars and rebuilds each
 * pose from its default, copying in only finite fields held to the server's pose bounds. Callers
 * sample a pose for a mode and progress through keys and the ScenePose interpolation helpers.
 * Third-person frames travel as a flat float array through packThird and unpackThird, which must
 * agree on order.
 */
package com.minefen.scp5ktacz.tablet.client.pose;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMediaFiles;
import com.minefen.scp5ktacz.tablet.core.AnimationMath;
import com.minefen.scp5ktacz.tablet.core.VisualPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Terminal timings, view settings and key poses, kept in config/tacz_project_pneuma/terminal_pose.json.
 * First-person poses are in view space; third-person poses are the body-attached tablet and the arm
 * and head parts. Rotations are in degrees.
 */
public final class TerminalPoseConfig {
    /**
     * Pretty printing puts each field of the saved JSON on its own line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get or reload; it is only replaced inside the synchronized static
     * methods, but the instance itself is mutable and shared by every caller.
     */
    private static TerminalPoseConfig current;

    /**
     * Timings in milliseconds; sanitize keeps draw and stow in 100..3000 and both holster times in
     * 0..2000.
     */
    public int drawMs = 450;
    public int stowMs = 380;
    public int gunHolsterMs = 320;
    public int otherHolsterMs = 160;
    public boolean allowMovement = true;
    public boolean idleMotion = true;
    public double idleAmplitude = 0.004;
    public double fov = 70.0;
    /**
     * Kept in 5..240 by sanitize.
     */
    public int mapFps = 30;
    /**
     * Screen UV rectangle: sanitize keeps u0 and v0 in 0..0.45 and u1 and v1 in 0.55..1, so the
     * rectangle can never invert and spans at least 0.1 (u0 0.45, u1 0.55).
     */
    public double screenU0 = 0.0;
    public double screenV0 = 0.0;
    public double screenU1 = 1.0;
    public double screenV1 = 1.0;
    /**
     * Kept in 0.001..0.3 by sanitize.
     */
    public double screenOffset = 0.02;

    /**
     * First-person key poses, each given as tablet, left arm, right arm and head transforms.
     */
    public ScenePose hold = new ScenePose(t(0, -0.34, -0.62, 14, 180, 0),
            t(-0.24, -0.40, -0.60, -62, -18, 0), t(0.24, -0.40, -0.60, -62, 18, 0), t(0, 0, 0, 0, 0, 0));
    public ScenePose drawStart = new ScenePose(t(0.10, -0.95, -0.42, 70, 180, 8),
            t(-0.30, -1.00, -0.45, -30, -18, 0), t(0.30, -1.00, -0.45, -30, 18, 0), t(0, 0, 0, 0, 0, 0));
    public ScenePose drawMid = new ScenePose(t(0.04, -0.62, -0.55, 38, 180, 4),
            t(-0.26, -0.66, -0.56, -48, -18, 0), t(0.26, -0.66, -0.56, -48, 18, 0), t(0, 0, 0, 0, 0, 0));
    /**
     * Stowing defaults to retracing the draw in reverse; copies are taken so that editing a stow
     * key leaves the matching draw key unchanged.
     */
    public ScenePose stowMid = drawMid.copy();
    public ScenePose stowEnd = drawStart.copy();
    public ScenePose cameraHold = new ScenePose(t(0, -0.14, -0.50, 0, 180, 0),
            t(-0.24, -0.20, -0.48, -75, -15, 0), t(0.24, -0.20, -0.48, -75, 15, 0), t(0, 0, 0, 0, 0, 0));

    /**
     * The third-person arm and head parts carry only rotations; their offsets are zero.
     */
    public ScenePose thirdHold = new ScenePose(t(0, 0.42, -0.46, 40, 180, 180),
            t(0, 0, 0, -58, 22, 0), t(0, 0, 0, -58, -22, 0), t(0, 0, 0, 28, 0, 0));
    public ScenePose thirdDrawStart = new ScenePose(t(0.28, 0.72, -0.18, 80, 180, 180),
            t(0, 0, 0, -8, 0, 0), t(0, 0, 0, -22, 0, 0), t(0, 0, 0, 10, 0, 0));
    public ScenePose thirdDrawMid = new ScenePose(t(0.12, 0.58, -0.36, 55, 180, 180),
            t(0, 0, 0, -30, 12, 0), t(0, 0, 0, -42, -12, 0), t(0, 0, 0, 20, 0, 0));
    public ScenePose thirdStowMid = thirdDrawMid.copy();
    public ScenePose thirdStowEnd = thirdDrawStart.copy();
    public ScenePose thirdCamera = new ScenePose(t(0, 0.12, -0.62, 0, 180, 180),
            t(0, 0, 0, -88, 16, 0), t(0, 0, 0, -88, -16, 0), t(0, 0, 0, 0, 0, 0));

    /** Creates the default configuration. */
    public TerminalPoseConfig() {}

    /**
     * Any read failure, including bad JSON, is logged once and replaced by defaults; once current
     * is set, later calls return it without touching the file again.
     */
    public static synchronized TerminalPoseConfig get() {
        if (current == null) {
            try {
                current = read();
            } catch (Exception ex) {
                FoundationTabletModule.LOG.warn("Could not read terminal pose config; using defaults", ex);
                current = new TerminalPoseConfig();
            }
        }
        return current;
    }

    /**
     * Serialises the current instance (loading it first if needed); on failure it logs and returns
     * false and current is left as it was.
     */
    public static synchronized boolean save() {
        try {
            TerminalMediaFiles.atomic(file(), GSON.toJson(get()).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not save terminal pose config", ex);
            return false;
        }
    }

    /** Reads the file again (defaults when it is absent); keeps the current values when it is unreadable. */
    public static synchronized boolean reload() {
        // On failure current is untouched, so the values already in use survive a broken file.
        try {
            current = read();
            return true;
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not reload terminal pose config", ex);
            return false;
        }
    }

    private static Path file() {
        // Resolves to the mod's folder inside Forge's config directory.
        return FMLPaths.CONFIGDIR.get().resolve(FoundationTabletModule.ID).resolve("terminal_pose.json");
    }

    private static TerminalPoseConfig read() throws Exception {
        Path file = file();
        // A missing file gives defaults, which already lie inside every sanitize range.
        if (!Files.isRegularFile(file)) return new TerminalPoseConfig();
        // Gson builds objects through their no-arg constructors, so fields absent from the JSON
        // keep their defaults, except pose parts, which stay null and are refilled by fix.
        TerminalPoseConfig config = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), TerminalPoseConfig.class);
        // Gson returns null for empty input rather than throwing.
        if (config == null) throw new IllegalStateException("Empty terminal pose config");
        config.sanitize();
        return config;
    }

    private void sanitize() {
        // A fresh default instance supplies the fallback for each non-finite value; for example
        // drawMs 50 becomes 100 and an idleAmplitude of NaN becomes 0.004.
        TerminalPoseConfig d = new TerminalPoseConfig();
        drawMs = (int) clamp(drawMs, 100, 3000, d.drawMs);
        stowMs = (int) clamp(stowMs, 100, 3000, d.stowMs);
        gunHolsterMs = (int) clamp(gunHolsterMs, 0, 2000, d.gunHolsterMs);
        otherHolsterMs = (int) clamp(otherHolsterMs, 0, 2000, d.otherHolsterMs);
        mapFps = (int) clamp(mapFps, 5, 240, d.mapFps);
        idleAmplitude = clamp(idleAmplitude, 0, 0.05, d.idleAmplitude);
        fov = clamp(fov, 20, 120, d.fov);
        screenU0 = clamp(screenU0, 0, 0.45, d.screenU0);
        screenV0 = clamp(screenV0, 0, 0.45, d.screenV0);
        screenU1 = clamp(screenU1, 0.55, 1, d.screenU1);
        screenV1 = clamp(screenV1, 0.55, 1, d.screenV1);
        screenOffset = clamp(screenOffset, 0.001, 0.3, d.screenOffset);
        hold = fix(hold, d.hold); drawStart = fix(drawStart, d.drawStart); drawMid = fix(drawMid, d.drawMid);
        stowMid = fix(stowMid, d.stowMid); stowEnd = fix(stowEnd, d.stowEnd); cameraHold = fix(cameraHold, d.cameraHold);
        thirdHold = fix(thirdHold, d.thirdHold); thirdDrawStart = fix(thirdDrawStart, d.thirdDrawStart);
        thirdDrawMid = fix(thirdDrawMid, d.thirdDrawMid); thirdStowMid = fix(thirdStowMid, d.thirdStowMid);
        thirdStowEnd = fix(thirdStowEnd, d.thirdStowEnd); thirdCamera = fix(thirdCamera, d.thirdCamera);
    }

    /**
     * Starts from a copy of the default pose so that a null pose, a null part or a non-finite
     * field keeps its default; finite values are limited to the server bounds, e.g. a tablet x of
     * 9 becomes 4 while a NaN rx keeps 14.
     */
    private static ScenePose fix(ScenePose pose, ScenePose fallback) {
        ScenePose out = fallback.copy();
        if (pose == null) return out;
        for (int p = 0; p < VisualPayload.PARTS; p++) {
            Transform source = pose.part(p);
            if (source == null) continue;
            for (int f = 0; f < VisualPayload.FIELDS; f++) {
                double v = source.value(f);
                if (Double.isFinite(v)) out.part(p).value(f, limit(f, v));
            }
        }
        return out;
    }

    private static double clamp(double value, double low, double high, double fallback) {
        // Non-finite values take the fallback; ints passed in are always finite, so for them only
        // the range applies.
        return Double.isFinite(value) ? AnimationMath.clamp(value, low, high) : fallback;
    }

    /** The server's bounds for a pose field (see VisualPayload.valid). */
    private static double limit(int field, double value) {
        // Fields 0..2 are offsets held to ±4, fields 3..5 are rotations held to ±3600 degrees, and
        // anything higher is scale, held to 0.1..6, so a scale of 0 becomes 0.1.
        return field < 3 ? AnimationMath.clamp(value, -4, 4)
                : field < 6 ? AnimationMath.clamp(value, -3600, 3600) : AnimationMath.clamp(value, 0.1, 6);
    }

    /** Keys at t = 0, 0.5 and 1 of a mode: 0 hold, 1 draw, 2 stow, 3 camera. */
    private ScenePose[] keys(boolean third, int mode) {
        // Returns the live key objects rather than copies, which is what lets frame() edit the
        // config in place; hold and any unknown mode use the hold pose for all three keys.
        ScenePose h = third ? thirdHold : hold;
        return switch (mode) {
            case VisualPayload.DRAW -> new ScenePose[]{third ? thirdDrawStart : drawStart, third ? thirdDrawMid : drawMid, h};
            case VisualPayload.STOW -> new ScenePose[]{h, third ? thirdStowMid : stowMid, third ? thirdStowEnd : stowEnd};
            // The camera pose fills both the middle and the end key.
            case VisualPayload.CAMERA -> new ScenePose[]{h, third ? thirdCamera : cameraHold, third ? thirdCamera : cameraHold};
            default -> new ScenePose[]{h, h, h};
        };
    }

    private ScenePose sample(boolean third, int mode, double t, ScenePose start) {
        ScenePose[] k = keys(third, mode);
        return switch (mode) {
            // When start is given it replaces the first key, so the track begins at the caller's
            // current pose and still passes through the middle and end keys.
            case VisualPayload.DRAW, VisualPayload.STOW -> ScenePose.sample(start != null ? start : k[0], k[1], k[2], t);
            // Camera mode is a two-key blend from start (or hold) to the camera pose with smoothed
            // progress; its middle key is never read.
            case VisualPayload.CAMERA -> ScenePose.blend(start != null ? start : k[0], k[2], AnimationMath.smooth(t));
            // Returns a copy so the caller can change it without altering the stored hold pose.
            default -> k[0].copy();
        };
    }

    /** First-person pose of a mode at progress t, starting from {@code start} when given. */
    public ScenePose sample(int mode, double t, ScenePose start) {
        return sample(false, mode, t, start);
    }

    public ScenePose sample(boolean third, int mode, double t) {
        return sample(third, mode, t, null);
    }

    /** The live, editable key pose {@code key} (0..2) of a mode. */
    public ScenePose frame(boolean third, int mode, int key) {
        // The key index is clamped, so -1 gives key 0 and 5 gives key 2.
        return keys(third, mode)[Math.max(0, Math.min(2, key))];
    }

    public ScenePose editorPreview(boolean third, int mode, double t) {
        // Progress is clamped to 0..1 and no start pose is used, so the preview always begins at
        // the stored first key.
        return sample(third, mode, AnimationMath.clamp(t, 0, 1), null);
    }

    /** The six third-person frames (hold, draw start, draw mid, stow mid, stow end, camera) as floats. */
    public float[] packThird() {
        // Frames are written in this order, then part by part and field by field, each value
        // limited to the server bounds; unpackThird reads the same order, so both must change
        // together.
        ScenePose[] frames = {thirdHold, thirdDrawStart, thirdDrawMid, thirdStowMid, thirdStowEnd, thirdCamera};
        float[] out = new float[VisualPayload.LENGTH];
        int i = 0;
        for (ScenePose frame : frames) {
            for (int p = 0; p < VisualPayload.PARTS; p++) {
                for (int f = 0; f < VisualPayload.FIELDS; f++) out[i++] = (float) limit(f, frame.part(p).value(f));
            }
        }
        return out;
    }

    public static ScenePose[] unpackThird(float[] values) {
        // Values are copied without checks, and the array must hold at least FRAMES times PARTS
        // times FIELDS entries.
        ScenePose[] out = new ScenePose[VisualPayload.FRAMES];
        int i = 0;
        for (int frame = 0; frame < out.length; frame++) {
            out[frame] = ScenePose.blank();
            for (int p = 0; p < VisualPayload.PARTS; p++) {
                for (int f = 0; f < VisualPayload.FIELDS; f++) out[frame].part(p).value(f, values[i++]);
            }
        }
        return out;
    }

    /**
     * Scale keeps its default of 1.
     */
    private static Transform t(double x, double y, double z, double rx, double ry, double rz) {
        Transform t = new Transform();
        t.x = x; t.y = y; t.z = z; t.rx = rx; t.ry = ry; t.rz = rz;
        return t;
    }

    /** Tablet, left arm, right arm and head transforms of one key pose. */
    public static final class ScenePose {
        /**
         * Any of these can be null right after Gson reads a pose that leaves the part out.
         */
        public Transform tablet;
        public Transform left;
        public Transform right;
        public Transform head;

        /** Parts left out of a pose in the file stay null and are filled from the defaults. */
        private ScenePose() {}

        private ScenePose(Transform tablet, Transform left, Transform right, Transform head) {
            this.tablet = tablet;
            this.left = left;
            this.right = right;
            this.head = head;
        }

        private static ScenePose blank() {
            // Four fresh transforms with zero offsets and rotations and scale 1.
            return new ScenePose(new Transform(), new Transform(), new Transform(), new Transform());
        }

        public ScenePose copy() {
            ScenePose out = blank();
            // Deep copy through set, which requires every part of the source to be non-null.
            for (int p = 0; p < VisualPayload.PARTS; p++) out.part(p).set(part(p));
            return out;
        }

        /** 0 tablet, 1 left, 2 right, 3 head. */
        public Transform part(int index) {
            // Any index other than 0, 1 or 2 reads the head.
            return switch (index) {
                case 0 -> tablet;
                case 1 -> left;
                case 2 -> right;
                default -> head;
            };
        }

        /** Smooth three-key track through a (t=0), b (t=0.5) and c (t=1); angles take the short way. */
        public static ScenePose sample(ScenePose a, ScenePose b, ScenePose c, double t) {
            ScenePose out = blank();
            for (int p = 0; p < VisualPayload.PARTS; p++) {
                for (int f = 0; f < VisualPayload.FIELDS; f++) {
                    double va = a.part(p).value(f), vb = b.part(p).value(f), vc = c.part(p).value(f);
                    // Fields 3..5 are angles and take the angle track; offsets and scale use the
                    // plain track.
                    out.part(p).value(f, f >= 3 && f < 6 ? AnimationMath.trackAngle(va, vb, vc, t)
                            : AnimationMath.track(va, vb, vc, t));
                }
            }
            return out;
        }

        public static ScenePose blend(ScenePose a, ScenePose b, double t) {
            // Progress outside 0..1 is clamped, so the blend never overshoots either pose.
            double k = AnimationMath.clamp(t, 0, 1);
            ScenePose out = blank();
            for (int p = 0; p < VisualPayload.PARTS; p++) {
                for (int f = 0; f < VisualPayload.FIELDS; f++) {
                    double va = a.part(p).value(f), vb = b.part(p).value(f);
                    out.part(p).value(f, f >= 3 && f < 6 ? AnimationMath.angle(va, vb, k) : AnimationMath.lerp(va, vb, k));
                }
            }
            return out;
        }
    }

    /** Offset x, y, z, rotations rx, ry, rz in degrees, and uniform scale. */
    public static final class Transform {
        public double x;
        public double y;
        public double z;
        public double rx;
        public double ry;
        public double rz;
        /**
         * Scale starts at 1, which also holds when Gson reads a transform that leaves it out.
         */
        public double scale = 1.0;

        private Transform() {}

        /** Field 0..6: x, y, z, rx, ry, rz, scale. */
        public double value(int field) {
            // Any field past 5 reads scale, matching the setter below.
            return switch (field) {
                case 0 -> x;
                case 1 -> y;
                case 2 -> z;
                case 3 -> rx;
                case 4 -> ry;
                case 5 -> rz;
                default -> scale;
            };
        }

        public void value(int field, double value) {
            switch (field) {
                case 0 -> x = value;
                case 1 -> y = value;
                case 2 -> z = value;
                case 3 -> rx = value;
                case 4 -> ry = value;
                case 5 -> rz = value;
                default -> scale = value;
            }
        }

        public void set(Transform other) {
            // Copies every field in place, so the target object keeps its identity.
            for (int f = 0; f < VisualPayload.FIELDS; f++) value(f, other.value(f));
        }
    }
}

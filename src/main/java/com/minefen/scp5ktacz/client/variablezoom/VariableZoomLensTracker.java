/*
 * Each capture projects the scope model's ocular node paths through the current pose and
 * projection matrices into normalized screen coordinates. It then picks the usable aperture box
 * nearest the previous one and publishes it as the single volatile latestSample. Field and method
 * handles on the model, part and cube classes are found by name through reflection and cached. Any
 * failure outside the per-path projection sets reflectionUnavailable, and capture does nothing
 * from then on. Readers pass the current held-item key to getFreshSample or hasFreshSample and get
 * the sample only when it matches that key and is at most 250 ms old.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Captures the screen-space scope aperture from TACZ's scope ocular nodes.
 */
public final class VariableZoomLensTracker {
    /**
     * 250,000,000 ns is 250 ms; older samples count as stale.
     */
    private static final long MAX_SAMPLE_AGE_NS = 250_000_000L;

    /**
     * Handles for the last model class seen; a model of another class makes resolveModelReflection
     * look all four up again.
     */
    private static Class<?> resolvedModelClass;
    private static Field isScopeField;
    private static Field ocularNodePathsField;
    private static Field isScopeOcularField;
    private static Field scopeViewRadiusModifierField;
    private static Method translatePathPartMethod;
    private static Class<?> translatedPartClass;
    /**
     * Latched by any exception in capture's outer try and never cleared in this class; once set,
     * capture returns at once.
     */
    private static boolean reflectionUnavailable;

    /**
     * Per-class caches of part and cube field handles, filled on the first use of each class.
     */
    private static final Map<Class<?>, PartAccess> PART_ACCESS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, CubeAccess> CUBE_ACCESS = new ConcurrentHashMap<>();

    /**
     * The only published output; volatile so a reader on another thread sees the newest reference
     * capture wrote.
     */
    private static volatile LensSample latestSample;

    private VariableZoomLensTracker() {
    }

    /**
     * Replaces latestSample with the best aperture, or with null when no path is usable, and
     * leaves it untouched when an early check fails.
     */
    public static void capture(Object attachmentModel, PoseStack matrixStack, ItemStack gunItem) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Bails out on null inputs, an empty item, a missing client or options, a failed check on
        // the client options, or once reflection is marked unavailable.
        if (attachmentModel == null
                || matrixStack == null
                || gunItem == null
                || gunItem.m_41619_()
                || minecraft == null
                || minecraft.f_91066_ == null
                || !minecraft.f_91066_.m_92176_().m_90612_()
                || reflectionUnavailable) {
            return;
        }

        try {
            String heldItemKey = VariableZoomOpticResolver.getHeldItemKey(minecraft, gunItem);
            // The held-item key must be non-null and the model's isScope flag true;
            // resolveModelReflection either returns true or throws into the catch below.
            if (heldItemKey == null || !resolveModelReflection(attachmentModel) || !isScopeField.getBoolean(attachmentModel)) {
                return;
            }

            Object pathsValue = ocularNodePathsField.get(attachmentModel);
            // ocularNodePaths must be a non-empty list of paths, each a list of parts whose
            // transforms are applied in order.
            if (!(pathsValue instanceof List<?> ocularPaths) || ocularPaths.isEmpty()) {
                return;
            }

            // If any isScopeOcular entry is true, only paths flagged true are tried, though paths
            // past the end of the flag list are still tried; with no true flag, every path is a
            // candidate.
            List<?> scopeFlags = asList(isScopeOcularField.get(attachmentModel));
            boolean hasDedicatedScopeOcular = containsTrue(scopeFlags);
            // Without a fresh sample for this same item, the search is anchored at screen centre
            // (0.5, 0.5).
            LensSample previousSample = getFreshSample(heldItemKey);
            ScreenPoint previousCenter = previousSample == null
                    ? new ScreenPoint(0.5F, 0.5F, true)
                    : new ScreenPoint(previousSample.apertureCenterX(), previousSample.apertureCenterY(), true);

            Candidate best = null;
            float bestScore = Float.POSITIVE_INFINITY;

            for (int index = 0; index < ocularPaths.size(); index++) {
                if (hasDedicatedScopeOcular && scopeFlags != null && index < scopeFlags.size() && !Boolean.TRUE.equals(scopeFlags.get(index))) {
                    continue;
                }

                List<?> ocularPath = asList(ocularPaths.get(index));
                if (ocularPath == null || ocularPath.isEmpty()) {
                    continue;
                }

                ProjectedPath ocularProjection = projectPath(matrixStack, ocularPath, true);
                if (!ocularProjection.origin().valid()) {
                    continue;
                }

                // Centre and radii come from the projected box of the path's cube corners; when
                // that box is invalid the radii are 0 and isUsableRadius rejects the path.
                ProjectionBounds apertureBounds = ocularProjection.bounds();
                ScreenPoint apertureCenter = apertureBounds.valid() ? apertureBounds.center() : ocularProjection.origin();
                float radiusX = apertureBounds.valid() ? apertureBounds.halfWidth() : 0.0F;
                float radiusY = apertureBounds.valid() ? apertureBounds.halfHeight() : 0.0F;
                if (!isUsableRadius(radiusX, radiusY)) {
                    continue;
                }

                // The score is squared distance from the previous centre. With a previous centre
                // of (0.5, 0.5), a candidate at (0.6, 0.5) scores 0.01 and beats one at (0.5, 0.8)
                // scoring 0.09. On a tie the earlier path stays, because the test is strict.
                float dx = apertureCenter.x() - previousCenter.x();
                float dy = apertureCenter.y() - previousCenter.y();
                float score = (dx * dx) + (dy * dy);
                if (score < bestScore) {
                    bestScore = score;
                    best = new Candidate(apertureCenter, radiusX, radiusY);
                }
            }

            // Clearing the old sample stops readers from using an aperture that no longer matches
            // any usable path.
            if (best == null) {
                latestSample = null;
                return;
            }

            // A non-numeric modifier leaves 1, and a numeric one is clamped to [0.10, 1.00]; for
            // example 0.05 becomes 0.10.
            float radiusModifier = 1.0F;
            Object modifierValue = scopeViewRadiusModifierField.get(attachmentModel);
            if (modifierValue instanceof Number number) {
                radiusModifier = Mth.m_14036_(number.floatValue(), 0.10F, 1.00F);
            }

            latestSample = new LensSample(
                    best.apertureCenter().x(),
                    best.apertureCenter().y(),
                    best.apertureRadiusX(),
                    best.apertureRadiusY(),
                    radiusModifier,
                    heldItemKey,
                    System.nanoTime()
            );
        } catch (Throwable ignored) {
            // A failure here disables capture for good; exceptions inside projectPath are caught
            // there and only drop that one path.
            reflectionUnavailable = true;
            latestSample = null;
        }
    }

    /**
     * Returns the sample only if its key equals expectedHeldItemKey (null never matches) and it is
     * at most 250 ms old by System.nanoTime; the volatile field is read once, so every check
     * applies to the same object.
     */
    public static @Nullable LensSample getFreshSample(@Nullable String expectedHeldItemKey) {
        LensSample sample = latestSample;
        if (sample == null) {
            return null;
        }

        if (expectedHeldItemKey == null || !expectedHeldItemKey.equals(sample.heldItemKey())) {
            return null;
        }

        return System.nanoTime() - sample.captureTimeNs() <= MAX_SAMPLE_AGE_NS ? sample : null;
    }

    public static boolean hasFreshSample(@Nullable String expectedHeldItemKey) {
        return getFreshSample(expectedHeldItemKey) != null;
    }

    public static void clear() {
        latestSample = null;
    }

    /**
     * Caches handles for one class at a time; returns true, or throws NoSuchFieldException when
     * any of the four fields is missing.
     */
    private static boolean resolveModelReflection(Object attachmentModel) throws ReflectiveOperationException {
        Class<?> modelClass = attachmentModel.getClass();
        if (resolvedModelClass == modelClass
                && isScopeField != null
                && ocularNodePathsField != null
                && isScopeOcularField != null
                && scopeViewRadiusModifierField != null) {
            return true;
        }

        resolvedModelClass = modelClass;
        isScopeField = findField(modelClass, "isScope");
        ocularNodePathsField = findField(modelClass, "ocularNodePaths");
        isScopeOcularField = findField(modelClass, "isScopeOcular");
        scopeViewRadiusModifierField = findField(modelClass, "scopeViewRadiusModifier");
        return true;
    }

    /**
     * Walks up the superclasses so inherited private fields are found, makes the found field
     * accessible, and throws only after reaching Object.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }

        throw new NoSuchFieldException(name);
    }

    private static @Nullable List<?> asList(Object value) {
        if (!(value instanceof List<?> list)) {
            return null;
        }

        return list;
    }

    private static boolean containsTrue(@Nullable List<?> values) {
        if (values == null) {
            return false;
        }

        for (Object value : values) {
            if (Boolean.TRUE.equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Radii are in normalized screen units, so each half-extent must lie between 0.0025 and 0.75.
     * For example 0.2 passes, while 0.001, 0.9 and NaN fail.
     */
    private static boolean isUsableRadius(float radiusX, float radiusY) {
        return Float.isFinite(radiusX)
                && Float.isFinite(radiusY)
                && radiusX >= 0.0025F
                && radiusY >= 0.0025F
                && radiusX <= 0.75F
                && radiusY <= 0.75F;
    }

    /**
     * Replays each part's transform along the path on a copy of the stack and projects the
     * resulting origin. When collectGeometry is set, it also gathers the screen bounds of the last
     * part's cubes and descendants, without reapplying that part's transform, which is already on
     * the stack. Any exception yields an invalid path instead of reaching capture.
     */
    private static ProjectedPath projectPath(PoseStack sourceStack, List<?> path, boolean collectGeometry) {
        PoseStack stack = copyPoseStack(sourceStack);
        try {
            for (Object part : path) {
                if (part == null) {
                    continue;
                }

                resolvePathMethod(part);
                translatePathPartMethod.invoke(part, stack);
            }

            ScreenPoint origin = projectPoint(stack.m_85850_().m_252922_(), 0.0F, 0.0F, 0.0F);
            ProjectionBounds bounds = new ProjectionBounds();
            if (collectGeometry && !path.isEmpty()) {
                Object terminalPart = path.get(path.size() - 1);
                collectPartGeometry(terminalPart, stack, bounds, false, 0);
            }
            return new ProjectedPath(origin, bounds);
        } catch (Throwable ignored) {
            return ProjectedPath.invalid();
        }
    }

    /**
     * Copies both the pose and normal matrices into a fresh stack, so replaying a path never
     * changes the caller's stack.
     */
    private static PoseStack copyPoseStack(PoseStack source) {
        PoseStack stack = new PoseStack();
        stack.m_85850_().m_252922_().set(source.m_85850_().m_252922_());
        stack.m_85850_().m_252943_().set(source.m_85850_().m_252943_());
        return stack;
    }

    /**
     * Pushes before and pops in finally, so each part's transform applies only to its own cubes
     * and children, even when reflection throws. Recursion stops once depth exceeds 12.
     */
    private static void collectPartGeometry(Object part, PoseStack stack, ProjectionBounds bounds, boolean applyPartTransform, int depth)
            throws ReflectiveOperationException {
        if (part == null || depth > 12) {
            return;
        }

        stack.m_85836_();
        try {
            if (applyPartTransform) {
                resolvePathMethod(part);
                translatePathPartMethod.invoke(part, stack);
            }

            PartAccess access = getPartAccess(part.getClass());
            Object cubesValue = access.cubes().get(part);
            if (cubesValue instanceof Iterable<?> cubes) {
                for (Object cube : cubes) {
                    collectCubeGeometry(cube, stack.m_85850_().m_252922_(), bounds);
                }
            }

            Object childrenValue = access.children().get(part);
            if (childrenValue instanceof Iterable<?> children) {
                for (Object child : children) {
                    collectPartGeometry(child, stack, bounds, true, depth + 1);
                }
            }
        } finally {
            stack.m_85849_();
        }
    }

    private static void collectCubeGeometry(Object cube, Matrix4f matrix, ProjectionBounds bounds) throws IllegalAccessException, NoSuchFieldException {
        if (cube == null) {
            return;
        }

        CubeAccess access = getCubeAccess(cube.getClass());
        // Cube bounds are scaled by 1/16 before projection, so an edge of 16 becomes 1.0. All 8
        // corners are then projected so the screen box encloses the whole cube.
        float minX = access.minX().getFloat(cube) / 16.0F;
        float minY = access.minY().getFloat(cube) / 16.0F;
        float minZ = access.minZ().getFloat(cube) / 16.0F;
        float maxX = access.maxX().getFloat(cube) / 16.0F;
        float maxY = access.maxY().getFloat(cube) / 16.0F;
        float maxZ = access.maxZ().getFloat(cube) / 16.0F;

        float[] xs = {minX, maxX};
        float[] ys = {minY, maxY};
        float[] zs = {minZ, maxZ};
        for (float x : xs) {
            for (float y : ys) {
                for (float z : zs) {
                    bounds.include(projectPoint(matrix, x, y, z));
                }
            }
        }
    }

    /**
     * Looks up the cubes and children fields once per class; a missing field throws and ends
     * projection of the current path.
     */
    private static PartAccess getPartAccess(Class<?> type) throws NoSuchFieldException {
        PartAccess cached = PART_ACCESS.get(type);
        if (cached != null) {
            return cached;
        }

        PartAccess created = new PartAccess(findField(type, "cubes"), findField(type, "children"));
        PART_ACCESS.put(type, created);
        return created;
    }

    private static CubeAccess getCubeAccess(Class<?> type) throws NoSuchFieldException {
        CubeAccess cached = CUBE_ACCESS.get(type);
        if (cached != null) {
            return cached;
        }

        CubeAccess created = new CubeAccess(
                findField(type, "minX"),
                findField(type, "minY"),
                findField(type, "minZ"),
                findField(type, "maxX"),
                findField(type, "maxY"),
                findField(type, "maxZ")
        );
        CUBE_ACCESS.put(type, created);
        return created;
    }

    /**
     * Multiplies (x, y, z, 1) by the model-view matrix and then the current projection matrix,
     * divides by w, and maps NDC [-1, 1] to [0, 1]. A |w| below 0.0001 or a non-finite result
     * gives an invalid point. Other points are clamped to [-1, 2]: ndcX 5 gives 3, which is
     * clamped to 2, so off-screen corners stretch the bounds only so far.
     */
    private static ScreenPoint projectPoint(Matrix4f modelView, float x, float y, float z) {
        try {
            Matrix4f projection = RenderSystem.getProjectionMatrix();
            Vector4f clip = new Vector4f(x, y, z, 1.0F);
            clip.mul(modelView);
            clip.mul(projection);

            float w = clip.w();
            if (!Float.isFinite(w) || Math.abs(w) < 0.0001F) {
                return ScreenPoint.invalid();
            }

            float ndcX = clip.x() / w;
            float ndcY = clip.y() / w;
            if (!Float.isFinite(ndcX) || !Float.isFinite(ndcY)) {
                return ScreenPoint.invalid();
            }

            return new ScreenPoint(
                    Mth.m_14036_((ndcX * 0.5F) + 0.5F, -1.0F, 2.0F),
                    Mth.m_14036_((ndcY * 0.5F) + 0.5F, -1.0F, 2.0F),
                    true
            );
        } catch (Throwable ignored) {
            return ScreenPoint.invalid();
        }
    }

    /**
     * Caches the public translateAndRotateAndScale method for the last part class only; getMethod
     * also finds inherited public methods, and a part of another class triggers a fresh lookup.
     */
    private static void resolvePathMethod(Object part) throws NoSuchMethodException {
        Class<?> partClass = part.getClass();
        if (translatePathPartMethod != null && translatedPartClass == partClass) {
            return;
        }

        translatePathPartMethod = partClass.getMethod("translateAndRotateAndScale", PoseStack.class);
        translatePathPartMethod.setAccessible(true);
        translatedPartClass = partClass;
    }

    /**
     * Aperture centre and half-extents in projectPoint's normalized screen units, the clamped
     * radius modifier, the item key the sample belongs to, and its System.nanoTime stamp.
     */
    public record LensSample(
            float apertureCenterX,
            float apertureCenterY,
            float apertureRadiusX,
            float apertureRadiusY,
            float radiusModifier,
            String heldItemKey,
            long captureTimeNs
    ) {
    }

    private record Candidate(ScreenPoint apertureCenter, float apertureRadiusX, float apertureRadiusY) {
    }

    private record ProjectedPath(ScreenPoint origin, ProjectionBounds bounds) {
        private static ProjectedPath invalid() {
            return new ProjectedPath(ScreenPoint.invalid(), new ProjectionBounds());
        }
    }

    private record PartAccess(Field cubes, Field children) {
    }

    private record CubeAccess(Field minX, Field minY, Field minZ, Field maxX, Field maxY, Field maxZ) {
    }

    /**
     * invalid() keeps the centre coordinates (0.5, 0.5) but marks the point unusable.
     */
    private record ScreenPoint(float x, float y, boolean valid) {
        private static ScreenPoint invalid() {
            return new ScreenPoint(0.5F, 0.5F, false);
        }
    }

    /**
     * Running min/max box of valid projected points; it starts at opposite infinities so the first
     * included point sets both ends.
     */
    private static final class ProjectionBounds {
        private float minX = Float.POSITIVE_INFINITY;
        private float minY = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY;
        private float maxY = Float.NEGATIVE_INFINITY;
        private int pointCount;

        void include(ScreenPoint point) {
            if (point == null || !point.valid()) {
                return;
            }

            this.minX = Math.min(this.minX, point.x());
            this.minY = Math.min(this.minY, point.y());
            this.maxX = Math.max(this.maxX, point.x());
            this.maxY = Math.max(this.maxY, point.y());
            this.pointCount++;
        }

        /**
         * Needs at least two points and a positive extent on both axes, so a box collapsed to a
         * line or a dot is invalid, for example two points sharing an x.
         */
        boolean valid() {
            return this.pointCount >= 2
                    && Float.isFinite(this.minX)
                    && Float.isFinite(this.minY)
                    && Float.isFinite(this.maxX)
                    && Float.isFinite(this.maxY)
                    && this.maxX > this.minX
                    && this.maxY > this.minY;
        }

        ScreenPoint center() {
            if (!valid()) {
                return ScreenPoint.invalid();
            }

            return new ScreenPoint((this.minX + this.maxX) * 0.5F, (this.minY + this.maxY) * 0.5F, true);
        }

        /**
         * The half-extents become the aperture radii; both methods return 0 when the box is
         * invalid.
         */
        float halfWidth() {
            return valid() ? (this.maxX - this.minX) * 0.5F : 0.0F;
        }

        float halfHeight() {
            return valid() ? (this.maxY - this.minY) * 0.5F : 0.0F;
        }
    }
}

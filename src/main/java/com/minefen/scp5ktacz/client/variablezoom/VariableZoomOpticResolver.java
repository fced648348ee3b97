/*
 * Reads the held gun's scope state on the client by calling the gun library through reflection,
 * and turns the attachment's zoom, view and view-FOV arrays into a per-frame ScopeZoomState, a
 * zoom-key step count, and a key naming the held gun and scope. getLocalScopeState,
 * getZoomViewSwitchPlan and getHeldItemKey each resolve the reflective handles through
 * resolveReflection, get the gun interface for the stack, and run inspectScope to build a
 * ScopeInfo. The handles are cached in static fields shared by every caller. Once a lookup fails,
 * reflectionUnavailable stays set and those three methods return null from then on.
 * snapWorldFovDynamics separately resolves and overwrites fields of the library's world FOV
 * dynamics object.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import com.tacz.guns.api.entity.IGunOperator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static members. The private constructor blocks instances, and all state lives in the
 * static caches and flags below.
 */
public final class VariableZoomOpticResolver {
    /**
     * Snapshot for one frame. targetMagnification is the value resolved by VariableZoomController,
     * and nativeMagnification is the raw aiming zoom floored at 1. The minimum, maximum and detent
     * values come from the main physical view of the scope's zoom table, or are all 1 when there
     * is no table.
     */
    public record ScopeZoomState(boolean magnifiedScope, boolean scopeOnlyOptic, boolean activeMainView,
                                 int physicalViewId, boolean variableMagnification, boolean activelyAiming,
                                 float targetMagnification, float nativeMagnification, float minimumMagnification,
                                 float maximumMagnification, float[] detentMagnifications, float aimingProgress,
                                 String heldItemKey, String poseProfileKey, @Nullable ResourceLocation scopeId,
                                 float fixedModelFov) {
        /**
         * Blends from 1x toward the target as aiming progresses, using aimingProgress passed
         * through Mth.m_14036_ with bounds 0 and 1. For example, a target of 4 with progress 0.5
         * gives 1 + 3 * 0.5 = 2.5. A target below 1 counts as 1, so the result never falls below 1
         * for progress in that range.
         */
        public float effectiveMagnification() {
            return 1f + (Math.max(1f, targetMagnification) - 1f) * Mth.m_14036_(aimingProgress, 0f, 1f);
        }

        /**
         * NaN marks "no FOV" in inspectScope and emptyScopeInfo. This check rejects NaN,
         * infinities, zero and negative values.
         */
        public boolean hasFixedModelFov() {
            return Float.isFinite(fixedModelFov) && fixedModelFov > 0.0f;
        }
    }

    /**
     * Intermediate result of inspectScope. selectedZoomIndex and zoomKeyStepsToNextView are -1
     * when no scope is found or the scope has no zoom table, and getZoomViewSwitchPlan treats
     * either case as "no plan".
     */
    private static final class ScopeInfo {
        private final ResourceLocation attachmentId;
        /**
         * Boxed so that null can mean "the index did not report a Boolean". In that case
         * inspectScope decides scopeOnlyOptic from the magnification range instead.
         */
        private final Boolean isScope;
        private final Boolean isSight;
        private final float fixedModelFov;
        private final boolean scopeOnlyOptic;
        private final boolean variableMagnification;
        private final boolean activeMainView;
        private final int physicalViewId;
        private final float minimumMagnification;
        private final float maximumMagnification;
        /**
         * Holds distinct main-view zoom values in ascending order, and is never empty: {1f} is the
         * fallback.
         */
        private final float[] detentMagnifications;
        private final int selectedZoomIndex;
        private final int mainPhysicalViewId;
        /**
         * Number of zoom-key presses, counted from the selected index, until the physical view
         * changes. It is 0 when all entries share one view and -1 when no change can be reached.
         */
        private final int zoomKeyStepsToNextView;

        private ScopeInfo(@Nullable ResourceLocation attachmentId, @Nullable Boolean isScope,
                          @Nullable Boolean isSight, float fixedModelFov, boolean scopeOnlyOptic,
                          boolean variableMagnification, boolean activeMainView, int physicalViewId,
                          float minimumMagnification, float maximumMagnification,
                          float[] detentMagnifications, int selectedZoomIndex, int mainPhysicalViewId,
                          int zoomKeyStepsToNextView) {
            this.attachmentId = attachmentId;
            this.isScope = isScope;
            this.isSight = isSight;
            this.fixedModelFov = fixedModelFov;
            this.scopeOnlyOptic = scopeOnlyOptic;
            this.variableMagnification = variableMagnification;
            this.activeMainView = activeMainView;
            this.physicalViewId = physicalViewId;
            this.minimumMagnification = minimumMagnification;
            this.maximumMagnification = maximumMagnification;
            this.detentMagnifications = detentMagnifications;
            this.selectedZoomIndex = selectedZoomIndex;
            this.mainPhysicalViewId = mainPhysicalViewId;
            this.zoomKeyStepsToNextView = zoomKeyStepsToNextView;
        }
    }

    /**
     * packetCount carries zoomKeyStepsToNextView unchanged, and is only built when that value is 0
     * or more.
     */
    public record ZoomViewSwitchPlan(int packetCount) {}

    /**
     * Method handles cached by resolveReflection. They stay null until the first full resolution
     * succeeds, and after that they are reused by every call.
     */
    private static Method getIGunOrNullMethod;
    private static Method getAimingZoomMethod;
    private static Method getGunIdMethod;
    private static Method fromLocalPlayerMethod;
    private static Method getClientAimingProgressMethod;
    private static Method operatorIsAimMethod;
    private static Method getAttachmentIdMethod;
    private static Method getBuiltInAttachmentIdMethod;
    private static Method getAttachmentTagMethod;
    private static Method getClientAttachmentIndexMethod;
    private static Method isScopeMethod;
    private static Method isSightMethod;
    private static Method getViewsFovMethod;
    private static Method getZoomMethod;
    private static Method getViewsMethod;
    private static Method getZoomNumberFromTagMethod;
    /**
     * The SCOPE constant of the library's attachment type enum, passed as the type argument to
     * each attachment getter.
     */
    private static Object scopeAttachmentType;

    /**
     * Once set, this flag is never cleared, so every later scope query returns null without trying
     * reflection again.
     */
    private static boolean reflectionUnavailable;

    /**
     * Handles used only by snapWorldFovDynamics and resolved by resolveDynamicsReflection.
     */
    private static Field worldFovDynamicsField;
    private static Field dynamicsPyField;
    private static Field dynamicsPydField;
    private static Field dynamicsPxField;
    private static Field dynamicsTargetField;
    /**
     * Kept apart from reflectionUnavailable, so a failure to reset the FOV dynamics does not
     * disable scope reading, and the reverse also holds.
     */
    private static boolean dynamicsResetUnavailable;

    private VariableZoomOpticResolver() {
    }

    /**
     * Calls the gun operator API directly rather than through reflection. Any runtime exception
     * along the call chain, including one caused by a null reload state, is reported as not
     * reloading.
     */
    public static boolean isReloading(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91074_ == null) {
            return false;
        }

        try {
            return IGunOperator.fromLivingEntity(minecraft.f_91074_).getSynReloadState().getStateType().isReloading();
        } catch (RuntimeException ignored) {
            return false;
        }
    }


    @Nullable
    public static ScopeZoomState getLocalScopeState(Minecraft minecraft, float partialTick) {
        // The sticky failure flag short-circuits before any reflective work is done.
        if (minecraft == null || minecraft.f_91074_ == null || reflectionUnavailable) {
            return null;
        }

        LocalPlayer player = minecraft.f_91074_;
        ItemStack mainHandStack = player.m_21205_();
        // An empty main hand cannot hold a gun, so there is no state to report.
        if (mainHandStack.m_41619_()) {
            return null;
        }

        try {
            if (!resolveReflection()) {
                return null;
            }

            // The static getter returns null for items that are not guns, and this method also
            // returns null for them.
            Object iGun = getIGunOrNullMethod.invoke(null, mainHandStack);
            if (iGun == null) {
                return null;
            }

            Object rawTargetMagnification = getAimingZoomMethod.invoke(iGun, mainHandStack);
            if (!(rawTargetMagnification instanceof Number magnificationNumber)) {
                return null;
            }
            // A zoom of zero or a negative zoom is read as 1x, so later ratios and ranges never go
            // below 1.
            float rawTarget = Math.max(1f, magnificationNumber.floatValue());

            Object iClientOperator = fromLocalPlayerMethod.invoke(null, player);
            Object rawAimingProgress = getClientAimingProgressMethod.invoke(iClientOperator, partialTick);
            // If the progress value is not a Number, it is treated as not aimed (0). Otherwise it
            // is passed through Mth.m_14036_ with bounds 0 and 1.
            float aimingProgress = rawAimingProgress instanceof Number progressNumber
                    ? Mth.m_14036_(progressNumber.floatValue(), 0f, 1f) : 0f;
            Object rawIsAiming = operatorIsAimMethod.invoke(iClientOperator);
            // Anything other than a Boolean true counts as not aiming.
            boolean activelyAiming = rawIsAiming instanceof Boolean aiming && aiming;

            ScopeInfo scopeInfo = inspectScope(iGun, mainHandStack);
            // The view counts as magnified only when the main physical view is selected and the
            // optic counts as a scope.
            boolean magnifiedScope = scopeInfo.activeMainView && scopeInfo.scopeOnlyOptic;

            String gunIdString = getGunIdString(iGun, mainHandStack);
            // When there is no scope, "no_scope" is used so that the key keeps the same four-part
            // shape.
            String modeIdentityString = scopeInfo.attachmentId == null
                    ? "no_scope"
                    : scopeInfo.attachmentId.toString();

            // For example, slot 2, gun "a:b", scope "c:d" and main view 1 give "2|a:b|c:d|main=1".
            // A change to the slot, gun, scope or main view produces a new key.
            String heldItemKey = buildStableHeldItemKey(player.m_150109_().f_35977_, gunIdString,
                    modeIdentityString, scopeInfo.mainPhysicalViewId);
            // This key leaves out the slot and the main view, so the same gun and scope share one
            // pose profile in any hotbar slot.
            String poseProfileKey = gunIdString + "|" + modeIdentityString;

            // The controller is given the current slot and key before it resolves magnification
            // for that key.
            VariableZoomController.observeHeldKey(player.m_150109_().f_35977_, heldItemKey);
            // The controller's result becomes targetMagnification, while rawTarget is kept
            // separately as nativeMagnification.
            float visibleMagnification = VariableZoomController.resolveContinuousMagnification(
                    heldItemKey, rawTarget, scopeInfo.variableMagnification,
                    scopeInfo.minimumMagnification, scopeInfo.maximumMagnification,
                    scopeInfo.detentMagnifications);

            return new ScopeZoomState(
                    magnifiedScope,
                    scopeInfo.scopeOnlyOptic,
                    scopeInfo.activeMainView,
                    scopeInfo.physicalViewId,
                    scopeInfo.variableMagnification,
                    activelyAiming,
                    visibleMagnification,
                    rawTarget,
                    scopeInfo.minimumMagnification,
                    scopeInfo.maximumMagnification,
                    scopeInfo.detentMagnifications,
                    aimingProgress,
                    heldItemKey,
                    poseProfileKey,
                    scopeInfo.attachmentId,
                    scopeInfo.fixedModelFov
            );
        } catch (Throwable ignored) {
            // Any failure here, including one thrown by the controller, disables all later
            // reflective queries.
            reflectionUnavailable = true;
            return null;
        }
    }

    @Nullable
    public static ZoomViewSwitchPlan getZoomViewSwitchPlan(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91074_ == null || reflectionUnavailable) {
            return null;
        }

        ItemStack mainHandStack = minecraft.f_91074_.m_21205_();
        if (mainHandStack.m_41619_()) {
            return null;
        }

        try {
            if (!resolveReflection()) {
                return null;
            }

            Object iGun = getIGunOrNullMethod.invoke(null, mainHandStack);
            if (iGun == null) {
                return null;
            }

            ScopeInfo scopeInfo = inspectScope(iGun, mainHandStack);
            // Without a scope id, a selected zoom index, or a reachable view change, there is
            // nothing to step through.
            if (scopeInfo.attachmentId == null || scopeInfo.selectedZoomIndex < 0
                    || scopeInfo.zoomKeyStepsToNextView < 0) {
                return null;
            }
            return new ZoomViewSwitchPlan(scopeInfo.zoomKeyStepsToNextView);
        } catch (Throwable ignored) {
            // Unlike getLocalScopeState, a failure here returns null without setting
            // reflectionUnavailable.
            return null;
        }
    }

    // Builds the held-item key from the player's selected hotbar slot.
    @Nullable
    public static String getHeldItemKey(Minecraft minecraft, ItemStack stack) {
        if (minecraft == null || minecraft.f_91074_ == null || stack == null || stack.m_41619_() || reflectionUnavailable) {
            return null;
        }

        try {
            if (!resolveReflection()) {
                return null;
            }

            Object iGun = getIGunOrNullMethod.invoke(null, stack);
            if (iGun == null) {
                return null;
            }

            // Uses the same inputs and builder as getLocalScopeState, so for the stack in the
            // selected slot both methods produce the same key.
            ScopeInfo scopeInfo = inspectScope(iGun, stack);
            String gunIdString = getGunIdString(iGun, stack);
            String modeIdentityString = scopeInfo.attachmentId == null
                    ? "no_scope"
                    : scopeInfo.attachmentId.toString();

            return buildStableHeldItemKey(minecraft.f_91074_.m_150109_().f_35977_, gunIdString,
                    modeIdentityString, scopeInfo.mainPhysicalViewId);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String buildStableHeldItemKey(int hotbarSlot, String gunIdString,
                                                 String modeIdentityString, int mainPhysicalViewId) {
        // Joins the parts with "|" and adds the "main=" prefix to the view id. Ids that contain
        // "|" are not escaped.
        return hotbarSlot + "|" + gunIdString + "|" + modeIdentityString + "|main=" + mainPhysicalViewId;
    }

    private static String getGunIdString(Object iGun, ItemStack stack) {
        try {
            // If the id is not a ResourceLocation, or the call throws, control falls through to
            // the item's toString.
            Object rawGunId = getGunIdMethod.invoke(iGun, stack);
            if (rawGunId instanceof ResourceLocation gunId) {
                return gunId.toString();
            }
        } catch (Throwable ignored) {
            // Item id is an acceptable fallback for missing guns.
        }
        return stack.m_41720_().toString();
    }

    private static ScopeInfo inspectScope(Object iGun, ItemStack stack) {
        try {
            // The installed scope is checked first. The built-in scope is consulted only when
            // nothing is installed or the id counts as empty.
            Object rawScopeId = getAttachmentIdMethod.invoke(iGun, stack, scopeAttachmentType);
            ResourceLocation scopeId = asNonEmptyId(rawScopeId);
            boolean builtIn = false;
            if (scopeId == null) {
                Object rawBuiltInScopeId = getBuiltInAttachmentIdMethod.invoke(iGun, stack, scopeAttachmentType);
                scopeId = asNonEmptyId(rawBuiltInScopeId);
                // builtIn is true only when the id came from the built-in getter. For a built-in
                // scope, the tag-based zoom selection below is skipped.
                builtIn = scopeId != null;
            }
            if (scopeId == null) {
                // No scope at all: the id is null, so callers see "no_scope", and isScope is
                // false.
                return emptyScopeInfo(null, false);
            }

            Object rawOptionalIndex = getClientAttachmentIndexMethod.invoke(null, scopeId);
            if (!(rawOptionalIndex instanceof Optional<?> optionalIndex) || optionalIndex.isEmpty()) {
                // The scope id is known but there is no client index for it. The id is kept, while
                // isScope stays unknown (null), so scopeOnlyOptic is false.
                return emptyScopeInfo(scopeId, null);
            }

            Object index = optionalIndex.get();
            Object rawIsScope = isScopeMethod.invoke(index);
            Boolean isScope = rawIsScope instanceof Boolean value ? value : null;
            Object rawIsSight = isSightMethod.invoke(index);
            Boolean isSight = rawIsSight instanceof Boolean value ? value : null;

            Object rawZoom = getZoomMethod.invoke(index);
            // Each array is used only if the reflected value has the exact primitive array type;
            // anything else becomes null.
            float[] zoom = rawZoom instanceof float[] values ? values : null;
            Object rawViews = getViewsMethod.invoke(index);
            int[] views = rawViews instanceof int[] viewValues ? viewValues : null;
            Object rawViewsFov = getViewsFovMethod.invoke(index);
            float[] viewsFov = rawViewsFov instanceof float[] fovValues ? fovValues : null;

            // With no zoom table, the optic is treated as fixed. It takes the first valid view
            // FOV, has no variable range, stays on main view 1, and has no key steps.
            if (zoom == null || zoom.length == 0) {
                float fixedFov = firstValidFov(viewsFov);
                boolean scopeOnlyOptic = Boolean.TRUE.equals(isScope);
                return new ScopeInfo(scopeId, isScope, isSight, fixedFov, scopeOnlyOptic, false, true,
                        1, 1f, 1f, new float[]{1f}, -1, 1, -1);
            }

            int selectedIndex;
            // A built-in scope always uses zoom index 0. An installed scope reads its zoom number
            // from the attachment's tag, and a missing tag or number gives 0.
            if (builtIn) {
                selectedIndex = 0;
            } else {
                Object rawAttachmentTag = getAttachmentTagMethod.invoke(iGun, stack, scopeAttachmentType);
                int zoomNumber = 0;
                if (rawAttachmentTag instanceof CompoundTag tag) {
                    Object rawZoomNumber = getZoomNumberFromTagMethod.invoke(null, tag);
                    if (rawZoomNumber instanceof Number number) {
                        zoomNumber = number.intValue();
                    }
                }
                // floorMod keeps the index in range even for out-of-range or negative numbers. For
                // example, with 3 zoom entries, 5 gives 2 and -1 also gives 2.
                selectedIndex = Math.floorMod(zoomNumber, zoom.length);
            }

            int selectedView = viewAt(views, selectedIndex);
            // Index 0 defines the main physical view. viewAt wraps the index, so a views array
            // shorter than zoom repeats its values.
            int mainView = viewAt(views, 0);
            boolean differentViewFound = false;
            // Compares each remaining zoom entry's view with the main view. A single differing
            // entry means the scope has more than one physical view.
            for (int i = 1; i < zoom.length; i++) {
                if (viewAt(views, i) != mainView) {
                    differentViewFound = true;
                    break;
                }
            }
            // For example, views {1,1,2} with index 2 selected give view 2, which is not the main
            // view 1, so the main view is not active. With a single view, the main view is always
            // active.
            boolean activeMainView = !differentViewFound || selectedView == mainView;


            float globalMinimum = Float.POSITIVE_INFINITY;
            float globalMaximum = Float.NEGATIVE_INFINITY;
            int globalCount = 0;
            float mainMinimum = Float.POSITIVE_INFINITY;
            float mainMaximum = Float.NEGATIVE_INFINITY;
            int mainCount = 0;
            // Entries that are not finite or are below 1 are skipped. Each valid entry widens the
            // global range, and the main-view range as well when the entry belongs to view 0's
            // view.
            for (int i = 0; i < zoom.length; i++) {
                float value = zoom[i];
                if (!Float.isFinite(value) || value < 1f) {
                    continue;
                }
                globalMinimum = Math.min(globalMinimum, value);
                globalMaximum = Math.max(globalMaximum, value);
                globalCount++;
                if (viewAt(views, i) == mainView) {
                    mainMinimum = Math.min(mainMinimum, value);
                    mainMaximum = Math.max(mainMaximum, value);
                    mainCount++;
                }
            }

            // If no entry is valid, the global range falls back to 1..1.
            if (globalCount == 0) {
                globalMinimum = 1f;
                globalMaximum = 1f;
            }
            // The main-view range is used when it has at least two entries that differ by more
            // than 0.001. For example, zoom {1,4,8} with views {1,1,2} gives a main range of 1..4,
            // and the global 1..8 is ignored. Otherwise the global range is used.
            boolean mainRangeValid = mainCount >= 2 && mainMaximum > mainMinimum + 0.001f;
            float minimum = mainRangeValid ? mainMinimum : globalMinimum;
            float maximum = mainRangeValid ? mainMaximum : globalMaximum;
            // Variable magnification also needs the main view to be active. Off the main view, the
            // range is reported but it is not adjustable.
            boolean variableMagnification = activeMainView && maximum > minimum + 0.001f;
            // When isScope is unknown, a main-view maximum of at least 1.5 marks the optic as a
            // scope. If there are no main-view entries, mainMaximum stays negative infinity, so
            // the result is false.
            boolean scopeOnlyOptic = Boolean.TRUE.equals(isScope)
                    || (isScope == null && mainMaximum >= 1.5f);
            float fixedModelFov = stableFovForPhysicalView(viewsFov, views, selectedIndex);

            int zoomKeyStepsToNextView;
            // With one zoom entry there is nothing to step to. When all entries share a view, each
            // press stays on the same physical view, so the count is 0.
            if (zoom.length < 2) {
                zoomKeyStepsToNextView = -1;
            } else if (!differentViewFound) {
                zoomKeyStepsToNextView = 0;
            } else {
                zoomKeyStepsToNextView = -1;
                // Steps forward with wraparound until the view changes. For example, views {1,1,2}
                // with index 0 selected give view 1 at step 1 and view 2 at step 2, so the answer
                // is 2. If no change is found within zoom.length steps, the count stays -1.
                for (int step = 1; step <= zoom.length; step++) {
                    if (viewAt(views, selectedIndex + step) != selectedView) {
                        zoomKeyStepsToNextView = step;
                        break;
                    }
                }
            }

            return new ScopeInfo(
                    scopeId,
                    isScope,
                    isSight,
                    fixedModelFov,
                    scopeOnlyOptic,
                    variableMagnification,
                    activeMainView,
                    selectedView,
                    minimum,
                    maximum,
                    collectDetents(zoom, views, mainView),
                    selectedIndex,
                    mainView,
                    zoomKeyStepsToNextView
            );
        } catch (Throwable ignored) {
            // On any reflective failure, the result is an empty info with a null id, so callers
            // report "no_scope" and no switch plan.
            return emptyScopeInfo(null, null);
        }
    }

    /**
     * Defaults describe a plain 1x optic on main view 1 with no FOV (NaN), with both selection
     * fields set to -1. The optic is scope-only only when isScope is Boolean true.
     */
    private static ScopeInfo emptyScopeInfo(@Nullable ResourceLocation scopeId, @Nullable Boolean isScope) {
        return new ScopeInfo(scopeId, isScope, null, Float.NaN, Boolean.TRUE.equals(isScope), false, true,
                1, 1f, 1f, new float[]{1f}, -1, 1, -1);
    }

    /**
     * Collects the main view's valid zoom values and treats values within 0.0005 of one another as
     * the same, keeping the first one seen. The result is sorted. For example, {4,1,4.0002} gives
     * {1,4}.
     */
    private static float[] collectDetents(float[] zoom, @Nullable int[] views, int mainView) {
        if (zoom == null || zoom.length == 0) {
            return new float[]{1f};
        }
        float[] temporary = new float[zoom.length];
        int count = 0;
        for (int i = 0; i < zoom.length; i++) {
            float value = zoom[i];
            if (!Float.isFinite(value) || value < 1f || viewAt(views, i) != mainView) {
                continue;
            }
            boolean duplicate = false;
            for (int j = 0; j < count; j++) {
                if (Math.abs(temporary[j] - value) < 0.0005f) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                temporary[count++] = value;
            }
        }
        if (count == 0) {
            return new float[]{1f};
        }
        // Only the first count slots are filled, so the sort and the copy are limited to that
        // prefix.
        Arrays.sort(temporary, 0, count);
        return Arrays.copyOf(temporary, count);
    }

    /**
     * A missing or empty views array puts every index on view 1, which matches the default main
     * view used by emptyScopeInfo.
     */
    private static int viewAt(@Nullable int[] views, int index) {
        if (views == null || views.length == 0) {
            return 1;
        }
        return views[Math.floorMod(index, views.length)];
    }

    /**
     * Finds the first index, in order, whose view matches the selected view and whose FOV is
     * valid, so every zoom step on one physical view reports the same FOV.
     */
    private static float stableFovForPhysicalView(@Nullable float[] fovValues,
                                                  @Nullable int[] views,
                                                  int selectedIndex) {
        if (fovValues == null || fovValues.length == 0) {
            return Float.NaN;
        }

        int physicalView = viewAt(views, selectedIndex);
        int viewLength = views == null ? 0 : views.length;
        int fovLength = fovValues.length;
        // Scanning up to the longer of the two arrays, and wrapping each array separately, pairs
        // every view with an FOV. For example, views {1,2} with fov {70} give FOV 70 for both
        // views.
        int cycleLength = Math.max(fovLength, viewLength);

        // Cycle both arrays independently so each physical view uses its own FOV.
        for (int offset = 0; offset < cycleLength; offset++) {
            if (viewAt(views, offset) == physicalView) {
                float value = fovValues[Math.floorMod(offset, fovLength)];
                if (Float.isFinite(value) && value > 0.0f) {
                    return value;
                }
            }
        }
        // If no FOV on the matching view is valid, the FOV at the selected index is used, then the
        // first valid FOV, and finally NaN.
        return validFovAt(fovValues, selectedIndex);
    }

    /**
     * Returns the first value that is finite and positive, or NaN when there is none.
     */
    private static float firstValidFov(@Nullable float[] values) {
        if (values == null) {
            return Float.NaN;
        }
        for (float value : values) {
            if (Float.isFinite(value) && value > 0.0f) {
                return value;
            }
        }
        return Float.NaN;
    }

    /**
     * Uses the selected index, wrapped with floorMod, and falls back to the first valid value when
     * the value at that index is not usable.
     */
    private static float validFovAt(@Nullable float[] values, int index) {
        if (values == null || values.length == 0) {
            return Float.NaN;
        }
        float selected = values[Math.floorMod(index, values.length)];
        if (Float.isFinite(selected) && selected > 0.0f) {
            return selected;
        }
        return firstValidFov(values);
    }

    @Nullable
    private static ResourceLocation asNonEmptyId(Object rawId) {
        if (!(rawId instanceof ResourceLocation id)) {
            return null;
        }
        String value = id.toString();
        // The library's empty id, and any id whose path ends in "empty", count as no attachment.
        return value.equals("tacz:empty") || value.endsWith(":empty") ? null : id;
    }

    /**
     * Sets the dynamics' py, px and target to the normal world FOV so that no animation toward
     * another value remains. Values that are not finite or not positive are ignored.
     */
    public static void snapWorldFovDynamics(float normalWorldFov) {
        if (!Float.isFinite(normalWorldFov) || normalWorldFov <= 0.0f || dynamicsResetUnavailable) {
            return;
        }
        try {
            if (!resolveDynamicsReflection()) {
                return;
            }
            Object dynamics = worldFovDynamicsField.get(null);
            // If there is no dynamics instance yet, nothing is written and the failure flag is not
            // set.
            if (dynamics == null) {
                return;
            }
            dynamicsPyField.setFloat(dynamics, normalWorldFov);
            dynamicsPxField.setFloat(dynamics, normalWorldFov);
            dynamicsTargetField.setFloat(dynamics, normalWorldFov);
            // Clear the second-order animation term.
            dynamicsPydField.setFloat(dynamics, 0.0f);
        } catch (Throwable ignored) {
            // Any failure to write disables further resets for good.
            dynamicsResetUnavailable = true;
        }
    }

    private static boolean resolveDynamicsReflection() {
        if (dynamicsResetUnavailable) {
            return false;
        }
        // Once all five handles are set, they are reused without another lookup.
        if (worldFovDynamicsField != null && dynamicsPyField != null && dynamicsPydField != null
                && dynamicsPxField != null && dynamicsTargetField != null) {
            return true;
        }
        try {
            Class<?> cameraSetupEventClass = Class.forName("com.tacz.guns.client.event.CameraSetupEvent");
            // The field is looked up with getField, so it must be public and static. get(null)
            // reads the shared instance.
            worldFovDynamicsField = cameraSetupEventClass.getField("WORLD_FOV_DYNAMICS");
            worldFovDynamicsField.setAccessible(true);
            Object dynamics = worldFovDynamicsField.get(null);
            // A null instance returns false without setting the flag, so the lookup is tried again
            // on the next call.
            if (dynamics == null) {
                return false;
            }
            // Uses the runtime class of the instance, and findField searches its superclasses for
            // the four fields.
            Class<?> dynamicsClass = dynamics.getClass();
            dynamicsPyField = findField(dynamicsClass, "py");
            dynamicsPydField = findField(dynamicsClass, "pyd");
            dynamicsPxField = findField(dynamicsClass, "px");
            dynamicsTargetField = findField(dynamicsClass, "target");
            return true;
        } catch (Throwable ignored) {
            dynamicsResetUnavailable = true;
            return false;
        }
    }

    /**
     * Walks up from type through its superclasses and makes the first field with a matching name
     * accessible. NoSuchFieldException is thrown only after Object's parent, null, is reached.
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

    private static boolean resolveReflection() {
        if (reflectionUnavailable) {
            return false;
        }

        // All seventeen handles are set together or the flag is raised, so checking every one of
        // them confirms an earlier full resolution.
        if (getIGunOrNullMethod != null && getAimingZoomMethod != null && getGunIdMethod != null
                && fromLocalPlayerMethod != null && getClientAimingProgressMethod != null
                && operatorIsAimMethod != null
                && getAttachmentIdMethod != null
                && getBuiltInAttachmentIdMethod != null
                && getAttachmentTagMethod != null
                && getClientAttachmentIndexMethod != null
                && isScopeMethod != null && isSightMethod != null
                && getViewsFovMethod != null
                && getZoomMethod != null && getViewsMethod != null
                && getZoomNumberFromTagMethod != null
                && scopeAttachmentType != null) {
            return true;
        }

        try {
            // Any missing class, method or enum constant throws below, and the catch turns that
            // into the permanent failure flag.
            Class<?> iGunClass = Class.forName("com.tacz.guns.api.item.IGun");
            Class<?> attachmentTypeClass = Class.forName("com.tacz.guns.api.item.attachment.AttachmentType");
            Class<?> clientOperatorClass = Class.forName("com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator");
            Class<?> timelessApiClass = Class.forName("com.tacz.guns.api.TimelessAPI");
            Class<?> clientAttachmentIndexClass = Class.forName("com.tacz.guns.client.resource.index.ClientAttachmentIndex");
            Class<?> attachmentDataAccessorClass = Class.forName("com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor");

            getIGunOrNullMethod = iGunClass.getMethod("getIGunOrNull", ItemStack.class);
            getAimingZoomMethod = iGunClass.getMethod("getAimingZoom", ItemStack.class);
            getGunIdMethod = iGunClass.getMethod("getGunId", ItemStack.class);

            fromLocalPlayerMethod = clientOperatorClass.getMethod("fromLocalPlayer", LocalPlayer.class);
            getClientAimingProgressMethod = clientOperatorClass.getMethod("getClientAimingProgress", float.class);
            operatorIsAimMethod = clientOperatorClass.getMethod("isAim");

            // Enum.valueOf throws if the constant is absent, and the catch below handles that case
            // too.
            scopeAttachmentType = Enum.valueOf(attachmentTypeClass.asSubclass(Enum.class), "SCOPE");
            getAttachmentIdMethod = iGunClass.getMethod(
                    "getAttachmentId", ItemStack.class, attachmentTypeClass);
            getBuiltInAttachmentIdMethod = iGunClass.getMethod(
                    "getBuiltInAttachmentId", ItemStack.class, attachmentTypeClass);
            getAttachmentTagMethod = iGunClass.getMethod(
                    "getAttachmentTag", ItemStack.class, attachmentTypeClass);
            getClientAttachmentIndexMethod = timelessApiClass.getMethod(
                    "getClientAttachmentIndex", ResourceLocation.class);
            isScopeMethod = clientAttachmentIndexClass.getMethod("isScope");
            isSightMethod = clientAttachmentIndexClass.getMethod("isSight");
            getViewsFovMethod = clientAttachmentIndexClass.getMethod("getViewsFov");
            getZoomMethod = clientAttachmentIndexClass.getMethod("getZoom");
            getViewsMethod = clientAttachmentIndexClass.getMethod("getViews");
            getZoomNumberFromTagMethod = attachmentDataAccessorClass.getMethod(
                    "getZoomNumberFromTag", CompoundTag.class);

            // getMethod only returns public methods, and the handles are also marked accessible
            // before they are cached for reuse.
            getIGunOrNullMethod.setAccessible(true);
            getAimingZoomMethod.setAccessible(true);
            getGunIdMethod.setAccessible(true);
            fromLocalPlayerMethod.setAccessible(true);
            getClientAimingProgressMethod.setAccessible(true);
            operatorIsAimMethod.setAccessible(true);
            getAttachmentIdMethod.setAccessible(true);
            getBuiltInAttachmentIdMethod.setAccessible(true);
            getAttachmentTagMethod.setAccessible(true);
            getClientAttachmentIndexMethod.setAccessible(true);
            isScopeMethod.setAccessible(true);
            isSightMethod.setAccessible(true);
            getViewsFovMethod.setAccessible(true);
            getZoomMethod.setAccessible(true);
            getViewsMethod.setAccessible(true);
            getZoomNumberFromTagMethod.setAccessible(true);
            return true;
        } catch (Throwable ignored) {
            // A partial lookup leaves some handles set, but the flag makes every later call return
            // false before those handles are used.
            reflectionUnavailable = true;
            return false;
        }
    }
}

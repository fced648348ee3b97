/*
 * Holds the latest muzzle offset, aim direction and raw forward value, plus a separate optic sight
 * direction, as process-wide static state that is written through set or setOpticSightDirection
 * and read through the getters. Each group has its own validity flag and nanoTime stamp, so
 * readers can use isFresh or isOpticSightFresh to ask whether the data is recent enough. clear
 * resets both groups, while clearOpticSight resets only the sight.
 */
package com.minefen.scp5ktacz.client.render;

import org.joml.Vector3f;

public final class Scp5kRenderState {

  private static final Vector3f MUZZLE_OFFSET = new Vector3f();
  private static final Vector3f AIM_DIRECTION = new Vector3f(0.0f, 0.0f, -1.0f);
  private static volatile float rawMuzzleForward;
  private static final Vector3f OPTIC_SIGHT_DIRECTION = new Vector3f(0.0f, 0.0f, -1.0f);
  private static volatile boolean valid;
  private static volatile boolean opticSightValid;
  private static volatile long updateNanos;
  private static volatile long opticSightUpdateNanos;

  private Scp5kRenderState() {
  }

  /**
   * Returns the shared mutable vector itself, so a later set overwrites what a caller already
   * holds.
   */
  public static Vector3f muzzleOffset() {
    return MUZZLE_OFFSET;
  }

  public static Vector3f aimDirection() {
    return AIM_DIRECTION;
  }

  public static float rawMuzzleForward() {
    return rawMuzzleForward;
  }

  public static Vector3f opticSightDirection() {
    return OPTIC_SIGHT_DIRECTION;
  }

  public static boolean isValid() {
    return valid;
  }

  public static boolean isOpticSightValid() {
    return opticSightValid;
  }

  /**
   * Returns false when nothing was set, when the limit is zero or negative, or when the limit has
   * passed; data set 5 ms ago with a 10 ms limit gives true.
   */
  public static boolean isFresh(long maxAgeNanos) {
    return valid && maxAgeNanos > 0L && System.nanoTime() - updateNanos <= maxAgeNanos;
  }

  public static boolean isOpticSightFresh(long maxAgeNanos) {
    return opticSightValid && maxAgeNanos > 0L
        && System.nanoTime() - opticSightUpdateNanos <= maxAgeNanos;
  }

  public static void set(Vector3f muzzleOffset, Vector3f aimDirection, float rawForward) {
    MUZZLE_OFFSET.set(muzzleOffset);
    AIM_DIRECTION.set(aimDirection);
    rawMuzzleForward = rawForward;
    updateNanos = System.nanoTime();
    valid = true;
  }

  public static void setOpticSightDirection(Vector3f direction) {
    // Null, non-finite or near-zero input (length squared at most 1e-8, so length at most 1e-4)
    // clears the sight instead of normalizing, which keeps NaN out of the stored direction.
    if (direction == null || !Float.isFinite(direction.x()) || !Float.isFinite(direction.y())
        || !Float.isFinite(direction.z()) || direction.lengthSquared() <= 0.00000001f) {
      clearOpticSight();
      return;
    }
    OPTIC_SIGHT_DIRECTION.set(direction).normalize();
    opticSightUpdateNanos = System.nanoTime();
    opticSightValid = true;
  }

  public static void clearOpticSight() {
    OPTIC_SIGHT_DIRECTION.set(0.0f, 0.0f, -1.0f);
    opticSightUpdateNanos = 0L;
    opticSightValid = false;
  }

  public static void clear() {
    MUZZLE_OFFSET.zero();
    AIM_DIRECTION.set(0.0f, 0.0f, -1.0f);
    rawMuzzleForward = 0.0f;
    updateNanos = 0L;
    valid = false;
    clearOpticSight();
  }
}

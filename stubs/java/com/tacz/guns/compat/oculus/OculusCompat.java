// Stand-in for TACZ 1.1.x com.tacz.guns.compat.oculus.OculusCompat: whether Oculus is drawing its shadow pass.
package com.tacz.guns.compat.oculus;

public final class OculusCompat {
    // Shadow passes are drawn only by Oculus, and the Oculus stand-in has none.
    public static boolean isRenderShadow() {
        return false;
    }
}

/*
 * Lets gun data expose its parsed extension and a legacy weapon length.
 */
package com.minefen.scp5ktacz.data;

import javax.annotation.Nullable;

public interface PneumaEnhancedGunData {
    @Nullable
    PneumaGunDataExtension pneuma$getExtension();

    @Nullable
    Double pneuma$getLegacyWeaponLength();
}

/*
 * Lets attachment data expose its parsed extension and a legacy muzzle extension value.
 */
package com.minefen.scp5ktacz.data;

import javax.annotation.Nullable;

public interface PneumaEnhancedAttachmentData {
    @Nullable
    PneumaAttachmentDataExtension pneuma$getExtension();

    @Nullable
    Double pneuma$getLegacyMuzzleExtension();
}

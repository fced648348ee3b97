// Stand-in for TACZ 1.1.x com.tacz.guns.client.animation.screen.RefitTransform: the refit view's opening progress
// (0..1, eased over 250 ms as the refit screen opens or closes) and the selected attachment slot.
package com.tacz.guns.client.animation.screen;

import com.tacz.guns.api.item.attachment.AttachmentType;

public final class RefitTransform {
    private static final float OPENING_TIME_MS = 250;
    private static AttachmentType currentTransformType = AttachmentType.NONE;
    private static boolean opening = false;
    private static float progressAtChange = 0;
    private static long changeTimestamp = 0;

    public static void setOpening(boolean open) {
        if (open == opening) return;
        progressAtChange = getOpeningProgress();
        changeTimestamp = System.currentTimeMillis();
        opening = open;
    }

    public static float getOpeningProgress() {
        float delta = (System.currentTimeMillis() - changeTimestamp) / OPENING_TIME_MS;
        return opening ? Math.min(1, progressAtChange + delta) : Math.max(0, progressAtChange - delta);
    }

    public static AttachmentType getCurrentTransformType() {
        return currentTransformType;
    }

    public static void setCurrentTransformType(AttachmentType type) {
        currentTransformType = type;
    }
}

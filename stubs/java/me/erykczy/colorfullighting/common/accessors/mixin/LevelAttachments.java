// Stand-in for Colorful Lighting me.erykczy.colorfullighting.common.accessors.mixin.LevelAttachments: the accessor Colorful
// Lighting attaches to a level.
package me.erykczy.colorfullighting.common.accessors.mixin;

import me.erykczy.colorfullighting.common.accessors.LevelAccessor;

public interface LevelAttachments {
    LevelAccessor colorfullighting$getAccessor();
}

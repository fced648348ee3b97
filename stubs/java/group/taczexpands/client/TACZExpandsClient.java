// Stand-in for TACZ Expands group.taczexpands.client.TACZExpandsClient: its client state (a Kotlin companion object):
// whether advanced scope rendering is on (from the config default) and whether its scope world pass is drawing.
package group.taczexpands.client;

import group.taczexpands.client.config.ClientConfig;

public final class TACZExpandsClient {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private boolean advancedRendering = ClientConfig.INSTANCE.getEnableAdvancedRenderingByDefault().get();
        private boolean patchMainTargetDraw;

        public boolean isAdvancedRendering() {
            return advancedRendering;
        }

        public void setAdvancedRendering(boolean value) {
            advancedRendering = value;
        }

        public boolean getPatchMainTargetDraw() {
            return patchMainTargetDraw;
        }

        public void setPatchMainTargetDraw(boolean value) {
            patchMainTargetDraw = value;
        }
    }
}

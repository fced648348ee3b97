// Stand-in for Iris/Oculus net.irisshaders.iris.targets.RenderTargets: the colortex targets, the depth copies and their dirty flags.
package net.irisshaders.iris.targets;

public class RenderTargets {
    private final RenderTarget[] targets;
    private final DepthTexture noTranslucents;
    private final DepthTexture noHand;
    private boolean fullClearRequired = true;
    private boolean translucentDepthDirty = true;
    private boolean handDepthDirty = true;

    public RenderTargets(int width, int height, int count) {
        targets = new RenderTarget[count];
        for (int i = 0; i < count; i++) targets[i] = new RenderTarget(width, height);
        noTranslucents = new DepthTexture(width, height);
        noHand = new DepthTexture(width, height);
    }

    public int getRenderTargetCount() {
        return targets.length;
    }

    public RenderTarget get(int index) {
        return targets[index];
    }

    public DepthTexture getDepthTextureNoTranslucents() {
        return noTranslucents;
    }

    public DepthTexture getDepthTextureNoHand() {
        return noHand;
    }

    public boolean isFullClearRequired() {
        return fullClearRequired;
    }

    public void onFullClear() {
        fullClearRequired = false;
    }

    /** The depth before translucents is taken now; only the flags are kept, drawing is not rebuilt. */
    public void copyPreTranslucentDepth() {
        translucentDepthDirty = false;
    }

    public void copyPreHandDepth() {
        handDepthDirty = false;
    }
}

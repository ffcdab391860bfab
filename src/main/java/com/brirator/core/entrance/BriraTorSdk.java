package com.brirator.core.entrance;

/**
 * Holder of the SDK's nested callback types.
 */
public final class BriraTorSdk {

    private BriraTorSdk() {
    }

    /**
     * Receives the display cutout safe insets in the order left, top, right, bottom (zeros without a cutout).
     */
    public interface OnCutoutChangeListener {
        void onCutoutChange(int[] deltas);
    }
}

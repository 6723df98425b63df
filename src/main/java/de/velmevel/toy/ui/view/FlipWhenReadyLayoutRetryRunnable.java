/*
 * Posted with a 100 ms delay while the view is laying out, measuring or changing its flip
 * distance; it re-runs flipToAdapterIndexWhenReady with the same index and the original start
 * timestamp.
 */
package de.velmevel.toy.ui.view;

class FlipWhenReadyLayoutRetryRunnable implements Runnable {

                    private final int adapterIndex;
                    private final long timestamp;

    final DynamicFlipView view;

    FlipWhenReadyLayoutRetryRunnable(DynamicFlipView flipView, int adapterIndex, long timestamp) {
        super();
        view = flipView;
        this.adapterIndex = adapterIndex;
        this.timestamp = timestamp;
    }

                    @Override
                    public void run() {
                        view.flipToAdapterIndexWhenReady(adapterIndex, timestamp);
                    }
}

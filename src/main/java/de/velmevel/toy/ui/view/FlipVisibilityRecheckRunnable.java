/*
 * Re-runs flipToAdapterIndexWhenReady 100 ms after a pass. Because it keeps the original start
 * timestamp, a touch since then still cancels the request, and a visible target ends it.
 */
package de.velmevel.toy.ui.view;

class FlipVisibilityRecheckRunnable implements Runnable {

                        private final int adapterIndex;
                        private final long timestamp;

    final DynamicFlipView view;

    FlipVisibilityRecheckRunnable(DynamicFlipView flipView, int adapterIndex, long timestamp) {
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

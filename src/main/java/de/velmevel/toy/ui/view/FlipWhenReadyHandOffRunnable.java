/*
 * Moves flipToAdapterIndexWhenReady from a background thread onto the view's handler thread,
 * passing the index and the original start timestamp unchanged so a touch can still cancel it.
 */
package de.velmevel.toy.ui.view;

class FlipWhenReadyHandOffRunnable implements Runnable {

                private final int adapterIndex;
                private final long timestamp;

    final DynamicFlipView view;

    FlipWhenReadyHandOffRunnable(DynamicFlipView flipView, int adapterIndex, long timestamp) {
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

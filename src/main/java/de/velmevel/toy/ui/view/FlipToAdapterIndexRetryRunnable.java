/*
 * Retries a flip request: flipToAdapterIndex posts it with a 100 ms delay while another request is
 * pending, and it calls flipToAdapterIndex again with the same index.
 */
package de.velmevel.toy.ui.view;

class FlipToAdapterIndexRetryRunnable implements Runnable {

                private final int adapterIndex;

    final DynamicFlipView view;

    FlipToAdapterIndexRetryRunnable(DynamicFlipView flipView, int adapterIndex) {
        super();
        view = flipView;
        this.adapterIndex = adapterIndex;
    }

                @Override
                public void run() {
                    view.flipToAdapterIndex(adapterIndex);
                }
}

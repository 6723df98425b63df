package de.velmevel.toy.ui.view;

/**
 * Retries d() after 100 ms while a flip-to-index is still running.
 */
class DynamicFlipView$2 implements Runnable {

    final DynamicFlipView view;

    DynamicFlipView$2(DynamicFlipView flipView) {
        view = flipView;
    }

    @Override
    public void run() {
        view.d();
    }
}

package de.velmevel.toy.ui.view;

/**
 * Calls a(page) on the handler's thread when it was requested from a background thread.
 */
class DynamicFlipView$3 implements Runnable {

                private final int page;

    final DynamicFlipView view;

    DynamicFlipView$3(DynamicFlipView flipView, int page) {
        super();
        view = flipView;
        this.page = page;
    }

                @Override
                public void run() {
                    view.a(page);
                }
}

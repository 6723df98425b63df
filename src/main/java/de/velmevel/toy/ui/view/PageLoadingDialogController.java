/*
 * Provides the title and message texts for the loading controller that DynamicFlipView builds
 * around its loadingPages property. Both texts come from the app's string resources through
 * ISApplication.getAppContext(). The properties it reacts to are set entirely by the constructor
 * arguments handed to LoadingDialogController.
 */
package de.velmevel.toy.ui.view;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.R;

import unnamed.BoundProperty;
import unnamed.LoadingDialogController;

class PageLoadingDialogController extends LoadingDialogController {

    final DynamicFlipView view;

    PageLoadingDialogController(DynamicFlipView flipView, boolean active, BoundProperty loadingProperty, BoundProperty destroyProperty) {
        super(active, loadingProperty, destroyProperty);
        view = flipView;
    }

    @Override
    public String getTitle() {
        return ISApplication.getAppContext().getString(R.string.line_loading);
    }

    @Override
    public String getMessage() {
        return ISApplication.getAppContext().getString(R.string.loading_diary_entries2);
    }
}

package unnamed;

import de.velmevel.toy.ui.view.EditTextBackEvent;

/**
 * Back pressed in the text field only removes focus from it.
 */
class ThoughtActivity$1 implements EditTextBackListener {
    final ThoughtActivity activity;

    ThoughtActivity$1(ThoughtActivity thoughtActivity) {
        activity = thoughtActivity;
    }

    @Override
    public void onEditTextBack(EditTextBackEvent editTextBackEvent) {
        activity.editText.clearFocus();
    }
}

package unnamed;

import de.velmevel.toy.R;

/**
 * Upload error popup. The positive button resends through onSendRequest; the negative button does
 * nothing more. It is not cancelable, so one of the two buttons must be pressed.
 */
class ThoughtActivity$7 implements MessageDialogListener {
    final ThoughtActivity activity;

    ThoughtActivity$7(ThoughtActivity thoughtActivity) {
        activity = thoughtActivity;
    }

    @Override
    public void onShown(Object context) {
    }

    @Override
    public void onPositiveClick() {
        activity.onSendRequest(null);
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public String getPositiveText() {
        return activity.getString(R.string.dialog_botton_retry);
    }

    @Override
    public String getNegativeText() {
        return activity.getString(R.string.cancel);
    }
}

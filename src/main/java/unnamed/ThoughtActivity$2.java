package unnamed;

import android.view.MotionEvent;
import android.view.View;

class ThoughtActivity$2 implements View.OnTouchListener {
    final ThoughtActivity activity;

    ThoughtActivity$2(ThoughtActivity thoughtActivity) {
        activity = thoughtActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Any touch stops auto-scroll. Returning false leaves normal scrolling and clicks
        // untouched.
        activity.setAutoScrollToEnd(false);
        return false;
    }
}

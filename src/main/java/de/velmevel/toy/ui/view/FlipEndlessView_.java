/*
 * Fires its own notifier once, on the first onFinishInflate, passing itself as the changed view.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.Injector;
import unnamed.ViewChangeListener;

public final class FlipEndlessView_
    extends FlipEndlessView
    implements ViewChangeListener
{

    /**
     * Makes the notification happen once, even if onFinishInflate runs more than once.
     */
    private boolean inflated;
    private final Injector viewChangedNotifier = new Injector();

    public FlipEndlessView_(Context context) {
        super(context);
        inflated = false;
        init();
    }

    public FlipEndlessView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflated = false;
        init();
    }

    public FlipEndlessView_(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflated = false;
        init();
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init() {
        // replaceNotifier returns the notifier installed before, and the next line restores it at
        // once.
        Injector injector = Injector.replaceNotifier(viewChangedNotifier);
        Injector.replaceNotifier(injector);
    }

}

/*
 * Works as an EditText that tells an optional listener when the back key is released before the
 * input method sees it, then lets the default handling go on.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import unnamed.EditTextBackListener;

/**
 * Listen on back button
 * 
 */
public class EditTextBackEvent
    extends EditText
{

    /**
     * Null until setOnEditTextBackListener is called; while null, back presses notify no one.
     */
    private EditTextBackListener
        backListener;

    public EditTextBackEvent(Context context)
    {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Only the release is reported, so one press notifies once instead of on both down and
            // up.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {

                if (backListener != null)
                {
                    backListener.onEditTextBack(this);
                }
            }
        }
        // The super result is returned, so the event is not consumed here and the default back
        // handling still runs.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextBackListener(EditTextBackListener listener)
    {
        backListener = listener;
    }
}

/*
 * Base screen for writing a text comment or attaching one picked image, YouTube video or music
 * track, with the actual sending left to a subclass. initViews wires the views, and every state
 * change goes through requestViewUpdate into updateView: typing, a ContentPicker result, restored
 * state and keyboard toggles. updateView locks the other attachment buttons, shows the title and
 * preview, and refreshes the send button and menu item. The shared fields contentType, image,
 * youtubeJson and musikJson hold the current attachment; onActivityResult fills them and the
 * instance-state methods persist the image. The send helpers build a comment request from the
 * text, and their callback reports back through onEntityCreated or onSendResult.
 */
package unnamed;

import de.velmevel.toy.R;
import de.velmevel.is.gui.toy.ToyServerException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.ui.view.EditTextBackEvent;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CREATE_ENTITY is the parameter type of onEntityCreated; subclasses supply onSendRequest and
 * onSendResult.
 */
public abstract class ContentInputActivity<CREATE_ENTITY> extends NotificationActivity2 implements GestureDetector.OnGestureListener 
{
    /**
     * Created only when the layout has no ScrollView; onTouchEvent tests it for null to decide
     * whether touches go to it.
     */
    protected GestureDetector gestureDetector;
    
    protected EditTextBackEvent textEdit;
    protected LoadingImageViewContainer imageContainer;
    protected TextView titleView;
    protected ImageButton sendButton;

    /**
     * Picked bitmap; it is kept across later picks and written to the saved state so it survives
     * recreation.
     */
    protected Bitmap image;
    /**
     * Metadata of the picked video; updateView reads its Title key when contentType is YouTube.
     */
    protected JSONObject youtubeJson;
    /**
     * Metadata of the picked track, handed to MusicSearchService for the preview and the title.
     */
    protected JSONObject musikJson;
    /**
     * Starts as Unknown, which keeps the send menu item disabled until text is typed or something
     * is picked.
     */
    protected ContentType contentType = ContentType.Unknown;
    
    protected ImageButton imageButton;
    protected ImageButton youtubeButton;
    protected ImageButton musikButton;

    /**
     * May stay null; updateSendMenuItem does nothing until it is set.
     */
    protected MenuItem sendMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initViews looks views up by id, so the content view must already be in place when it
        // runs.
        initViews();
    }
        
    public void initViews()
    {
        // The send button marks a composing layout: without it nothing is wired and all view
        // fields stay null.
        sendButton = (ImageButton)findViewById(R.id.buttonSend);
        if (sendButton == null)
            return;
        
        imageContainer = (LoadingImageViewContainer)findViewById(R.id.ivSelectedImage);
        titleView = (TextView)findViewById(R.id.tvTitle);
        textEdit = (EditTextBackEvent)findViewById(R.id.noteTextEdit);
        
        if (textEdit == null)
        {
            log.error("onCreate: tvText is null -> return");
            return;
        }

        // Back pressed while editing only drops focus; the focus listener then hides the keyboard.
        textEdit.setOnEditTextBackListener(new EditTextBackListener() 
        {
            @Override
            public void onEditTextBack(EditTextBackEvent editText) 
            {
                textEdit.clearFocus();
            }
        });

        // Focus drives the soft keyboard: gaining focus shows it, losing focus hides it, and both
        // refresh the view.
        textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                setKeyboardVisible(textEdit, hasFocus);
            }
        });        
 
        textEdit.addTextChangedListener(new TextWatcher() 
        {
            public void afterTextChanged(Editable s) 
            {
                // The first edit turns an empty draft into a text post, while a picked attachment
                // keeps its type, so typing a caption under an image leaves contentType at Image.
                if (contentType == ContentType.Unknown)
                    contentType = ContentType.Text;
                // Refreshing on every edit keeps the send icon and menu item in step with the
                // length threshold.
                updateView();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
            }
        });

        imageButton= (ImageButton)findViewById(R.id.buttonSetImage);
        youtubeButton = (ImageButton)findViewById(R.id.buttonSetYoutube);
        musikButton = (ImageButton)findViewById(R.id.buttonSetMusik);

        // without a scroll view, swipes are handled by the gesture detector
        ScrollView scrollView = (ScrollView)findViewById(R.id.layoutEditText);
        if (scrollView == null)
        {
            gestureDetector = new GestureDetector(this, this);
        }
     }
    
    /**
     * Disables the item when nothing is chosen or a text-only draft has fewer than 2 characters:
     * with "a" it is disabled, with "ab" enabled. Any attachment type enables it even with empty
     * text.
     */
    public void updateSendMenuItem()
    {
        if (sendMenuItem != null)
        {
            // Disabling is skipped when the item is already disabled; every other state enables
            // it.
            boolean bEnabled = sendMenuItem.isEnabled();
            if (contentType == ContentType.Unknown)
            {
                if (bEnabled) 
                    sendMenuItem.setEnabled(false);
            }
            else if (contentType == ContentType.Text && textEdit.getText().length() < 2)
            {
                if (bEnabled) 
                    sendMenuItem.setEnabled(false);
            }
            else                 
                sendMenuItem.setEnabled(true);
        }
    }
    
    /**
     * Both branches act on textEdit. The show is implicit, so the system may decline it, unlike
     * the forced show in onTextRequest.
     */
    public void setKeyboardVisible(EditText editText, boolean bVisible)
    {
        if (bVisible)
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
        else
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow( textEdit.getWindowToken(), 0 );
        requestViewUpdate();
    }
        
    /**
     * updateView touches views, so a call from a background thread is posted to the UI thread;
     * other calls run immediately.
     */
    protected void requestViewUpdate()
    {
        if (BitmapUtils.isBackgroundThread())
            runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    updateView();
                }
            });
        else
            updateView();
    }
    
    /**
     * Adjusts the attachment buttons for the current contentType, then sets the send icon and menu
     * item. Text and Unknown leave the attachment buttons as they are.
     */
    public void updateView() 
    {    
        if (log.debugOn) log.debug("ui_updateView: enter");

        // Music locks the video and image buttons, starts a preview in imageContainer and shows
        // the track title, or an empty title when the JSON lacks it.
        if (contentType == ContentType.Musik || contentType == ContentType.ItunesMusik) 
        {            
            musikButton.setImageResource(R.drawable.irm_music);
            youtubeButton.setEnabled(false);
            imageButton.setEnabled(false);

            MusicSearchService.getInstance().playPreview(musikJson, imageContainer);
            try {
                String trackTitle = MusicSearchService.getInstance().getTrackTitle(musikJson);
                titleView.setText(trackTitle);
            }
            catch (JSONException e) {
                if (log.debugOn) log.warn("Could not get title from json: " + e.getMessage(), e);
                titleView.setText("");
            }
            
        } 
        else if (contentType == ContentType.Image) 
        {
            // The bitmap itself is set by onActivityResult or onRestoreInstanceState, so only the
            // buttons change here.
            imageButton.setImageResource(R.drawable.irm_gallery);
            youtubeButton.setEnabled(false);
            musikButton.setEnabled(false);

        } 
        else if (contentType == ContentType.YouTube) 
        {
            // Video mirrors music: the other buttons are locked, the player starts in
            // imageContainer and the title comes from the Title key of youtubeJson.
            youtubeButton.setImageResource(R.drawable.irm_youtube);
            imageButton.setEnabled(false);
            musikButton.setEnabled(false);

            YoutubeService.getInstance().playVideo(youtubeJson, imageContainer);
            try {
                String titel = youtubeJson.getString(YoutubeField.Title.getKey());
                titleView.setText(titel);
            }
            catch (JSONException e) {
                if (log.debugOn) log.warn("Could not get title from json: " + e.getMessage(), e);
                titleView.setText("");
            }

        } 

        // Uses the same threshold as the menu item: "ab" shows irm_send_on and "a" shows irm_send.
        if (textEdit.getText().length() > 1)            
            sendButton.setImageResource(R.drawable.irm_send_on);
        else
            sendButton.setImageResource(R.drawable.irm_send);
        
        updateSendMenuItem();
    }
    
    /**
     * Only toggles focus; the focus listener set in initViews does the keyboard work.
     */
    public void onTextEditRequest(View view)
    {
        if (!textEdit.hasFocus())
            textEdit.requestFocus();
        else
            textEdit.clearFocus();
    }
    
    /**
     * Toggles editing through the input manager directly, forcing the keyboard to show. The
     * gesture handlers call it with a null view.
     */
    public void onTextRequest(View view)
    {
        if (log.debugOn) log.debug("onTextRequest: enter");

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if (textEdit.isFocused())
        {
            imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
            textEdit.clearFocus();
        }
        else
        {
            textEdit.requestFocus();
            imm.showSoftInput(textEdit, InputMethodManager.SHOW_FORCED);
        }
    }
    
    public void onImageRequest(View view)
    {
        if (log.debugOn) log.debug("onImageRequest: enter");
                    
        // No view update follows here; the picked image arrives later through onActivityResult.
        ContentPicker.getInstance().onImageRequest(this);
    }

    public void onYoutubeRequest(View view)
    {
        ContentPicker.getInstance().onYoutubeRequest(this);
        // Refreshes at once with the current state; the picked video arrives later through
        // onActivityResult.
        requestViewUpdate();
    }

    public void onMusikRequest(View view)
    {
        ContentPicker.getInstance().onMusikRequest(this);
        requestViewUpdate();
    }

    /**
     * Sends the draft; the retry button in showSendFailedDialog calls it with a null view.
     */
    public abstract void onSendRequest(View view);
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Focus is dropped before the pick is applied, so the focus listener closes the keyboard.
        textEdit.clearFocus();

        // Only non-null fields of the result overwrite state, so a result with null fields leaves
        // the earlier attachment values in place.
        PickResult result = ContentPicker.getInstance().onActivityResult(this, requestCode, resultCode, data);
        
        if (result.contentType != null) 
            contentType = result.contentType;

        if (result.image != null) 
            image = result.image;

        if (result.youtubeJson != null) 
            youtubeJson = result.youtubeJson; 

        if (result.itunesJson != null) 
            musikJson = result.itunesJson; 

        // Tests the field rather than the result, so an image from an earlier pick is set into the
        // container again after any later pick.
        if (image != null) 
        {
            if (log.debugOn) log.debug("onActivityResult: image : " + image);
            
            imageContainer.setImageBitmap(image);
            if (textEdit.isFocused())
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
        } 

        requestViewUpdate();
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        boolean bUpdate = false;
        // Keys match those written in onSaveInstanceState; finding either one triggers a single
        // view refresh at the end.
        if (inState.containsKey("image"))
        {
            image = (Bitmap) inState.getParcelable("image");
            if (log.debugOn) log.debug("onRestoreInstanceState image: " + image + " ivImage: " + imageContainer);
            if (image != null)             
                imageContainer.setImageBitmap(image);
            bUpdate = true;
        }
        
        if (inState.containsKey("attachmentType"))
        {
            int attachmentType = inState.getInt("attachmentType");
            // The stored int goes back through ContentType.valueOf, the counterpart of the
            // getValue call used when saving.
            contentType = ContentType.valueOf(attachmentType);
            if (log.debugOn) log.debug("onRestoreInstanceState attachmentType: " + contentType + " ivImage: " + imageContainer);
            bUpdate = true;
        }

        if (bUpdate)
            requestViewUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Both keys are written only when an image exists. A video, music or text draft saves no
        // type and restores with whatever type the recreated activity starts with.
        if (image != null)
        {
            outState.putParcelable("image", image);
            outState.putInt("attachmentType", contentType.getValue());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) 
    {
        // Without a detector, touches get the default handling; with one, the detector's result
        // decides whether the touch is consumed.
        if (gestureDetector == null)
            return super.onTouchEvent(me);
        else
            return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent e) 
    {
        if (log.debugOn) log.debug("onDown: enter");
        // Any touch down while editing closes the keyboard and drops focus; the method always
        // returns false.
        if (textEdit.isFocused())
            onTextRequest(null);
        return false;
    } 
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
        if (log.debugOn) log.debug("onFling: enter");
        return false;
    }
    
    @Override
    public void onLongPress(MotionEvent e) 
    {
        if (log.debugOn) log.debug("onLongPress: enter");
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
    {        
        if (log.debugOn) log.debug("onScroll: enter distanceY: " + distanceY);

        // distanceY is the previous minus the current finger position, so it is positive when
        // dragging up. Dragging up while not editing opens the keyboard, and dragging down while
        // editing closes it. The result is the focus held when the scroll began, or true when this
        // scroll opened editing.
        boolean hasFocus = textEdit.isFocused();
        
        if (hasFocus && distanceY < 0)
            onTextRequest(null);
        else if (!hasFocus && distanceY > 0)
        {
            onTextRequest(null);
            hasFocus = true;
        }
        return hasFocus;
    }

    @Override
    public void onShowPress(MotionEvent e) 
    {
        if (log.debugOn) log.debug("onShowPress: enter");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) 
    {
        if (log.debugOn) log.debug("onSingleTapUp: enter");
        return false;
    }
    
    /**
     * Any created entity closes the screen; the request callbacks call this on success.
     */
    public void onEntityCreated(CREATE_ENTITY result)
    {
        finish();
    }
    
    /**
     * The callbacks call this with false and either the server error or the exception when sending
     * fails.
     */
    protected abstract void onSendResult(boolean bSuccess, Object result);

    /**
     * Tells that sending failed and offers to send again. Shared by the screens that send content.
     */
    protected void showSendFailedDialog(final Object result) {
        String title = getString(R.string.dialog_title_error),
        cause = getString(R.string.generic_sendfailed_try_with_station);

        // The detail line depends on the result. A server exception adds its error description, a
        // string goes through ResourceLookup, other exceptions add their toString, and any other
        // type adds nothing.
        if (result instanceof ToyServerException) {
            String errorDesc = ((ToyServerException) result).getErrorDesc();
            cause += "\n" + errorDesc;
        } else if (result instanceof String) {
            cause += "\n" + ResourceLookup.getLocalizedText((String) result);
        } else if (result instanceof Exception) {
            cause += "\n" + result;
        }

        try {
            // Retry reruns onSendRequest with a null view and close does nothing. The dialog
            // cannot be cancelled, so the user must choose one of the two.
            DialogHelper.getInstance().showDialog(title, cause,
                    new MessageDialogListener() {

                        @Override
                        public void onShown(Object descriptor) {
                        }

                        @Override
                        public void onPositiveClick() {
                            onSendRequest(null);
                        }

                        @Override
                        public String getPositiveText() {
                            return getString(R.string.dialog_botton_retry);
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public String getNegativeText() {
                            return getString(R.string.generic_close);
                        }

                        @Override
                        public boolean isCancelable() {
                            return false;
                        }
                    }, false);

        } catch (NotificationException e) {
            // A failure to show the dialog is only logged and the send stays failed.
            log.fatalException("showSendFailedDialog: could not show user popup", e);
        }
    }

    public void sendDiaryComment(Diary diary)
    {
        if (log.debugOn) log.debug("sendTextAsComment: enter for diary: " + diary);
        DiaryCommentCallback callback = new DiaryCommentCallback(this);
        // Each call draws a new random UUID string, so a repeated send carries a different value.
        // The request also asks for deleted items and ascending order.
        CreateRequest request = CreateRequest.create(diary.getDiaryUid(), textEdit.getText().toString(), "" + UUID.randomUUID(), ContentType.Text.getValue());
        request.setIncludeDeleted(true);
        request.setSortAscending(true);
        // The outcome returns through DiaryCommentCallback: success finishes the activity, failure
        // goes to onSendResult.
        DiaryServiceBase.getInstance().addDiaryComment(request, callback); 
    }

    public void sendDiaryEntryComment(DiaryEntry diaryEntry)
    {
        
        if (log.debugOn) log.debug("sendTextAsComment: enter for diaryEntry: " + diaryEntry);
        DiaryEntryCommentCallback callback = new DiaryEntryCommentCallback(this);
        // Unlike the diary request, this one carries both the diary id and the entry id of the
        // commented entry.
        SearchRequest request = SearchRequest.create(diaryEntry.getDiaryUid(), diaryEntry.getDiaryEntryUid(), textEdit.getText().toString(), "" + UUID.randomUUID(), ContentType.Text.getValue());
        request.setIncludeDeleted(true);
        request.setSortAscending(true);
        DiaryServiceBase.getInstance().addDiaryEntryComment(request, callback);
    }

    public void sendThoughtComment(Thought thought)
    {
        if (log.debugOn) log.debug("sendTextAsComment: enter for thought: " + thought);

        // ThoughtCommentCallback reports the thought itself, not the new comment, to
        // onEntityCreated.
        ThoughtService.getInstance().sendCommentOnThought(thought, textEdit.getText().toString(), new ThoughtCommentCallback(this, thought));
    }

}

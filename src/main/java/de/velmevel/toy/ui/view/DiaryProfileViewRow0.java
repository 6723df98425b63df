/*
 * Header row of a diary profile that binds one Diary: cover image, editable title, author, created
 * and last-changed dates, and which sections and buttons are visible. It listens to two properties
 * of the ProfileModel. Changes to the tracker that says whether the diary may be updated or saved
 * refresh the create and edit buttons. Changes to the image property swap in a newly chosen cover.
 * Click handlers forward requests to the model, and both listeners are removed when the view
 * leaves the window.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.ToyUser;

import unnamed.AppPropertyListener;
import unnamed.BitmapUtils;
import unnamed.ContextMenuDialog;
import unnamed.DateStringProperty;
import unnamed.ImageProvider;
import unnamed.Logger;
import unnamed.PropertyChangeRecord;
import unnamed.ProfileModel;
import unnamed.TextViewBinding;
import unnamed.ValidatingTextBinder;

public class DiaryProfileViewRow0 extends RelativeLayout implements AppPropertyListener {
    protected final Logger logger = Logger.getLogger(getClass());

    Diary diary;
    LinearLayout footer;
    LoadingImageViewContainer imageView;
    LoadingImageViewContainer userImage;
    TextView userName;
    ValidatingTextBinder<EditText> titleField;
    TextViewBinding<TextView> createdLabel;
    TextViewBinding<TextView> lastChangedLabel;
    /**
     * May be null. Each use checks it, and with no model the buttons count as enabled.
     */
    ProfileModel listener;
    ViewGroup editedContainer;
    ViewGroup shareContainer;
    ViewGroup savedContainer;
    Button createButton;
    Button editButton;

    public DiaryProfileViewRow0(Context context, ProfileModel listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Must run before refreshButtons or any click handler, because those read diary.
     */
    public void bind(Diary diary) {
        this.diary = diary;

        // The tag holds the last bound diary, compared by identity, so binding the same instance
        // again skips reloading the cover.
        if (imageView.getTag() != diary) {
            // load diary cover
            if (listener != null && listener.getImageProperty() != null && listener.getImageProperty().getValue() != null)
                imageView.setImageBitmap(listener.getImageProperty().getValue());
            else {
                ImageProvider imageProvider = ImageProvider.getInstance();
                imageProvider.createDiaryLoader(diary, imageView, true);
            }
            imageView.setTag(diary);
        }

        titleField.setProperty(diary.getTitleProperty());
        final boolean isMe = ToyUser.isMe(diary.getUser());
        // The title is editable for an unsaved diary (no uid) or for one owned by the current
        // user.
        titleField.getView().setEnabled(diary.getDiaryUid() == null || isMe);

        // author thumbnail
        if (diary.getUser() != null) {
            ImageProvider imageProvider = ImageProvider.getInstance();
            imageProvider.createUserThumbnailLoader(diary.getUser(), userImage);

            ContextMenuDialog dialog = new ContextMenuDialog(userImage.getContext(), diary.getUser());
            userName.setOnClickListener(dialog);
            if (userImage.getBtnView() != null)
                userImage.getBtnView().setOnClickListener(dialog);

            userName.setText(diary.getUser().getDisplayNameLong());
        }

        // created
        createdLabel.setProperty(DateStringProperty.create(diary.getCreatedProperty()));
        lastChangedLabel.setProperty(DateStringProperty.create(diary.getLastChangedProperty()));
        // The threshold is 24 h minus 1 min, which is 86,340,000 ms. A diary created at 10:00 and
        // changed at 09:59:30 the next day gives 86,370,000 ms, so the edited section shows. It
        // needs a saved diary with both dates set.
        BitmapUtils.setVisibility(editedContainer, diary.getDiaryUid() != null && diary.getCreated() != null && diary.getLastChanged() != null && diary.getLastChanged().getTime() - diary.getCreated().getTime() > 24 * 60 * 60 * 1000 - 60 * 1000);

        BitmapUtils.setVisibility(shareContainer, diary.getDiaryUid() != null && diary.getUser() != null);
        BitmapUtils.setVisibility(savedContainer, diary.getDiaryUid() != null);
        BitmapUtils.setVisibility(footer, diary.getDiaryUid() != null);

        if (listener != null) {
            // Removing before adding keeps a single registration even when bind runs repeatedly.
            listener.getDiaryUpdateableOrSaveableTracker().removeListener(this);
            listener.getDiaryUpdateableOrSaveableTracker().addListener(this);
            // The image listener is dropped on each bind and added again only by
            // onChangeImageClick, so cover updates arrive only after a change request.
            listener.getImageProperty().removeListener(this);
        }

        refreshButtons();
    }

    void refreshButtons() {
        // update change/create buttons
        boolean enabled = true;
        // Without a tracker, the buttons are shown as if enabled.
        if (listener != null && listener.getDiaryUpdateableOrSaveableTracker() != null)
            enabled = listener.getDiaryUpdateableOrSaveableTracker().getValue();

        final boolean isMe = ToyUser.isMe(diary.getUser());

        // Edit shows only for a saved diary that the current user owns, and create only for an
        // unsaved one, so at most one is visible. Both are hidden while the tracker reports false.
        BitmapUtils.setVisibility(editButton, diary.getDiaryUid() != null && isMe && enabled);
        BitmapUtils.setVisibility(createButton, diary.getDiaryUid() == null && enabled);
    }

    void onChangeImageClick(View button) {
        if (logger.debugOn)
            logger.debug("onChangeImageDiaryRequest: enter. ToyUser.isMe: " + ToyUser.isMe(diary.getUser()) + " listener: " + listener);
        if (ToyUser.isMe(diary.getUser()) && listener != null) {
            // Registered before the request, so the new bitmap, delivered through the image
            // property, reaches propertyChange.
            listener.getImageProperty().addListener(this);
            listener.onChangeImageDiaryRequest();
        }
    }

    void onShareButtonClick(View button) {
        shareDiary(button);
    }

    void onShareLinkClick(View button) {
        shareDiary(button);
    }

    void shareDiary(View button) {
        // only the owner of the diary may share it
        if (listener != null && diary != null && diary.getUser() != null && diary.getUser().isMe())
            listener.onShareDiaryRequest();
    }

    void onCreateDiaryClick(View button) {
        if (listener != null)
            listener.onCreateDiaryRequest();
    }

    void onChangeDiaryClick(View button) {
        if (listener != null)
            listener.onChangeDiaryRequest();
    }

    @Override
    public void propertyChange(PropertyChangeRecord record) {
        if (listener != null) {
            // Events are routed by property name, compared by reference. A tracker change
            // refreshes the buttons, and an image change replaces the cover when the new value is
            // non-null.
            if (listener.getDiaryUpdateableOrSaveableTracker() != null &&
                    record.getPropertyName() == listener.getDiaryUpdateableOrSaveableTracker().getPropertyName()) {
                if (logger.debugOn)
                    logger.debug("propertyChange: event: " + record);

                refreshButtons();
            } else {
                if (listener.getImageProperty() != null &&
                        record.getPropertyName() == listener.getImageProperty().getPropertyName()) {
                    if (logger.debugOn)
                        logger.debug("propertyChange: event: " + record);

                    if (listener.getImageProperty().getValue() != null)
                        imageView.setImageBitmap(listener.getImageProperty().getValue());
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters both listeners so the model stops calling into a view that is no longer
        // attached.
        if (listener != null) {
            if (listener.getDiaryUpdateableOrSaveableTracker() != null)
                listener.getDiaryUpdateableOrSaveableTracker().removeListener(this);

            if (listener.getImageProperty() != null)
                listener.getImageProperty().removeListener(this);
        }

        super.onDetachedFromWindow();
    }
}

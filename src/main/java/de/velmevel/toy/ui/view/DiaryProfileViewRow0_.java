/*
 * Builds the diary profile row by inflating its layout into itself once, then looking up its child
 * views, wiring their clicks to the base class's handlers and creating bindings for the title,
 * last-changed and created texts. The constructor registers this view with a private notifier, and
 * onFinishInflate fires that notifier after inflating, which leads into onViewChanged. The three
 * bindings and any DateStringProperty behind them are released on detach and rebuilt on reattach.
 * Property changes are posted to the main thread before the base class handles them.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velmevel.toy.R;
import unnamed.DateStringProperty;
import unnamed.Injector;
import unnamed.PropertyChangeRecord;
import unnamed.ProfileModel;
import unnamed.StartupListener;
import unnamed.TextViewBinding;
import unnamed.ValidatingTextBinder;
import unnamed.ViewChangeListener;

public final class DiaryProfileViewRow0_
    extends DiaryProfileViewRow0
    implements ViewChangeListener, StartupListener
{

    /**
     * Keeps inflation and the notifier call to a single run, even though create and the framework
     * can both call onFinishInflate.
     */
    private boolean inflated;
    private final Injector viewChangedNotifier = new Injector();
    /**
     * Bound to the main looper, so propertyChange is always delivered on the UI thread, whichever
     * thread reports the change.
     */
    private Handler handler;

    /**
     * A row built in code is never inflated from XML, so onFinishInflate is called directly here;
     * without it the row would have no children and no bindings.
     */
    public static DiaryProfileViewRow0 create(Context context, ProfileModel diary) {
        DiaryProfileViewRow0_ instance = new DiaryProfileViewRow0_(context, diary);
        instance.onFinishInflate();
        return instance;
    }

    public DiaryProfileViewRow0_(Context context, ProfileModel diary) {
        super(context, diary);
        inflated = false;
        handler = new Handler(Looper.getMainLooper());
        // Must run before onFinishInflate, or notifyViewChanged there would have no listener
        // registered.
        registerNotifier();
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            // Passing this as the root adds the layout's children to this view, which is what lets
            // findViewById in onViewChanged find them.
            inflate(getContext(), R.layout.v_diary_profile_row0, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void registerNotifier() {
        // replaceNotifier returns the notifier that was installed before, and the next lines put
        // it back, so the swap only lasts for this registration.
        Injector injector = Injector.replaceNotifier(viewChangedNotifier);
        Injector.registerOnViewChangedListener(this);
        Injector.replaceNotifier(injector);
    }

    @Override
    public void onViewChanged(ViewChangeListener viewChangeListener) {
        // Any lookup can return null if the layout lacks that id, so each click listener below is
        // attached only to a view that was found.
        footer = (LinearLayout)viewChangeListener.findViewById(R.id.diary_profile_footer);
        userName = (TextView)viewChangeListener.findViewById(R.id.diary_profile_user_name);
        userImage = (LoadingImageViewContainer)viewChangeListener.findViewById(R.id.diary_profile_user_image);
        editButton = (Button)viewChangeListener.findViewById(R.id.diary_profile_edit_button);
        imageView = (LoadingImageViewContainer)viewChangeListener.findViewById(R.id.diary_profile_image);
        savedContainer = (ViewGroup)viewChangeListener.findViewById(R.id.diary_profile_saved_container);
        createButton = (Button)viewChangeListener.findViewById(R.id.diary_profile_create_button);
        editedContainer = (ViewGroup)viewChangeListener.findViewById(R.id.diary_profile_edited_container);
        shareContainer = (ViewGroup)viewChangeListener.findViewById(R.id.diary_profile_share_container);
        if(editButton != null)
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onChangeDiaryClick(view);
                }
            });
        if(createButton != null)
            createButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onCreateDiaryClick(view);
                }
            });
        // The share button and share link are not kept in fields; they only get a click handler.
        View view = viewChangeListener.findViewById(R.id.diary_profile_share_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onShareButtonClick(view);
                }
            });
        if(imageView != null)
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onChangeImageClick(view);
                }
            });
        // A click on the footer calls shareDiary, not onShareButtonClick.
        if(footer != null)
            footer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    shareDiary(view);
                }
            });
        view = viewChangeListener.findViewById(R.id.diary_profile_share_link);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onShareLinkClick(view);
                }
            });
        // If onViewChanged runs again, the old binding and any DateStringProperty it holds are
        // disposed before the new one replaces them.
        if(titleField != null)
        {
            if(titleField.getProperty() instanceof DateStringProperty)
                ((DateStringProperty)titleField.getProperty()).dispose();
            titleField.dispose();
            titleField = null;
        }
        titleField = ValidatingTextBinder.create((EditText)viewChangeListener.findViewById(R.id.diary_profile_title));
        if(lastChangedLabel != null)
        {
            if(lastChangedLabel.getProperty() instanceof DateStringProperty)
                ((DateStringProperty)lastChangedLabel.getProperty()).dispose();
            lastChangedLabel.dispose();
            lastChangedLabel = null;
        }
        lastChangedLabel = TextViewBinding.create((TextView)viewChangeListener.findViewById(R.id.diary_profile_last_changed));
        if(createdLabel != null)
        {
            if(createdLabel.getProperty() instanceof DateStringProperty)
                ((DateStringProperty)createdLabel.getProperty()).dispose();
            createdLabel.dispose();
            createdLabel = null;
        }
        createdLabel = TextViewBinding.create((TextView)viewChangeListener.findViewById(R.id.diary_profile_created));
    }

    @Override
    protected void onAttachedToWindow() {
        // titleField stands in for all three bindings, because onDetachedFromWindow clears them
        // together; inflated ensures the child views exist before they are looked up again.
        super.onAttachedToWindow();
        // Bindings released on detach are created again when the view returns to a window.
        if(inflated && titleField == null)
            onViewChanged(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each property is disposed before its binding, and the field is set to null so
        // onAttachedToWindow can tell that the binding must be recreated.
        if(titleField != null)
        {
            if(titleField.getProperty() instanceof DateStringProperty)
                ((DateStringProperty)titleField.getProperty()).dispose();
            titleField.dispose();
            titleField = null;
        }
        if(lastChangedLabel != null)
        {
            if(lastChangedLabel.getProperty() instanceof DateStringProperty)
                ((DateStringProperty)lastChangedLabel.getProperty()).dispose();
            lastChangedLabel.dispose();
            lastChangedLabel = null;
        }
        if(createdLabel != null)
        {
            if(createdLabel.getProperty() instanceof DateStringProperty)
                ((DateStringProperty)createdLabel.getProperty()).dispose();
            createdLabel.dispose();
            createdLabel = null;
        }
        // The bindings are released before the base class detaches.
        super.onDetachedFromWindow();
    }

    @Override
    public void propertyChange(final PropertyChangeRecord change) {
        // The base handler runs later, from the main queue, even when this is called on the main
        // thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The qualified super call goes straight to the base implementation, so the posted
                // task does not post itself again.
                DiaryProfileViewRow0_.super.propertyChange(change);
            }
        });
    }
}

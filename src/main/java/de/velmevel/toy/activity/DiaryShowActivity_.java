/*
 * Sets up the screen that shows a diary and its entries, on top of its base activity, in the same
 * order as the profile screen: swap in this activity's Injector, run init, run the base onCreate,
 * restore the old Injector, then set the layout. init reads the comment, diary and entry ids and
 * loads the held diary from "diaryUid". It also builds the title, holder and DAO listeners and
 * fetches the diary and entry DAOs. The view callback looks up the widgets, wires clicks and the
 * timeline seek bar, and calls updateViews. onResume and onPause attach and detach the holder,
 * title and "INSERT_LIST" listeners, and the callback overrides are reposted to the main looper.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.ui.view.FlipEndlessView;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import se.emilsjolander.flipview.FlipView;

import unnamed.AppPropertyListener;
import unnamed.DaoAccess;
import unnamed.DiaryActivity;
import unnamed.DiaryShowIntentBuilder;
import unnamed.Injector;
import unnamed.PropertyChangeRecord;
import unnamed.PropertyHolder;
import unnamed.StartupListener;
import unnamed.ViewChangeListener;

public final class DiaryShowActivity_
    extends DiaryActivity
    implements ViewChangeListener, StartupListener {

    /**
     * Current only during init and the base onCreate. Each setContentView overload registers this
     * activity with it.
     */
    private final Injector viewChangeNotifier = new Injector();

    /**
     * Main-looper handler used by the three overrides at the end to defer the base handlers to the
     * UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        final Injector oldInstance = Injector.swap(viewChangeNotifier);

        // init runs first, so the ids, diaryHolder, the listeners and both DAO fields are set
        // before the base onCreate runs.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);

        Injector.swap(oldInstance);

        setContentView(R.layout.activity_diary_show);
    }

    private void init(Bundle savedInstanceState) {

        Injector.registerStartupListener(this);
        readIntentExtras();
        // The title listener passes only the new value, cast to String, and ignores the old one.
        // Like the other two listeners, it drops events while the activity is finishing.
        titlePropertyListener = new AppPropertyListener() {
            @Override
            public void propertyChange(PropertyChangeRecord evt) {

                if (DiaryShowActivity_.this.isFinishing()) {
                    return;
                }
                DiaryShowActivity_.this.diaryTitleChanged((String) evt.getNewValue());
            }
        };
        diaryChangeListener = new AppPropertyListener() {
            @Override
            public void propertyChange(PropertyChangeRecord evt) {

                if (DiaryShowActivity_.this.isFinishing()) {
                    return;
                }
                DiaryShowActivity_.this.rebindDiary((Diary)evt.getOldValue(),
                                                    (Diary)evt.getNewValue());
            }
        };

        // Registered in onResume only for the "INSERT_LIST" property of the entry DAO's change
        // support.
        daoPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                if (DiaryShowActivity_.this.isFinishing()) {
                    return;
                }
                DiaryShowActivity_.this.onDiaryDaoUpdated(evt);
            }
        };
        diaryDao = DaoAccess.getManager().getSession().getDiaryDao();
        diaryEntryDao = DaoAccess.getManager().getSession().getDiaryEntryDao();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangeNotifier.addViewChangeListener(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangeNotifier.addViewChangeListener(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangeNotifier.addViewChangeListener(this);
    }

    public static DiaryShowIntentBuilder intent(Context context) {
        return new DiaryShowIntentBuilder(context);
    }

    public static DiaryShowIntentBuilder intent(Fragment supportFragment) {
        return new DiaryShowIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(ViewChangeListener view) {
        // Looks up nine views by id. Any that are missing come back null; only the click and seek
        // bindings below check for null.
        this.titleView = (TextView) view.findViewById(R.id.diary_show_diaryTitle);
        this.userNameView = (TextView) view.findViewById(R.id.diary_show_userTitle);
        this.otherEmptyView = (ViewGroup) view.findViewById(R.id.diary_show_otherDiaryEntryEmpty);
        this.entriesView = (FlipEndlessView) view.findViewById(R.id.diary_show_entries);
        this.diaryImage = (LoadingImageViewContainer) view.findViewById(R.id.diary_show_diaryImage);
        this.timeLineButton = (ImageButton) view.findViewById(R.id.diary_show_timeLineButton);
        this.timeLineSeekBar = (SeekBar) view.findViewById(R.id.diary_show_timeLine);
        this.userImage = (LoadingImageViewContainer) view.findViewById(R.id.diary_show_userImage);
        this.meEmptyView = (ViewGroup) view.findViewById(R.id.diary_show_diaryEntryEmpty);
        if (timeLineButton != null) {
            timeLineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A click on the timeline button is passed on together with the clicked view.
                    DiaryShowActivity_.this.onNewCommentRequest(view);
                }
            });
        }
        View viewById = view.findViewById(R.id.diary_show_createDiaryEntry);
        if (viewById != null) {
            viewById.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DiaryShowActivity_.this.onDiaryAddEntry();
                }
            });
        }
        // Only progress changes are forwarded, with the progress value and the fromUser flag.
        // Touch start and stop do nothing.
        SeekBar seekBarById1 = (SeekBar) view.findViewById(R.id.diary_show_timeLine);
        if (seekBarById1 != null) {
            seekBarById1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int p1, boolean p2) {

                    DiaryShowActivity_.this.onTimeLineProgressChanged(seekBar, p1, p2);
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // Called after every lookup and binding, so updateViews sees the fields for this layout.
        updateViews();
    }

    /**
     * Each key is optional. The three ids are read as Serializables cast to Long, and only
     * "diaryUid" loads a diary. The holder is created on first use; later calls setValue, which
     * notifies diaryChangeListener when it is attached.
     */
    private void readIntentExtras() {

        final android.content.Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("diaryEntryCommentId")) {
                this.commentId = (Long)extras.getSerializable("diaryEntryCommentId");
            }
            if (extras.containsKey("diaryId")) {
                this.diaryId = (Long)extras.getSerializable("diaryId");
            }
            if (extras.containsKey("diaryEntryId")) {
                this.diaryEntryId = (Long)extras.getSerializable("diaryEntryId");
            }
            if (extras.containsKey("diaryUid")) {
                if (this.diaryHolder == null) {
                    this.diaryHolder = PropertyHolder.create("diary",
                        (Diary)DaoAccess.getManager().getSession()
                                                            .getDiaryDao()
                                                            .load(extras.getLong("diaryUid")));
                } else {
                    this.diaryHolder.setValue(DaoAccess.getManager().getSession()
                                                                .getDiaryDao()
                                                                .load(extras.getLong("diaryUid")));
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads all four extras and may replace the held diary.
        readIntentExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class goes first. Each action here answers to two ids, and an id not listed
        // returns false.
        boolean added = super.onOptionsItemSelected(item);
        if (!added) {
            switch (item.getItemId()) {
            case R.id.menu_diary_entry_share:
            case R.id.id_share:
                onShareDiaryRequest();
                added = true;
                break;
            case R.id.menu_diary_entry_edit:
            case R.id.id_add_entry:
                onDiaryAddEntry();
                added = true;
                break;
            case R.id.menu_diary_entry_delete:
            case R.id.id_delete:
                onDiaryEntryDelete();
                added = true;
                break;
            case R.id.menu_diary_showUser:
            case R.id.id_settings:
                onDiaryShowProfile();
                added = true;
                break;
            default:
                added = false;
            }
        }
        return added;
    }

    @Override
    public void onDestroy() {
        // Nulls the title and DAO listeners and closes the entry adapter. onPause and onResume
        // then skip the parts guarded by those null checks.
        this.titlePropertyListener = null;
        if (this.entryAdapter != null) {
            this.entryAdapter.close2();
            this.entryAdapter = null;
        }
        this.daoPropertyListener = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling rebindDiary with a null old value pushes the current title once and starts
        // following it.
        diaryHolder.addListener(diaryChangeListener);
        rebindDiary(null, diaryHolder.getValue());
        if (this.daoPropertyListener != null) {
            DaoAccess.getManager().getSession().getDiaryEntryDao().getPropertyChangeSupport()
                     .addPropertyChangeListener("INSERT_LIST", daoPropertyListener);
        }
    }

    @Override
    public void onPause() {
        // Detaches the holder listener first, then the title listener from the diary still held,
        // then the DAO listener.
        diaryHolder.removeListener(diaryChangeListener);
        if (this.titlePropertyListener != null & diaryHolder.getValue() != null) {
            diaryHolder.getValue().getTitleProperty().removeListener(this.titlePropertyListener);
        }
        if (this.daoPropertyListener != null) {
            DaoAccess.getManager().getSession().getDiaryEntryDao().getPropertyChangeSupport()
                     .removePropertyChangeListener("INSERT_LIST", daoPropertyListener);
        }
        super.onPause();
    }

    /**
     * Goes by the holder's current value. When a diary is held, the title is pushed once and then
     * followed. The listener first comes off oldValue whenever one is given.
     */
    private void rebindDiary(Diary oldValue, Diary newValue) {
        if (oldValue != null) {
            oldValue.getTitleProperty().removeListener(this.titlePropertyListener);
        }
        if (diaryHolder.getValue() != null) {
            this.diaryTitleChanged(diaryHolder.getValue().getTitle());
            diaryHolder.getValue().getTitleProperty().addListener(this.titlePropertyListener);
        }
    }

    @Override
    public void onDiaryDaoUpdated(final PropertyChangeEvent evt) {

        // The event is captured and handled later on the main thread, so this call returns at
        // once.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DiaryShowActivity_.super.onDiaryDaoUpdated(evt);
            }
        });
    }

    @Override
    public void diaryTitleChanged(final String title) {

        // Called directly from rebindDiary and through the title listener. In both cases the base
        // update runs on a later main-thread turn.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DiaryShowActivity_.super.diaryTitleChanged(title);
            }
        });
    }

    @Override
    public void onFlippedToPage(final FlipView view, final int position, final long id) {

        // The view, position and id are captured as finals so that the deferred run passes the
        // same values to the base handler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DiaryShowActivity_.super.onFlippedToPage(view, position, id);
            }
        });
    }

    private AppPropertyListener titlePropertyListener;

    private AppPropertyListener diaryChangeListener;

    private PropertyChangeListener daoPropertyListener;

}

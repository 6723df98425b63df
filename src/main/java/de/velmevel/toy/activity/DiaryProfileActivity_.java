/*
 * Sets up a diary profile screen on top of its base activity. onCreate installs this activity's
 * own Injector as the current one, runs init to build the listeners, adapter and DAO reference,
 * calls the base onCreate, restores the previous Injector, and then sets the layout. Setting the
 * layout registers this activity for the view callback that finds the list and loads the diary.
 * The diary is loaded from the "diaryUid" intent extra into a property holder. onResume attaches
 * the holder listener and binds the per-diary listeners, and onPause detaches them again. Diary
 * change callbacks are reposted to the main looper before the base code handles them.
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
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Diary;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.AppPropertyListener;
import unnamed.ContextDiaryProfileAdapter;
import unnamed.DaoAccess;
import unnamed.DiaryDetailActivity;
import unnamed.DiaryProfileIntentBuilder;
import unnamed.Injector;
import unnamed.PropertyChangeRecord;
import unnamed.PropertyHolder;
import unnamed.StartupListener;
import unnamed.ViewChangeListener;

public final class DiaryProfileActivity_
    extends DiaryDetailActivity
    implements ViewChangeListener, StartupListener {

    /**
     * Notifier owned by this activity. It is current only while init and the base onCreate run,
     * and each setContentView overload registers this activity with it.
     */
    private final Injector viewChangeNotifier = new Injector();

    /**
     * Handler on the main looper. The four callback overrides at the end post through it, so the
     * base handlers run on the UI thread whichever thread raised the event.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The instance swap hands back is kept and swapped back in after super.onCreate. This
        // notifier is therefore current only for init and the base onCreate.
        final Injector oldInstance = Injector.swap(viewChangeNotifier);

        // init runs before super.onCreate, so the adapter, the listeners, diaryDao and
        // diaryProperty are already set when the base onCreate runs.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);

        Injector.swap(oldInstance);

        // Called after the old Injector is restored. The overridden setContentView then adds this
        // activity as a view-change listener.
        setContentView(R.layout.activity_diary_profile);
    }

    private void init(Bundle savedInstanceState) {

        Injector.registerStartupListener(this);
        loadDiaryFromIntent();
        adapter = ContextDiaryProfileAdapter.create(this);
        // Each of the four listeners drops the event while the activity is finishing, so no
        // handler reaches a screen that is being torn down.
        hiddenPropertyListener = new AppPropertyListener() {
            @Override
            public void propertyChange(PropertyChangeRecord evt) {

                if (DiaryProfileActivity_.this.isFinishing()) {
                    return;
                }
                DiaryProfileActivity_.this.onDiaryHiddenChanged();
            }
        };
        diaryChangeListener = new AppPropertyListener() {
            @Override
            public void propertyChange(PropertyChangeRecord evt) {

                if (DiaryProfileActivity_.this.isFinishing()) {
                    return;
                }
                // The holder's old and new values are cast to Diary so that rebindDiary can move
                // the per-diary listeners from the old diary to the new one.
                DiaryProfileActivity_.this.rebindDiary((Diary)evt.getOldValue(),
                                                       (Diary)evt.getNewValue());
            }
        };
        recipientsPropertyListener = new AppPropertyListener() {
            @Override
            public void propertyChange(PropertyChangeRecord evt) {

                if (DiaryProfileActivity_.this.isFinishing()) {
                    return;
                }
                DiaryProfileActivity_.this.onDiaryRecipientsChanged();
            }
        };
        // A java.beans listener, separate from the app listeners. It is added to the diary DAO's
        // standard properties in onResume and removed in onPause.
        daoPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                if (DiaryProfileActivity_.this.isFinishing()) {
                    return;
                }
                DiaryProfileActivity_.this.onDiaryDaoUpdated(evt);
            }
        };
        diaryDao = DaoAccess.getManager().getSession().getDiaryDao();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Registration follows the base call in all three overloads. Each further setContentView
        // call calls addViewChangeListener again.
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

    public static DiaryProfileIntentBuilder intent(Context context) {
        return new DiaryProfileIntentBuilder(context);
    }

    public static DiaryProfileIntentBuilder intent(Fragment supportFragment) {
        return new DiaryProfileIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(ViewChangeListener view) {
        // Looks up the list by its layout id before loadDiary runs, so the list field is set for
        // whatever loadDiary does with it.
        this.listView = (ListView) view.findViewById(R.id.diary_profile_list);
        loadDiary();
    }

    /**
     * Without extras or without the "diaryUid" key, diaryProperty stays as it was. When the key is
     * present, the holder is created on first use under the name "diary". After that, setValue
     * replaces its diary, which reaches diaryChangeListener if it is attached.
     */
    private void loadDiaryFromIntent() {

        final android.content.Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("diaryUid")) {
                // The id is read as a Serializable cast to Long, while the load below reads the
                // same key with getLong.
                this.diaryId = (Long)extras.getSerializable("diaryUid");
            }
            if (extras.containsKey("diaryUid")) {
                if (this.diaryProperty == null) {
                    this.diaryProperty =
                        PropertyHolder.create("diary",
                            (Diary)DaoAccess.getManager().getSession()
                                                         .getDiaryDao()
                                                         .load(extras.getLong("diaryUid")));
                } else {
                    this.diaryProperty.setValue(DaoAccess.getManager().getSession()
                                                         .getDiaryDao()
                                                         .load(extras.getLong("diaryUid")));
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras lets a new intent swap the held diary through the existing holder
        // instead of making a new one.
        loadDiaryFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.fragment_diary_profile, menu);
        // After inflating, five menu items are stored in inherited fields, and the base method
        // then decides the return value.
        menuItemShare = menu.findItem(R.id.menu_diary_share);
        menuItemSave = menu.findItem(R.id.menu_diary_addEntry);
        menuItemDelete = menu.findItem(R.id.menu_diary_delete);
        menuItemCreate = menu.findItem(R.id.menu_diary_create);
        menuItemEdit = menu.findItem(R.id.menu_diary_edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the item first. The five ids below are handled here only when it
        // returns false, and any other id returns false.
        boolean added = super.onOptionsItemSelected(item);
        if (!added) {
            switch (item.getItemId()) {
            case R.id.menu_diary_edit:
                onChangeDiaryRequest();
                added = true;
                break;
            case R.id.menu_diary_delete:
                onDeleteDiaryRequest();
                added = true;
                break;
            case R.id.menu_diary_share:
                onShareDiaryRequest();
                added = true;
                break;
            case R.id.menu_diary_addEntry:
                onDiaryAddEntryRequest();
                added = true;
                break;
            case R.id.menu_diary_create:
                onCreateDiaryRequest();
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
        // Nulls the hidden, recipients and DAO listeners and closes the adapter. A later onPause
        // finds these null and skips those removals, and onResume skips the DAO registration.
        this.hiddenPropertyListener = null;
        this.recipientsPropertyListener = null;
        if (this.adapter != null) {
            this.adapter.close2();
            this.adapter = null;
        }
        this.daoPropertyListener = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the holder listener, then calls rebindDiary with no old value. The hidden and
        // recipients handlers then run once for the current diary, and their listeners attach to
        // it.
        this.diaryProperty.addListener(diaryChangeListener);
        this.rebindDiary(null, diaryProperty.getValue());
        if (this.adapter != null) {
            this.adapter.resume();
        }
        if (this.daoPropertyListener != null) {
            DaoAccess.getManager().getSession().getDiaryDao()
                     .addPropertyChangeListenerStdProperties(this.daoPropertyListener);
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume: the holder listener comes off first, then the per-diary listeners come
        // off the diary that is still held.
        this.diaryProperty.removeListener(diaryChangeListener);
        // Removal happens only when the listener exists and a diary is held.
        if (this.hiddenPropertyListener != null & this.diaryProperty.getValue() != null) {
            this.diaryProperty.getValue().getHiddenProperty()
                              .removeListener(this.hiddenPropertyListener);
        }
        if (this.recipientsPropertyListener != null & this.diaryProperty.getValue() != null) {
            this.diaryProperty.getValue().getRecipientsProperty()
                              .removeListener(this.recipientsPropertyListener);
        }
        if (this.adapter != null) {
            this.adapter.pause();
        }
        if (this.daoPropertyListener != null) {
            DaoAccess.getManager().getSession().getDiaryDao()
                     .removePropertyChangeListenerStdProperties(this.daoPropertyListener);
        }
        super.onPause();
    }

    /**
     * Goes by the holder's current value, not newValue. When a diary is held, each handler runs
     * once for its present state and then listens. In either case the listeners come off
     * oldValue when one is given.
     */
    final void rebindDiary(Diary oldValue, Diary newValue) {
        if (this.diaryProperty.getValue() != null) {
            if (oldValue != null) {
                oldValue.getHiddenProperty().removeListener(this.hiddenPropertyListener);
            }
            this.onDiaryHiddenChanged();
            this.diaryProperty.getValue().getHiddenProperty()
                              .addListener(this.hiddenPropertyListener);
        } else if (oldValue != null) {
            oldValue.getHiddenProperty().removeListener(this.hiddenPropertyListener);
        }
        
        // Recipients follow the same pattern as the hidden flag above.
        if (this.diaryProperty.getValue() != null) {
            if (oldValue != null) {
                oldValue.getRecipientsProperty().removeListener(this.recipientsPropertyListener);
            }
            this.onDiaryRecipientsChanged();
            this.diaryProperty.getValue().getRecipientsProperty()
                              .addListener(this.recipientsPropertyListener);
        } else if (oldValue != null) {
            oldValue.getRecipientsProperty().removeListener(this.recipientsPropertyListener);
        }
    }

    @Override
    public void onDiaryHiddenChanged() {

        // Posting makes this call return at once, and the base handler runs later on the main
        // thread. When rebindDiary calls this from onResume, the base handler runs only after
        // onResume has returned.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DiaryProfileActivity_.super.onDiaryHiddenChanged();
            }
        });
    }

    @Override
    public void onDiaryDaoUpdated(final PropertyChangeEvent evt) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DiaryProfileActivity_.super.onDiaryDaoUpdated(evt);
            }
        });
    }

    @Override
    public void propertyChange(final PropertyChangeRecord evt) {

        // The activity's own property-change callback is reposted in the same way. The event
        // object is captured for the later run.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DiaryProfileActivity_.super.propertyChange(evt);
            }
        });
    }

    @Override
    public void onDiaryRecipientsChanged() {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DiaryProfileActivity_.super.onDiaryRecipientsChanged();
            }
        });
    }

    private AppPropertyListener hiddenPropertyListener;

    private AppPropertyListener diaryChangeListener;

    private AppPropertyListener recipientsPropertyListener;

    private PropertyChangeListener daoPropertyListener;

}

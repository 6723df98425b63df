/*
 * Extends the comment-creation activity so that its thought, diaryEntry and diary fields are
 * filled from database rows whose uids arrive as intent extras, and hooks it into an Injector.
 * onCreate loads those entities and registers a startup listener before the parent's onCreate
 * runs, and this activity's injector is active only during that call. Each setContentView variant
 * registers the activity as a view-change listener, and a view change runs initViews. Replacing
 * the intent loads the entities again.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.toy.R;

import unnamed.CreateCommentIntentBuilder;
import unnamed.DaoAccess;
import unnamed.Injector;
import unnamed.StartupListener;
import unnamed.ViewChangeListener;

public final class CreateCommentActivity_ extends CreateCommentActivity
                                                  implements ViewChangeListener, StartupListener {
    private final Injector injector; {
        injector = new Injector();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Injector oldactive = Injector.setActive(injector);
        // Runs before super.onCreate, so the parent already sees the loaded entities.
        prepareInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        Injector.setActive(oldactive);
        // Calls the overridden setContentView below, so view-change registration also happens
        // here.
        setContentView(R.layout.activity_create_comment_layout);
    }

    private void prepareInjection(Bundle savedInstanceState) {
        loadEntitiesFromExtras();
        Injector.registerStartupListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Registers only after super has set the layout.
        injector.registerViewChangeListener(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        injector.registerViewChangeListener(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.registerViewChangeListener(this);
    }

    /**
     * Creates an intent builder for this activity.
     */
    public static CreateCommentIntentBuilder intent(Context context) {
        return new CreateCommentIntentBuilder(context);
    }

    /**
     * Creates an intent builder for this activity.
     */
    public static CreateCommentIntentBuilder intent(final Fragment callingFragment) {
        return new CreateCommentIntentBuilder(callingFragment);
    }

    /**
     * Each key is optional: an absent key leaves its field unchanged, and with no extras nothing
     * is loaded. Each uid is read as a long and passed to the matching DAO's load.
     */
    private void loadEntitiesFromExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("thoughtUid")) {
                this.thought = DaoAccess.getManager().getDaoSession().getThoughtDao()
                        .load(extras.getLong("thoughtUid"));
            }
            if (extras.containsKey("diaryEntryUid")) {
                this.diaryEntry = DaoAccess.getManager().getDaoSession().getDiaryEntryDao()
                        .load(extras.getLong("diaryEntryUid"));
            }
            if (extras.containsKey("diaryUid")) {
                this.diary = DaoAccess.getManager().getDaoSession().getDiaryDao()
                        .load(extras.getLong("diaryUid"));
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Reloads the fields from the new intent's uids. A field whose key is missing keeps its
        // value from the earlier intent.
        loadEntitiesFromExtras();
    }

    @Override
    public void onViewChanged(ViewChangeListener listener) {
        // The listener argument is ignored, so every change reruns initViews.
        initViews();
    }
}

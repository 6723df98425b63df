/*
 * Brings locally stored data up to date after the installed app version changes, showing live
 * counts while a background update request runs. On each resume, updateOrLeave compares the
 * current version with the last recorded one: if they differ it resets the counters and starts an
 * UpdatesRequest whose result goes to the loader listener, and otherwise it jumps to MainActivity.
 * While the activity is resumed it listens both to BaseJsonRequest events and to the insert,
 * update and delete events of five DAOs, and turns each event into a per-type count on screen.
 * Only a successful load records the new version, so a failed or abandoned update is tried again
 * on the next resume.
 */
package de.velmevel.toy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.req.Birthdays;
import de.velmevel.toy.bl.req.UpdatesForNewAppVersion;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.User;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.http.HttpEntity;

import unnamed.BaseJsonRequest;
import unnamed.ErrorHandlingListener;
import unnamed.PropertyChangeRecord;
import unnamed.AppPropertyListener;
import unnamed.NotificationActivity2;
import unnamed.UpdatesRequest;
import unnamed.DaoManager;
import unnamed.NetworkingResult;

public class UpdatesForNewAppVersionActivity extends NotificationActivity2 implements AppPropertyListener, PropertyChangeListener {

    /**
     * General status line; showStatus writes here when given -1, and startUpdate's request shows
     * its error message and error details here.
     */
    protected TextView statusText;
    protected ProgressBar progressBar;
    protected Button closeButton;
    protected Button updateButton;
    /**
     * The running request, or null; startUpdate and cancelTask keep at most one live at a time.
     */
    protected UpdatesRequest updateTask;
    /**
     * Set by the loader on error; it enables the close button and makes closeRequest end the
     * process instead of retrying.
     */
    protected boolean hasError;

    /**
     * German fallback labels, used only if onCreate does not reach its getString calls; otherwise
     * they are replaced by resource strings.
     */
    private String birthdayLabel = "Geburtstage";
    private String friendshipLabel = "Freundschaften";
    private String profileLabel = "Profile";
    private String thoughtLabel = "Gedanken";
    private String diaryLabel = "Tagebücher";
    private String diaryEntryLabel = "Tagebuch Einträge";
    private String savedLabel = "gespeichert";
    private String deletedLabel = "gelöscht";
    private String createdLabel = "erzeugt";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and labels are set up only when the layout was applied; otherwise the fields keep
        // their fallbacks and the views stay null.
        if (setContentViewFinishOnError(R.layout.view_updates_for_new_app_version)) {
            birthdayLabel = getString(R.string.updates_for_new_app_version_label_birthdays);
            friendshipLabel = getString(R.string.updates_for_new_app_version_label_friendships);
            profileLabel = getString(R.string.updates_for_new_app_version_label_profiles);
            thoughtLabel = getString(R.string.updates_for_new_app_version_label_thoughts);
            diaryLabel = getString(R.string.updates_for_new_app_version_label_diaries);
            diaryEntryLabel = getString(R.string.updates_for_new_app_version_label_diary_entries);
            savedLabel = getString(R.string.updates_for_new_app_version_label_saved);
            deletedLabel = getString(R.string.updates_for_new_app_version_label_deleted);
            createdLabel = getString(R.string.updates_for_new_app_version_label_created);
            setTitle(R.string.updates_for_new_app_version_title);
            statusText = (TextView) findViewById(R.id.updateStatusText);
            progressBar = (ProgressBar) findViewById(R.id.updateProgressBar);
            closeButton = (Button) findViewById(R.id.updateCloseButton);
            updateButton = (Button) findViewById(R.id.updateUpdateButton);
            statusText.setText("");
        }
    }

    /**
     * Back is swallowed so the update screen cannot be left halfway; leaving goes only through
     * closeRequest or updateOrLeave.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is undone in onPause, so events are counted only while the activity is
        // in the foreground.
        BaseJsonRequest.addPropertyListener(this);
        this.updateOrLeave();
        // INSERT and UPDATE both count as "saved" and DELETED as "deleted" in propertyChange; the
        // onPause list must name the same DAOs and events, or a listener stays attached after the
        // activity leaves the foreground.
        DaoManager.getInstance().getDaoSession().getThoughtDao().getPropertyChangeSupport().addPropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getThoughtDao().getPropertyChangeSupport().addPropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getThoughtDao().getPropertyChangeSupport().addPropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getDiaryDao().getPropertyChangeSupport().addPropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getDiaryDao().getPropertyChangeSupport().addPropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getDiaryDao().getPropertyChangeSupport().addPropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().addPropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().addPropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().addPropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getUserDao().getPropertyChangeSupport().addPropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getUserDao().getPropertyChangeSupport().addPropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getUserDao().getPropertyChangeSupport().addPropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getFriendshipDao().getPropertyChangeSupport().addPropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getFriendshipDao().getPropertyChangeSupport().addPropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getFriendshipDao().getPropertyChangeSupport().addPropertyChangeListener("INSERT", this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors each registration made in onResume; PropertyChangeSupport keeps a listener until
        // it is removed with the same property name.
        BaseJsonRequest.removePropertyListener(this);
        DaoManager.getInstance().getDaoSession().getThoughtDao().getPropertyChangeSupport().removePropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getThoughtDao().getPropertyChangeSupport().removePropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getThoughtDao().getPropertyChangeSupport().removePropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getDiaryDao().getPropertyChangeSupport().removePropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getDiaryDao().getPropertyChangeSupport().removePropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getDiaryDao().getPropertyChangeSupport().removePropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().removePropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().removePropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getDiaryEntryDao().getPropertyChangeSupport().removePropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getUserDao().getPropertyChangeSupport().removePropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getUserDao().getPropertyChangeSupport().removePropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getUserDao().getPropertyChangeSupport().removePropertyChangeListener("INSERT", this);
        DaoManager.getInstance().getDaoSession().getFriendshipDao().getPropertyChangeSupport().removePropertyChangeListener("DELETED", this);
        DaoManager.getInstance().getDaoSession().getFriendshipDao().getPropertyChangeSupport().removePropertyChangeListener("UPDATE", this);
        DaoManager.getInstance().getDaoSession().getFriendshipDao().getPropertyChangeSupport().removePropertyChangeListener("INSERT", this);
    }

    /**
     * Receives the result of the update request started in startUpdate.
     */
    protected ErrorHandlingListener<UpdatesForNewAppVersion> loader = new ErrorHandlingListener<UpdatesForNewAppVersion>() {
        @Override
        public boolean success(NetworkingResult<UpdatesForNewAppVersion> result) {
            boolean tmp = super.success(result);
            // The app version is stored with underscores turned into dots, and updateNeeded turns
            // dots back into underscores; for example "1_4_2" is stored as "1.4.2" and compared as
            // "1_4_2" again, so the next check reports no update needed.
            ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion().replaceAll("_", "\\."));
            // Runs after the version is stored, so updateNeeded is now false: close becomes
            // enabled and update disabled.
            refreshButtons();
            // Passing -1 targets statusText; once this success text is shown, showStatus leaves it
            // in place for later -1 messages.
            showStatus(getString(R.string.updateForNewAppVersion_total_success), -1);
            return tmp;
        }

        @Override
        public boolean error(NetworkingResult<UpdatesForNewAppVersion> result) {
            boolean tmp = super.error(result);
            // The version is not stored on error, so the next resume or retry starts the update
            // again.
            hasError = true;
            refreshButtons();
            return tmp;
        }
    };

    /**
     * Close handler: after an error it ends the whole process with status 1; otherwise it re-runs
     * the check, which normally leads to MainActivity once the update has succeeded.
     */
    public void closeRequest(View view) {
        if (hasError) {
            System.exit(1);
        } else {
            this.updateOrLeave();
        }
    }

    /**
     * Retry handler: restarts the update only if the version still differs, and leaves for
     * MainActivity otherwise.
     */
    public void retryRequest(View view) {
        this.updateOrLeave();
    }

    /**
     * Both listener interfaces unwrap their event into a property name and new value and pass them
     * to the shared propertyChange(String, Object).
     */
    @Override
    public void propertyChange(PropertyChangeRecord record) {
        Object newValue = record.getNewValue();
        String state = record.getPropertyName();
        this.propertyChange(state, newValue);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Object newValue = event.getNewValue();
        String state = event.getPropertyName();
        this.propertyChange(state, newValue);
    }

    /**
     * Per-type counters, one set each for created, saved and deleted; updateOrLeave sets them all
     * back to zero before each new run.
     */
    protected int thoughtsCreated = 0;
    protected int diariesCreated = 0;
    protected int diaryEntriesCreated = 0;
    protected int profilesCreated = 0;
    protected int friendshipsCreated = 0;
    protected int birthdaysCreated = 0;

    protected int thoughtsUpdated = 0;
    protected int diariesUpdated = 0;
    protected int diaryEntriesUpdated = 0;
    protected int profilesUpdated = 0;
    protected int friendshipsUpdated = 0;
    protected int birthdaysUpdated = 0;

    protected int thoughtsDeleted = 0;
    protected int diariesDeleted = 0;
    protected int diaryEntriesDeleted = 0;
    protected int profilesDeleted = 0;
    protected int friendshipsDeleted = 0;
    protected int birthdaysDeleted = 0;

    /**
     * Counts one event and shows the running total for its entity type; for example the third
     * DELETED event for a Thought shows "3 Gedanken gelöscht" with the fallback labels in the
     * thoughts row.
     */
    public void propertyChange(String state, Object newValue) {
        // Names are compared with ==, so only String instances identical to these literals match;
        // compile-time literals are interned, so literal names passed by other classes do match.
        boolean created = state == "INSTANCE_CREATED";
        boolean updated = state == "INSERT" || state == "UPDATE";
        boolean deleted = state == "DELETED";
        if (created || updated || deleted) {
            // Picks the verb for the message; anything not created or deleted, meaning INSERT or
            // UPDATE, reads as saved.
            String createdState = savedLabel;
            if (created) {
                createdState = createdLabel;
            } else if (deleted) {
                createdState = deletedLabel;
            }
            // Thoughts, diaries, diary entries and users each have a status row of their own;
            // friendships and birthdays have none and go to the general statusText via -1.
            if (newValue instanceof Thought) {
                if (created) {
                    thoughtsCreated++;
                    showStatus(thoughtsCreated + " " + thoughtLabel + " " + createdState, R.id.updatesForNewAppVersionRowThoughtsStatus);
                } else if (updated) {
                    thoughtsUpdated++;
                    showStatus(thoughtsUpdated + " " + thoughtLabel + " " + createdState, R.id.updatesForNewAppVersionRowThoughtsStatus);
                } else if (deleted) {
                    thoughtsDeleted++;
                    showStatus(thoughtsDeleted + " " + thoughtLabel + " " + createdState, R.id.updatesForNewAppVersionRowThoughtsStatus);
                }
            } else if (newValue instanceof Diary) {
                if (created) {
                    diariesCreated++;
                    showStatus(diariesCreated + " " + diaryLabel + " " + createdState, R.id.updatesForNewAppVersionRowDiariesStatus);
                } else if (updated) {
                    diariesUpdated++;
                    showStatus(diariesUpdated + " " + diaryLabel + " " + createdState, R.id.updatesForNewAppVersionRowDiariesStatus);
                } else if (deleted) {
                    diariesDeleted++;
                    showStatus(diariesDeleted + " " + diaryLabel + " " + createdState, R.id.updatesForNewAppVersionRowDiariesStatus);
                }
            } else if (newValue instanceof DiaryEntry) {
                if (created) {
                    diaryEntriesCreated++;
                    showStatus(diaryEntriesCreated + " " + diaryEntryLabel + " " + createdState, R.id.updatesForNewAppVersionRowDiaryEntriesStatus);
                } else if (updated) {
                    diaryEntriesUpdated++;
                    showStatus(diaryEntriesUpdated + " " + diaryEntryLabel + " " + createdState, R.id.updatesForNewAppVersionRowDiaryEntriesStatus);
                } else if (deleted) {
                    diaryEntriesDeleted++;
                    showStatus(diaryEntriesDeleted + " " + diaryEntryLabel + " " + createdState, R.id.updatesForNewAppVersionRowDiaryEntriesStatus);
                }
            } else if (newValue instanceof User) {
                if (created) {
                    profilesCreated++;
                    showStatus(profilesCreated + " " + profileLabel + " " + createdState, R.id.updatesForNewAppVersionRowProfilesStatus);
                } else if (updated) {
                    profilesUpdated++;
                    showStatus(profilesUpdated + " " + profileLabel + " " + createdState, R.id.updatesForNewAppVersionRowProfilesStatus);
                } else if (deleted) {
                    profilesDeleted++;
                    showStatus(profilesDeleted + " " + profileLabel + " " + createdState, R.id.updatesForNewAppVersionRowProfilesStatus);
                }
            } else if (newValue instanceof Friendship) {
                if (created) {
                    friendshipsCreated++;
                    // Friendship counts share statusText with the overall progress messages, so
                    // each one replaces the previous general message.
                    showStatus(friendshipsCreated + " " + friendshipLabel + " " + createdState, -1);
                } else if (updated) {
                    friendshipsUpdated++;
                    showStatus(friendshipsUpdated + " " + friendshipLabel + " " + createdState, -1);
                } else if (deleted) {
                    friendshipsDeleted++;
                    showStatus(friendshipsDeleted + " " + friendshipLabel + " " + createdState, -1);
                }
            } else if (newValue instanceof Birthdays) {
                // Birthdays is a request type rather than a DAO entity, so these counts can only
                // come through the BaseJsonRequest listener.
                if (created) {
                    birthdaysCreated++;
                    showStatus(birthdaysCreated + " " + birthdayLabel + " " + createdState, -1);
                } else if (updated) {
                    birthdaysUpdated++;
                    showStatus(birthdaysUpdated + " " + birthdayLabel + " " + createdState, -1);
                } else if (deleted) {
                    birthdaysDeleted++;
                    showStatus(birthdaysDeleted + " " + birthdayLabel + " " + createdState, -1);
                }
            }
        } else if (!ToyApplication.debug) {
            // Any other event name is logged only when the debug flag is off and is otherwise
            // ignored.
            log.error("propertyChange: unknown state(" + state + ") newValue: " + newValue);
        }
    }

    /**
     * Close is enabled after an error or when no update is pending; update is enabled only while
     * an update is pending and either no task exists or the loader reports that it is not loading.
     */
    final void refreshButtons() {
        boolean updateNeeded = this.updateNeeded();
        closeButton.setEnabled(hasError || !updateNeeded);
        updateButton.setEnabled(updateNeeded && (updateTask == null || !loader.getLoadingProperty().getValue()));
    }

    /**
     * Cancels any earlier request first, so two requests never run together and feed the same
     * counters.
     */
    protected void startUpdate() {
        this.cancelTask();

        this.updateTask = new UpdatesRequest(0L, getString(R.string.view_Loading), false) {
            @Override
            public NetworkingResult<UpdatesForNewAppVersion> doInBackground(HttpEntity... entity) {
                return super.doInBackground(entity);
            }

            @Override
            public void updateProgress(Integer... values) {
                // Copies the request's inherited progress value onto the progress bar after the
                // superclass has handled the new values.
                super.updateProgress(values);
                progressBar.setProgress(progress.intValue());
            }

            @Override
            public void sendRequest(String errorMessage, String errorDetails) {
                // Puts the error message and error details on statusText before the superclass
                // handles the request error.
                statusText.setError(errorDetails);
                statusText.setText(errorMessage);
                super.sendRequest(errorMessage, errorDetails);
            }

            @Override
            public void publishStart() {
                super.publishStart();
                showStatus(getString(R.string.updateForNewAppVersion_total_start), -1);
            }

            @Override
            protected void handleCancelled(NetworkingResult<UpdatesForNewAppVersion> result) {
                super.handleCancelled(result);
                showStatus(getString(R.string.updateForNewAppVersion_total_cancel), -1);
            }

            @Override
            protected void handleSuccess(NetworkingResult<UpdatesForNewAppVersion> result) {
                super.handleSuccess(result);
                showStatus(getString(R.string.updateForNewAppVersion_total_finish), -1);
            }

            @Override
            public void updateDb(NetworkingResult<UpdatesForNewAppVersion> updates) {
                // Surrounds the superclass database write with a start and a finish message, so
                // the general status line reflects which phase is running.
                showStatus(getString(R.string.updateForNewAppVersion_total_updateDb), -1);
                super.updateDb(updates);
                showStatus(getString(R.string.updateForNewAppVersion_total_finishingUpdateDb), -1);
            }

        };
        // Starts the request with this activity's loader, which gets the success or error
        // callback.
        this.updateTask.requestUpdatesWith(this.loader);
    }

    /**
     * Callers may be on background threads, so the view change is posted to the UI thread. A real
     * id sets that row's text; -1 sets statusText unless it already holds the total-success text,
     * which keeps the success message from being covered by later general updates.
     */
    protected void showStatus(final String message, final int byID) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (byID != -1) {
                    ((TextView) findViewById(byID)).setText(message);
                } else if (!statusText.getText().equals(getString(R.string.updateForNewAppVersion_total_success))) {
                    statusText.setText(message);
                }
            }
        });
    }

    /**
     * cancel(true) also allows interrupting a running task; clearing the field lets refreshButtons
     * see that no task exists.
     */
    protected void cancelTask() {
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
    }

    /**
     * Returns true when an update was started and false when the activity moved on to MainActivity
     * and finished.
     */
    protected boolean updateOrLeave() {
        boolean update = false;
        if (this.updateNeeded()) {
            // Counters go back to zero so each run starts counting again from its own first event.
            thoughtsCreated = 0;
            thoughtsDeleted = 0;
            thoughtsUpdated = 0;
            diariesCreated = 0;
            diariesDeleted = 0;
            diariesUpdated = 0;
            diaryEntriesCreated = 0;
            diaryEntriesDeleted = 0;
            diaryEntriesUpdated = 0;
            birthdaysCreated = 0;
            birthdaysDeleted = 0;
            birthdaysUpdated = 0;
            profilesCreated = 0;
            profilesDeleted = 0;
            profilesUpdated = 0;
            friendshipsCreated = 0;
            friendshipsDeleted = 0;
            friendshipsUpdated = 0;
            // Called after the counters reset but before the request starts, so the buttons
            // reflect the pending update while the previous task, if any, is still referenced.
            refreshButtons();
            ((TextView) findViewById(R.id.updatesForNewAppVersionRowThoughtsStatus)).setText("");
            ((TextView) findViewById(R.id.updatesForNewAppVersionRowDiariesStatus)).setText("");
            ((TextView) findViewById(R.id.updatesForNewAppVersionRowDiaryEntriesStatus)).setText("");
            ((TextView) findViewById(R.id.updatesForNewAppVersionRowProfilesStatus)).setText("");
            // Clearing statusText also drops a total-success text left by an earlier run, so
            // showStatus writes general messages again.
            statusText.setText("");
            statusText.setError(null);
            startUpdate();
            update = true;
        } else {
            // No update needed: MainActivity is brought to the front with the activities above it
            // cleared, and this screen finishes.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return update;
    }

    /**
     * Static so it can be checked without an instance; the stored version must not be null, since
     * replaceAll is called on it.
     */
    public static boolean updateNeeded() {
        String thisVersion = ToyApplication.getAppVersion();
        String lastRunVersion = ToyApplication.getI().getLastInstalledAppVersion();
        // The dot is escaped because replaceAll takes a regular expression; an unescaped "." would
        // replace every character with an underscore.
        return !thisVersion.equals(lastRunVersion.replaceAll("\\.", "_"));
    }
}

/*
 * Async task base that can show a modal progress dialog over the current activity and rewrites the
 * dialog's message as the progress text followed by the percentage whenever progress is published.
 * When showProgress is set, onPreExecute creates the dialog, or shows again one that is still
 * held. onPostExecute and onCancelled both dismiss it and drop the reference, so each run builds a
 * new dialog. Cancelling a cancellable dialog cancels the task with interruption.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.velmevel.is.facility.AAndroidResManager;

/**
 * 
 * An async task which optionally shows a progress dialog while running and
 * displays the published progress in percent.
 * 
 */
public abstract class ProgressTask<Params, Result> extends AsyncTask<Params, Integer, Result>
{
  protected final Logger      logger      = Logger.getLogger(getClass());

  protected ProgressDialog    progressDialog;

  /**
   * Read when the task is about to run; changing it afterwards does not affect a dialog already on
   * screen.
   */
  protected boolean showProgress = true;
  protected boolean cancellable = true;

  public ProgressTask(boolean showProgress)
  {
    super();

    this.showProgress = showProgress;
  }

  public ProgressTask()
  {
    this(true);
  }

  /**
   * Shows a progress dialog and registers an OnCancelListener to cancel this
   * task.
   * 
   * @return the shown dialog or null
   */
  public ProgressDialog createProgressDialog()
  {
    ProgressDialog pd = null;

    if (showProgress)
    {
      // Without a current activity no dialog is shown and the task runs without one; later
      // progress updates find a null dialog and are ignored.
      if (AAndroidResManager.getI().getCurrentActivity() == null)
      {
        logger.fatal("createProgressDialog: showProgressDialog is true but CurrentActivity is null. Did you set AAndroidResManager.getI().currentActivity?");
      }
      else
      {
      // An indeterminate dialog that starts at 0 percent; whether the user can cancel it is fixed
      // by isCancellable at this moment.
      pd = ProgressDialog.show(AAndroidResManager.getI().getCurrentActivity(), getTitle(), getProgressText() + ": 0%", true, isCancellable(),
          new DialogInterface.OnCancelListener()
          {
            public void onCancel(DialogInterface di)
            {
              if (logger.debugOn)
              {
                logger.debug("OnCancelListener$onCancel: enter. Will cancel task: " + ProgressTask.this);
              }

              // cancel(true) may interrupt the background work; the task then ends through
              // onCancelled, which hides the dialog.
              cancel(true);
            }
          });
      }
    }

    return pd;
  }

  @SuppressWarnings("static-method")
  public String getTitle()
  {
    return "Bitte warten...";
  }

  public String getProgressText()
  {
    return "Lade";
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();

    if (showProgress)
    {
      if (progressDialog == null)
      {
        progressDialog = createProgressDialog();
      }
      else
      {
        // Reached only if a dialog is still held from before, since hideProgressDialog clears the
        // field at the end of each run.
        progressDialog.show();
      }
    }
  }

  @SuppressLint("NewApi")
  @Override
  protected void onCancelled(Result e)
  {
    super.onCancelled(e);

    hideProgressDialog();
  }

  @Override
  protected void onPostExecute(Result e)
  {
    super.onPostExecute(e);

    hideProgressDialog();
  }

  @Override
  protected void onProgressUpdate(Integer... progress)
  {
    updateProgress(progress);
  }

  protected void updateProgress(Integer... progress)
  {
    super.onProgressUpdate(progress);

    // Only the first published value is shown; updates sent before the dialog exists or after it
    // is dismissed are dropped.
    if ((this.progressDialog != null) && this.progressDialog.isShowing() && (progress != null) && (progress.length > 0))
    {
      int p = progress[0];
      this.progressDialog.setMessage(getProgressText() + ": " + p + "%");
    }
  }

  /**
   * Hides this loading progress dialog
   */
  protected void hideProgressDialog()
  {
    try
    {
      if ((progressDialog != null) && progressDialog.isShowing())
      {
        if (logger.debugOn)
        {
          logger.debug("hideLoadingProgressDialog: call this.loadingProgressDialog.dismiss()");
        }

        progressDialog.dismiss();
      }
    }
    catch (Exception e)
    {
      logger.fatalException("hideLoadingProgressDialog: could not dismiss loadingProgressDialog",
          !logger.debugOn ? null : e);
    }
    finally
    {
      // The reference is cleared even if dismiss throws, so the next run creates a fresh dialog.
      progressDialog = null;
    }
  }

  /**
   * @param showProgress
   *          the showProgress to set
   */
  public void setShowProgress(boolean showProgress)
  {
    this.showProgress = showProgress;
  }

  /**
   * @return the cancellable
   */
  public boolean isCancellable()
  {
    return cancellable;
  }

  /**
   * @param cancellable
   *          the cancellable to set
   */
  public void setCancellable(boolean cancellable)
  {
    this.cancellable = cancellable;
  }

  
  
}

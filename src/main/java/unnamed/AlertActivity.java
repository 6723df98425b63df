package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

/**
 * Base class for an activity that uses an alert as dialog.
 */
public abstract class AlertActivity extends Activity
{

  /**
   * These fields are static and shared by all instances. Each onCreate overwrites them, so they
   * describe the most recently created alert until it is destroyed.
   */
  protected static Handler handler = null;

  protected static AlertDialog dialog = null;

  protected static AlertActivity current = null;


  /**
   * The result of the button that the user pressed.
   */
  protected static boolean buttonClicked = false;

  protected Logger log = Logger.getLogger(this.getClass());

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getExtras();
    handler = new Handler();
    // Reset before the dialog is shown. A dismissal without any button therefore reads as false.
    buttonClicked = false;
    AlertActivity.current = this;
    buildAndShowDialog(bundle);
  }

  @Override
  protected void onDestroy()
  {
    if (AlertActivity.current == this)
    {
      AlertActivity.current = null;
      dialog = null;
    }
    super.onDestroy();
  }

  /**
   * Creates and shows an AlertDialog.
   * 
   * @param bundle The extras of the intent that started this activity.
   */
  public void buildAndShowDialog(Bundle bundle)
  {
    // If any step fails, the exception is logged and reported and no dialog is shown. The activity
    // keeps running.
    try
    {
      String message = createMessage(bundle);
      String title = getDialogTitle(bundle);
      int icon = getIconResId(bundle);

      AlertDialog.Builder messageBox = new AlertDialog.Builder(this);

      // Add a message.
      if (message != null)
      {
        messageBox.setMessage(message);
      }

      // Add an icon.
      if (icon != -1)
      {
        // -1 is the default from getIconResId and means no icon.
        messageBox.setIcon(icon);
      }

      // Add a title.
      if (title != null)
      {
        messageBox.setTitle(title);
      }
      String positiveButtonText = getPositiveButtonText();
      if (positiveButtonText != null)
      {
        messageBox.setPositiveButton(positiveButtonText, this.createPositiveListener());
      }

      String negativeButtonText = getNegativeButtonText();
      if (negativeButtonText != null)
      {
        messageBox.setNegativeButton(negativeButtonText, this.createNegativeListener());
      }

      String neutralButtonText = getNeutralButtonText();
      if (neutralButtonText != null)
      {
        messageBox.setNeutralButton(neutralButtonText, this.createNeutralListener());
      }
      // Runs after all buttons are set, so subclasses can still change them. Its return value is
      // ignored.
      customizeBuilder(messageBox);
      dialog = messageBox.show();
      // Called only after show() returned without throwing.
      onDialogShown();
    }
    catch (Exception ex)
    {
      log.fatalException("could not show dialog. no message set for activity  -> " + ex.getMessage(), ex);
      ErrorReporter.report(new ServerException("could not show dialog. no message set for activity  -> "
          + ex.getMessage(), ex));
    }

  }

  protected void onDialogShown()
  {
  }

  protected AlertDialog.Builder customizeBuilder(AlertDialog.Builder messageBox)
  {
    return messageBox;
  }

  /**
   * Template method. Returns a message to show in the dialog.
   */
  public abstract String createMessage(Bundle bundle);

  /**
   * Template method with a default implementation that returns -1 (no icon).
   */
  protected int getIconResId(Bundle bundle)
  {
    return -1;
  }

  /**
   * Template method with a default implementation that returns null (no title).
   */
  protected String getDialogTitle(Bundle bundle)
  {
    return null;
  }


  /**
   * Template method. Returns the text on the positive button. If this method returns null, the button will not be
   * shown.
   */
  protected abstract String getPositiveButtonText();

  /**
   * Template method. Returns the text on the negative button. If this method returns null, the button will not be
   * shown.
   */
  protected abstract String getNegativeButtonText();
  
  
  protected DialogInterface.OnClickListener createPositiveListener()
  {
    return new PositiveClickListener(this);
  }
 
  protected DialogInterface.OnClickListener createNeutralListener()
  {
    return new NeutralClickListener(this);
  }
 

  /**
   * By default, every button simply finishes the activity.
   */
  public void onPositiveClick (DialogInterface dialog, int which)
  {
    finish();  
  }

  protected DialogInterface.OnClickListener createNegativeListener()
  {
    return new NegativeClickListener(this);
  }
 

  protected void onNegativeClick (DialogInterface dialog, int which)
  {
    finish();  
  }
  
  protected void onNeutralClick (DialogInterface dialog, int which)
  {
    finish();
  }
  
  /**
   * Template method. Returns the text on the neutral button. If this method returns null, the button will not be shown.
   */
  protected String getNeutralButtonText()
  {
    return null;
  }
  
}

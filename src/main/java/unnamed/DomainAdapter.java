/*
 * Base list adapter that inflates a row layout, binds each item returned by getItem and falls back
 * to an error view when an item is missing or binding throws. A three-state lifecycle starts in
 * PAUSED, moves to STARTED through resume and ends in CLOSED through close2; a closed adapter
 * cannot be resumed or paused. Every data-change notification first drops cached domains through
 * clearDomains. The superclass notification is then delivered directly on the main thread, or
 * posted through the adapter's handler when raised on another thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class DomainAdapter<DOMAIN> extends BaseAdapter
{
  protected final Logger logger = Logger.getLogger(getClass());

  protected AdapterState   state    = AdapterState.PAUSED;
  protected PropertyBroadcaster observer = new PropertyBroadcaster(this);

  protected int          layoutId;

  protected Handler          handler;
  protected LayoutInflater   inflater;

  public DomainAdapter(Context context, int layoutId)
  {
    this.layoutId = layoutId;

    // The handler binds to the looper of the thread running this constructor, so notifications
    // posted from other threads run on that thread.
    handler  = new Handler();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public void notifyDataSetChanged()
  {
    if (logger.debugOn)
    {
      logger.debug("notifyDataSetChanged: enter");
    }

    // Clearing before notifying makes subclasses that cache their list reload it on the next
    // getCount or getItem.
    clearDomains();

    // notify in any state (even when closed); posted to the main thread if
    // called from another thread
    if (Thread.currentThread() != Looper.getMainLooper().getThread())
    {
      getHandler().post(new Runnable()
      {
        @Override
        public void run()
        {
          DomainAdapter.super.notifyDataSetChanged();
        }
      });
    }
    else
    {
      super.notifyDataSetChanged();
    }
  }

  public void close2()
  {
    if (logger.debugOn)
    {
      logger.debug("close: enter");
    }

    // State is set before invalidating so subclasses that report their size by state already see
    // the adapter as empty.
    state = AdapterState.CLOSED;
    notifyDataSetInvalidated();
    clearDomains();
  }

  public void resume()
  {
    if (this.state == AdapterState.CLOSED)
    {
      logger.fatal("resume: closed state can not be resumed");
    }
    else if (this.state == AdapterState.PAUSED)
    {
      this.state = AdapterState.STARTED;
      // Notifying makes attached views reload from the now started adapter; a resume while STARTED
      // changes nothing.
      notifyDataSetChanged();
    }
  }

  public void pause()
  {
    if (this.state == AdapterState.CLOSED)
    {
      logger.fatal("resume: closed state can not be paused");
    }
    else if (this.state == AdapterState.STARTED)
    {
      // Pausing only changes state and sends no notification; a PAUSED adapter stays PAUSED.
      this.state = AdapterState.PAUSED;
    }
  }

  public Handler getHandler()
  {
    return handler;
  }

  public View inflateView(int position, View convertView, ViewGroup parent)
  {
    // Inflates a fresh row with no root view, ignoring the recycled view and parent it is given.
    return inflater.inflate(layoutId, null);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View result = null;

    // Only recycled views that carry a tag are reused; untagged ones are replaced by a newly
    // inflated row.
    if ((convertView == null) || (convertView.getTag() == null))
    {
      convertView = inflateView(position, convertView, parent);
    }

    try
    {
      DOMAIN domain = getItem(position);
      if (domain == null)
      {
        // A null item is turned into an exception so it takes the same error-view path as a
        // failing bind.
        throw new Exception("no domain with id: " + position);
      }

      result = bindView(position, convertView, domain);
    }
    catch (Exception ex)
    {
      if (logger.infoOn)
      {
        logger.infoException("getView: could not get entry for position: " + position, logger.infoOn ? ex : null);
      }
      result = createErrorView(position, convertView, ex);
    }

    return result;
  }

  protected abstract View bindView(int position, View convertView, DOMAIN domain);

  protected abstract View createErrorView(int position, View convertView, Exception ex);

  public abstract void clearDomains();

  @Override
  public abstract DOMAIN getItem(int position);

  @Override
  public long getItemId(int position)
  {
    // Ids are simply positions, so an item's id changes when the list shifts.
    return position;
  }

}

/*
 * List adapter that keeps its rows in step with a data-access model. It listens to the model's
 * standard property events, and on update, delete or insert events it notifies observers on the
 * main thread, which clears the list so the query reloads it on next access. Listeners are
 * registered in the constructor, dropped on pause from STARTED, re-registered on resume from
 * PAUSED and dropped on close. Closeable lists are released when cleared, except a direct query's
 * list while the adapter is still open.
 */
package unnamed;

import android.app.Activity;

import de.velmevel.is.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 *
 * @param <DOMAIN>
 *          type of elements in this list
 */

public abstract class ObservingDomainAdapter<DOMAIN> extends LazyDomainAdapter<DOMAIN> implements PropertyChangeListener
{
  /**
   * The model which holds one or many instances of DOMAIN.
   */
  protected Dao<DOMAIN,?>   model;

  /**
   * The query to request data of <code>model</code>
   */
  protected DataCallback<DOMAIN> query;

  public ObservingDomainAdapter(Activity activity, int layoutId, Dao<DOMAIN,?> model, DataCallback<DOMAIN> query) {
    super(activity, layoutId);
    
    this.layoutId = layoutId;
    this.model = model;
    this.query = query;

    // Listeners are active from construction on, even though the adapter starts out PAUSED.
    registerListeners();
  }

  protected void registerListeners()
  {
    this.model.addPropertyChangeListenerStdProperties(this);
  }

  protected void unregisterListeners()
  {
    this.model.removePropertyChangeListenerStdProperties(this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    if (logger.debugOn)
    {
      logger.debug("propertyChange():" + "\n\t event.pn: " + event.getPropertyName() + "\n\t event.src: "
          + event.getSource().getClass().getSimpleName() + "\n\t event.ov: " + event.getOldValue() + "\n\t event.nv: "
          + event.getNewValue());
    }

    if ("MAP_ENTITY_2_UPDATED_PROPERTIES".equals(event.getPropertyName())
        || "DELETED".equals(event.getPropertyName())
        || "DELETED_LIST".equals(event.getPropertyName())
        || "INSERT_LIST".equals(event.getPropertyName()))
    {
      if (Util.isMainThread())
      {
        notifyDataSetChanged();
      }
      else
      {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            notifyDataSetChanged();
          }
        });
      }
    }
  }

  
  @Override
  public void close2()
  {
    super.close2();
    
    try
    {
      unregisterListeners();
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void resume()
  {
    if (this.state == AdapterState.PAUSED)
    {
      try
      {
        // Removing first keeps the constructor's registration from being doubled when resume
        // follows construction with no pause in between.
        unregisterListeners();
      }
      catch (Exception e)
      {
      }
      registerListeners();
    }

    super.resume();
  }

  @Override
  public void pause()
  {
    if (this.state == AdapterState.STARTED)
    {
      // Listeners are dropped only when leaving STARTED; pausing an adapter that is already PAUSED
      // leaves them in place.
      unregisterListeners();
    }

    super.pause();
  }

  @Override
  public void clearDomains()
  {
    // A closeable list is closed on clear unless it comes from a DirectQuery while the adapter is
    // open; once the adapter is closed, every closeable list is closed.
    if ((domains instanceof CloseableList) && ((this.state == AdapterState.CLOSED) || !(query instanceof DirectQuery)))
    {
      if (logger.debugOn)
      {
        logger.debug("closeDomainList: for LazyList");
      }
      ((CloseableList) domains).close();
    }

    super.clearDomains();
  }

  @Override
  protected List<DOMAIN> loadDomains()
  {
    List<DOMAIN> r = query.createList();

    if (logger.debugOn)
    {
      logger.debug("createDomains: need to query a new lazy list old: " + (domains != null ? domains.size() : null) + " new: "
          + (r != null ? r.size() : null));
    }

    return r;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  public void setQuery(DataCallback<DOMAIN> query)
  {
    clearDomains();
    // The old list is dropped before the query is swapped; nothing is notified here, so views show
    // the new query's rows only after the next notification.
    this.query = query;
  }

}

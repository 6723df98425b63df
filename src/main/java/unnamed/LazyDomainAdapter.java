/*
 * Adapter that loads its list only on demand. getDomains calls loadDomains when nothing is cached
 * and marks the adapter STARTED once a list arrives, while clearDomains drops the cache so the
 * next access reloads it. getCount and getItem both read through getDomains. They report 0 or null
 * when the adapter is closed or loading fails, and log the problem instead of throwing.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public abstract class LazyDomainAdapter<DOMAIN> extends DomainAdapter<DOMAIN>
{
  protected List<DOMAIN>     domains;

  public LazyDomainAdapter(Context context, int layoutId)
  {
    super(context, layoutId);
  }

  public void refresh()
  {
    clearDomains();
    // Dropping the cache and then notifying makes attached views pull a freshly loaded list.
    notifyDataSetChanged();
  }

  @Override
  public void clearDomains()
  {
    if (domains != null)
    {
      domains = null;
    }
  }

  @Override
  public int getCount()
  {
    int size = 0;
    try
    {
      if (logger.debugOn)
      {
        logger.debug("getCount: size: " + (state == AdapterState.CLOSED ? 0 : this.getDomains().size()));
      }

      size = (state == AdapterState.CLOSED) ? 0 : this.getDomains().size();
    }
    catch (Exception e)
    {
      logger.fatalException("getCount: could not get number of entries", !logger.debugOn ? null : e);
    }

    return size;
  }

  @Override
  public DOMAIN getItem(int position)
  {
    DOMAIN d = null;

    try
    {
      if (logger.debugOn)
      {
        logger.debug("getItem: position: " + position + " size: " + getDomains().size());
      }

      d = getDomains().get(position);
    }
    catch (Exception ex)
    {
      logger.fatalException("getItem: could not get entry for position: " + position, !logger.debugOn ? null : ex);
    }

    return d;
  }

  public List<DOMAIN> getDomains()
  {
    if (this.state == AdapterState.CLOSED)
    {
      logger.fatal("getDomains: state: " + this.state);
      return null;
    }

    if (this.domains == null)
    {
      this.domains = loadDomains();
      // A successful load starts even a PAUSED adapter, so merely reading the list resumes it,
      // without the notification that resume sends.
      if (this.domains != null && this.state != AdapterState.STARTED)
      {
        this.state = AdapterState.STARTED;
      }
    }
    return domains;
  }

  protected abstract List<DOMAIN> loadDomains();

}

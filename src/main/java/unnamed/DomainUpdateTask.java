/*
 * Network request that, once its response is fetched, writes the received domain object or
 * collection into the database and reports progress as a float percentage. fetchResponse runs the
 * inherited fetch and then updateDb, but only if the task was not cancelled and the result has
 * neither error nor exception. updateDb unwraps a ReqResult, saves each element through saveDomain
 * and moves progress from 60 toward 99. The publishStarted, publishHalf and publishNearlyDone
 * overrides fix the earlier milestones at 10, 20 and 60 percent, leaving the last 39 points to the
 * save loop.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;

import java.util.Collection;

public class DomainUpdateTask<RESULT> extends NetworkRequest<RESULT>
{
  /**
   * The hiding warning is suppressed for this field, so this one, not an inherited field of the
   * same name, is the session every constructor sets.
   */
  @SuppressWarnings("hiding")
  protected DaoSession2        context;

  public DomainUpdateTask(DaoSession2 context, TypeReference<RESULT> resultType, String resPath, String toastText,
      HttpRequestHandler<RESULT> httpRequestHandler)
  {
    super(resultType, resPath, toastText, httpRequestHandler);

    this.context = context;
  }

  public DomainUpdateTask(DaoSession2 context, TypeReference<RESULT> resultType, String resPath, String toastText,
      boolean remoteSyncRequired, HttpRequestHandler<RESULT> httpRequestHandler)
  {
    super(resultType, resPath, toastText, remoteSyncRequired, httpRequestHandler);

    this.context = context;
  }

  public DomainUpdateTask(DaoSession2 context, TypeReference<RESULT> resultType, String resPath, String toastText,
      boolean remoteSyncRequired, boolean showProgressDialog, HttpRequestHandler<RESULT> httpRequestHandler)
  {
    super(resultType, resPath, toastText, remoteSyncRequired, showProgressDialog, httpRequestHandler);

    this.context = context;
  }

  @Override
  public NetworkingResult<RESULT> fetchResponse()
  {
    NetworkingResult<RESULT> result = super.fetchResponse();

    // Because storage happens inside fetchResponse, a cancelled or failed request never writes to
    // the database.
    if (!isCancelled() && (result.error == null) && (result.exception == null))
    {
      updateDb(result);
    }

    return result;
  }

  /*
   * INSERT OR REPLACE your domain entries in db. Descendants may
   * update progress accordingly by overriding publishNearlyDone
   */
  @SuppressWarnings("unchecked")
  protected void updateDb(NetworkingResult<RESULT> result)
  {
    try
    {
      Object data = result.result;

      // A ReqResult wrapper is unwrapped so its payload, not the envelope, is stored.
      if (data instanceof ReqResult)
      {
        data = ((ReqResult) data).getResult();
      }

      if (logger.debugOn)
      {
        logger.debug("updateDB: updateOrInsert result: " + data);
      }

      if (data instanceof Collection)
      {
        Collection<Object> domainList = (Collection<Object>) data;

        // An empty collection saves nothing and goes straight to the final 99 percent.
        if (domainList.size() > 0)
        {
          if (logger.debugOn)
          {
            logger.debug("updateDB: updateOrInsert domainList.size: " + domainList.size());
          }

          // The 39 points between 60 and 99 are spread evenly: 3 elements give a delta of 13, and
          // 4 elements give 9.75, stepping through 69.75, 79.5, 89.25 and 99.
          float progressDelta = 39.0f / domainList.size();
          float progress = 60.0f;

          for (Object d : domainList)
          {
            progress += progressDelta;

            if (logger.debugOn)
            {
              logger.debug("updateDB: updateOrInsert domain: " + d + " progress(" + progressDelta + "): " + progress);
            }

            saveDomain(d);

            // Progress is published only when the running float lands exactly on a whole number:
            // with 3 elements 73, 86 and 99 are all sent, while with 4 only 99 is.
            if ((progress % 1) == 0)
            {
              publishProgress((float) (int) progress);
            }

            // Cancellation is checked after each save, so the element in hand is always written;
            // returning here skips the closing 99 percent.
            if (isCancelled())
            {
              if (logger.debugOn)
              {
                logger.debug("updateDB: isCancelled for resPath: " + resourcePath);
              }
              return;
            }

          }
        }
      }
      else
      {
        if (logger.debugOn)
        {
          logger.debug("updateDB: updateOrInsert domain: " + data);
        }

        // Any value that is not a collection, null included, is saved as a single domain.
        saveDomain(data);

        // In this path 99 is published here and once more after the try block.
        publishProgress(99.0f);
      }
    }
    catch (Exception ex)
    {
      logger.fatalException("doInBackground: could not insert domain. " + result.result + " ex: " + ex.getMessage(),
          logger.debugOn ? ex : null);

      // Recording the exception on the result lets callers treat a storage failure like a request
      // failure; progress still reaches 99 below.
      result.exception = ex;
    }

    publishProgress(99.0f);
  }

  /**
   * Update the appropriate database entry, or create a new one. Override this method
   * to use a different storage.
   */
  protected void saveDomain(Object domain)
  {
    GreenDBUtil.getInstance().updateDomain(domain);
  }

  @Override
  protected void publishNearlyDone()
  {
    publishProgress(60.0f);
  }

  @Override
  protected void publishHalf()
  {
    publishProgress(20.0f);
  }

  @Override
  protected void publishStarted()
  {
    publishProgress(10.0f);
  }
}

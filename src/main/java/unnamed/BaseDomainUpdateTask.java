package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;

import java.util.Collection;

import org.apache.http.HttpEntity;

/**
 * 
 * A http request task which stores the received domains in the db and
 * publishes the loading progress.
 * 
 */
public abstract class BaseDomainUpdateTask<RESULT> extends HttpRequestTask<RESULT> {

  protected DaoSession2 context;


  public BaseDomainUpdateTask(DaoSession2 context, TypeReference<RESULT> resultType, String resPath,
      String toastErrName, boolean asyncRequest, HttpRequestHandler<RESULT> handler) {

    super(resultType, resPath, toastErrName, asyncRequest, handler);

    this.context = context;
  }

  @Override
  public NetworkingResult<RESULT> doInBackground(HttpEntity... requestData) {
    NetworkingResult<RESULT> result = super.doInBackground(requestData);

    // Results are saved only when the request succeeded and the task is not cancelled.
    if (!isCancelled() && result.error == null && result.exception == null) {
      updateDb(result);
    }

    return result;
  }


  /**
   * Saves the received results in the db. Override this to customize storage
   * behavior.
   */
  @SuppressWarnings("unchecked")
  protected void updateDb(NetworkingResult<RESULT> result) {

    try {
      Object data = result.result;

      // A ReqResult wrapper is unwrapped so its payload is saved rather than the wrapper.
      if (data instanceof ReqResult) {
        data = ((ReqResult) data).getResult();
      }

      if (data instanceof Collection) {
        Collection<Object> domains = (Collection<Object>) data;

        // An empty collection saves nothing and only reaches the final 99%.
        if (domains.size() > 0) {
          if (logger.debugOn) {
            logger.debug("updateDB: updateOrInsert domainList.size: " + domains.size());
          }

          // Saving fills the 60–99% band evenly. Example: 13 items step by 3.0 and publish 63, 66,
          // …, 99. Steps that are not whole numbers publish only when the float sum lands exactly
          // on an integer.
          float progressDelta = 39.0f / domains.size();
          float progress = 60.0f;

          for (Object d : domains) {
            progress += progressDelta;

            if (logger.debugOn) {
              logger.debug("updateDB: updateOrInsert domain: " + d + " progress(" + progressDelta + "): " + progress);
            }

            saveDomain(d);

            if (progress % 1 == 0) {
              publishProgress((int) progress);
            }

            // Checked after each save; items already saved stay saved.
            if (isCancelled()) {
              if (logger.debugOn) {
                logger.debug("updateDB: isCancelled for resPath: " + resPath);
              }
              // Leaving here skips the final 99% update.
              return;
            }
          }
        }
      }
      else {
        if (logger.debugOn) {
          logger.debug("updateDB: updateOrInsert domain: " + data);
        }

        saveDomain(data);

        publishProgress(99);
      }
    }
    catch (Exception e) {
      logger.fatalException("doInBackground: could not insert domain. " + result.result + " ex: " + e.getMessage(),
          logger.debugOn ? e : null);

      // Failures are handed back in result.exception rather than thrown, and earlier saves are
      // kept.
      result.exception = e;
    }

    publishProgress(99);
  }


  /**
   * Update the appropriate database entry, or create a new one. Override this
   * method to use a different storage.
   */
  protected void saveDomain(Object domain) {
    GreenDBUtil.getInstance().updateDomain(domain);
  }


  /** Update the progress to some intermediate time. */
  @Override
  public void publishDone() {
    // Request stages publish 10, 20 and 60; updateDb then covers 60 to 99.
    publishProgress(60);
  }


  /** Update the progress to some intermediate time. */
  @Override
  public void publishMidway() {
    publishProgress(20);
  }


  /** Update the progress to some intermediate time. */
  @Override
  public void publishStart() {
    publishProgress(10);
  }
}

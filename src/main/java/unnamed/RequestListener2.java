package unnamed;

/**
 * Each outcome has a doInBackground variant and a boolean-returning variant. Only error also
 * receives a title string.
 */
public interface RequestListener2<RESULT> {

    public boolean started(final RequestInfo<RESULT> info);

    public void doInBackgroundSuccess(final RequestInfo<RESULT> info,final RequestResponse<RESULT> response);

    public void doInBackgroundError(final RequestInfo<RESULT> info,final RequestResponse<RESULT> response);

    public boolean error(final RequestInfo<RESULT> info, final String title, final RequestResponse<RESULT> response);

    public void doInBackgroundCancelled(final RequestInfo<RESULT> info,final RequestResponse<RESULT> response);

    public boolean cancelled(final RequestInfo<RESULT> info, final RequestResponse<RESULT> response);

    public boolean success(final RequestInfo<RESULT> info, final RequestResponse<RESULT> requestResponse);
}

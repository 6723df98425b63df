/*
 * Callbacks for one request identified by its RequestDescriptor: started, then success, error or
 * cancellation. Each outcome has a void doInBackground variant and a boolean-returning variant,
 * and error also receives a title.
 */
package unnamed;

public interface RequestListener2<RESULT> {

    public boolean started(final RequestDescriptor<RESULT> info);

    public void doInBackgroundSuccess(final RequestDescriptor<RESULT> info,final NetworkingResult<RESULT> response);

    public void doInBackgroundError(final RequestDescriptor<RESULT> info,final NetworkingResult<RESULT> response);

    public boolean error(final RequestDescriptor<RESULT> info, final String title, final NetworkingResult<RESULT> response);

    public void doInBackgroundCancelled(final RequestDescriptor<RESULT> info,final NetworkingResult<RESULT> response);

    public boolean cancelled(final RequestDescriptor<RESULT> info, final NetworkingResult<RESULT> response);

    public boolean success(final RequestDescriptor<RESULT> info, final NetworkingResult<RESULT> requestResponse);
}

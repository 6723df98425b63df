/*
 * Forwards every request-lifecycle callback unchanged to a wrapped listener. The UI-thread
 * callbacks return the wrapped listener's boolean as their own result, and the background
 * callbacks just pass the call on. Subclasses can override single callbacks and still reach the
 * wrapped listener through the protected field.
 */
package unnamed;

public class DelegatingListener<RESULT> implements RequestListener2<RESULT> {

	/**
	 * Never null once construction succeeds, so the forwarding methods call it without checks.
	 */
	protected RequestListener2<RESULT> orgListener;

	public DelegatingListener(RequestListener2<RESULT> orgListener) {
		super();
		// A null listener is rejected at construction, so the forwarding methods never hit a null
		// listener later on.
		if (orgListener == null) {
			throw new IllegalArgumentException("orgListener must not be null");
		}
		this.orgListener = orgListener;
	}

	@Override
	public boolean started(RequestDescriptor<RESULT> requestDesc) {
		return orgListener.started(requestDesc);
	}

	@Override
	public boolean success(RequestDescriptor<RESULT> requestDesc, NetworkingResult<RESULT> result) {
		return orgListener.success(requestDesc, result);
	}

	@Override
	public boolean error(RequestDescriptor<RESULT> requestDesc, String errorMsg, NetworkingResult<RESULT> result) {
		return orgListener.error(requestDesc, errorMsg, result);
	}

	@Override
	public boolean cancelled(RequestDescriptor<RESULT> requestDesc, NetworkingResult<RESULT> result) {
		return orgListener.cancelled(requestDesc, result);
	}

	@Override
	public void doInBackgroundError(RequestDescriptor<RESULT> requestDesc, NetworkingResult<RESULT> result) {
		orgListener.doInBackgroundError(requestDesc, result);
	}

	@Override
	public void doInBackgroundSuccess(RequestDescriptor<RESULT> requestDesc, NetworkingResult<RESULT> result) {
		orgListener.doInBackgroundSuccess(requestDesc, result);
	}

	@Override
	public void doInBackgroundCancelled(RequestDescriptor<RESULT> requestDesc, NetworkingResult<RESULT> result) {
		orgListener.doInBackgroundCancelled(requestDesc, result);
	}

}

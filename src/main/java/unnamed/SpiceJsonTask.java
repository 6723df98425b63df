/*
 * Network request for portal JSON calls that runs on the application's global RoboSpice manager.
 * ToyServerException errors are turned into localised text. The loading dialog it creates is tied
 * to the request's running and progress properties, and cancelling the dialog cancels the request.
 * Constructor overloads fill in defaults; the shortest one uses no hibernate conversion and a new
 * PortalRequest.
 */
package unnamed;

import de.velmevel.toy.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.octo.android.robospice.SpiceManager;

import de.velmevel.is.ISApplication;
import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.ToyApplication;

public class SpiceJsonTask<RESULT> extends NetworkRequest<RESULT> {

	public SpiceJsonTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, boolean converttoHibernateModel,
			PortalRequest<RESULT> request) {
		super(typeReference, urn, progressMessage, converttoHibernateModel, request);
	}

	public SpiceJsonTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, boolean converttoHibernateModel, boolean allowProgressDialog,
			PortalRequest<RESULT> request) {
		super(typeReference, urn, progressMessage, converttoHibernateModel, allowProgressDialog, request);
	}

	public SpiceJsonTask(TypeReference<RESULT> typeReference, String urn, String progressMessage) {
		// The shortest form turns conversion off and creates a new request object for each task.
		this(typeReference, urn, progressMessage, false, new PortalRequest<RESULT>());

	}

	@Override
	protected String getErrorMessage(ErrorInfo errorInfo2) {
		String errorMsg;
		if (errorInfo2 instanceof ToyServerException) {
			ToyServerException errorInfo = (ToyServerException) errorInfo2;

			errorMsg = ToyApplication.i18nErrorDesc(errorInfo);
		} else {
			errorMsg = super.getErrorMessage(errorInfo2);
		}
		return errorMsg;
	}

	@Override
	protected SpiceManager createSpiceManager() {
		// All instances share the application's global manager rather than running one each.
		return ToyApplication.getI().getGlobalSpiceManager();
	}

	@Override
	public LoadingDialogController createProgressDialog() {
		// The controller observes the running and progress properties, so its display follows the
		// request's state without the task pushing updates.
		return new LoadingDialogController(cancelable, getRunningProperty(), getProgressProperty(), getRunningProperty()) {

			@Override
			public String getTitle() {
				return ISApplication.getAppContext().getString(R.string.progress_title_loading_pictures);
			}

			@Override
			public String getMessage() {
				return ISApplication.getAppContext().getString(R.string.progress_descr_loading_pictures);
			}

			@Override
			protected void onCancel() {
				super.onCancel();
				// Cancelling from the dialog also cancels the enclosing request.
				SpiceJsonTask.this.cancel();
			}

		};
	}

}

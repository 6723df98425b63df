/*
 * HTTP request task for portal JSON calls, with a loading title, a replaceable progress text and
 * localised descriptions for server errors. getErrorMessage uses the app's localisation for
 * ToyServerException and leaves all other error types to the base class.
 */
package unnamed;

import de.velmevel.toy.R;
import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.ISApplication;
import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.ToyApplication;

public class JsonTask<RESULT> extends HttpRequestTask<RESULT> {

	protected String message;

	public JsonTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, boolean converttoHibernateModel,
			PortalRequest<RESULT> request) {
		super(typeReference, urn, progressMessage, converttoHibernateModel, request);
	}

	public JsonTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, boolean converttoHibernateModel) {
		// Without an explicit request, a fresh PortalRequest is created for each task.
		this(typeReference, urn, progressMessage, converttoHibernateModel, new PortalRequest<RESULT>());

	}

	@Override
	public String getTitle() {
		return ISApplication.getAppContext().getString(R.string.progress_title_loading_pictures);
	}

	/**
	 * Holds the last percentage passed to updateProgress.
	 */
	private Integer progress;

	@Override
	protected void updateProgress(Integer... values) {
		super.updateProgress(values);
		// Only the first value of the progress call is kept.
		progress = values[0];
	}

	@Override
	public String getProgressText() {
		return this.message != null ? this.message : ISApplication.getAppContext().getString(R.string.progress_descr_loading_pictures);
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

}

/*
 * Wraps a JSON domain-update task so that its database writes run inside one transaction of the
 * shared DAO session. It shows a loading title and a progress text that a caller can replace with
 * setMessage.
 */
package unnamed;

import de.velmevel.toy.R;
import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.ISApplication;

public class DbJsonTask<RESULT> extends BaseDomainUpdateTask<RESULT> {

	/**
	 * Custom progress text; while null, getProgressText falls back to the default loading
	 * description.
	 */
	protected String message;
	protected Integer progress;

	public DbJsonTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, boolean converttoHibernateModel,
			PortalRequest<RESULT> request) {
		super(DaoManager.getInstance().getDaoSession(), typeReference, urn, progressMessage, converttoHibernateModel, request);

	}

	@Override
	protected void updateDb(NetworkingResult<RESULT> result) {
		// runInTx on the shared session runs the base class's write steps as one unit instead of
		// one write at a time.
		DaoManager.getInstance().getDaoSession().runInTx(new Runnable() {

			@Override
			public void run() {
				// The qualified DbJsonTask.super is needed because a plain super inside the
				// anonymous Runnable would refer to Object.
				DbJsonTask.super.updateDb(result);
			}
		});

	}

	@Override
	public void updateProgress(Integer... values) {
		super.updateProgress(values);
		progress = values[0];
	}

	public void setMessage(final String message) {

		this.message = message;
		if (this.message != null) {
			if (progressDialog != null && progressDialog.isShowing()) {
				// progress holds the last value passed to updateProgress, so before the first
				// update the text ends in "null%".
				progressDialog.setMessage(getProgressText() + ": " + progress + "%");
			}
		}
	}

	@Override
	public String getTitle() {
		return ISApplication.getAppContext().getString(R.string.progress_title_loading_pictures);
	}

	@Override
	public String getProgressText() {
		return this.message != null ? this.message : ISApplication.getAppContext().getString(R.string.progress_descr_loading_pictures);
	}
}

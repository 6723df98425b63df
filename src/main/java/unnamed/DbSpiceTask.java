/*
 * Builds domain-update tasks that run on the application's global RoboSpice manager and store
 * their results inside one DAO-session transaction. Each constructor passes the session from
 * DaoManager to the base class, and the overloads differ only in which optional flags they
 * forward. The loading dialog it creates is wired to the task's running and progress properties,
 * and cancelling the dialog cancels the task.
 */
package unnamed;

import de.velmevel.toy.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.octo.android.robospice.SpiceManager;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.ToyApplication;

public class DbSpiceTask<RESULT> extends DomainUpdateTask<RESULT> {

	public DbSpiceTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, boolean converttoHibernateModel,
			boolean allowProgressDialog, HttpRequestHandler<RESULT> requestHandler) {
		super(DaoManager.getInstance().getDaoSession(), typeReference, urn, progressMessage, converttoHibernateModel, allowProgressDialog, requestHandler);

	}

	public DbSpiceTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, boolean converttoHibernateModel,
			HttpRequestHandler<RESULT> requestHandler) {
		super(DaoManager.getInstance().getDaoSession(), typeReference, urn, progressMessage, converttoHibernateModel, requestHandler);
	}

	public DbSpiceTask(TypeReference<RESULT> typeReference, String urn, String progressMessage, HttpRequestHandler<RESULT> requestHandler) {
		super(DaoManager.getInstance().getDaoSession(), typeReference, urn, progressMessage, requestHandler);
	}

	@Override
	protected void updateDb(NetworkingResult<RESULT> result) {
		// The base class's database updates run through runInTx, so its writes go through the
		// shared session as one transaction.
		DaoManager.getInstance().getDaoSession().runInTx(new Runnable() {

			@Override
			public void run() {
				// The qualified super reaches the base implementation from inside the anonymous
				// Runnable.
				DbSpiceTask.super.updateDb(result);
			}
		});

	}

	@Override
	protected SpiceManager createSpiceManager() {
		// Returns the shared manager instead of a new one, so every task of this kind uses the
		// same request service.
		return ToyApplication.getI().getGlobalSpiceManager();
	}

	@Override
	public LoadingDialogController createProgressDialog() {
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
				// After the controller's own cancel handling runs, the enclosing task is cancelled
				// too, so closing the dialog also stops the request.
				DbSpiceTask.this.cancel();
			}

		};
	}

}

/*
 * Loading listener whose success and error handlers still clear the loading flag but return true
 * instead of false.
 */
package unnamed;

public class SimpleRequestListener<RESULT> extends LoadingRequestListener<RESULT> {

	@Override
	public boolean error(NetworkingResult<RESULT> result) {
		super.error(result);
		return true;
	}

	@Override
	public boolean success(NetworkingResult<RESULT> result) {
		super.success(result);
		return true;
	}

}

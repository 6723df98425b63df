package unnamed;

/**
 * Error reported by the server in the body of a failed request.
 */
public class ErrorInfo {

	public String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

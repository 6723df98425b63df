/*
 * Declares what an AppDefinitionLoader reads (a user auth token and whether one is set) and the
 * outcomes reported back: success, account or network load errors, and device unregistration.
 */
package unnamed;

public interface AuthHandler {
	/*Input*/
	String getUserAuthToken();
	boolean isUserAuthTokenSet();

	/*Output*/
	void loadOK(AppDefinitionLoader appDefIntLoader);
	boolean shouldHandleLoadErrorAccount(AppDefinitionLoader appDefIntLoader, String cause);
	boolean shouldHandleLoadErrorNetwork(AppDefinitionLoader appDefIntLoader, String cause);
	void unregisterDevice(AppDefinitionLoader appDefIntLoader, String details);
}

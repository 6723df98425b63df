package de.velmevel.is;

import org.json.JSONException;

import unnamed.AppDefinitionLoader;
import unnamed.AuthHandler;
import unnamed.PersistenceException;
import unnamed.PropertyChangeListener2;
import unnamed.PropertyChangeRecord;

/**
 * An {@link PortalISApplication} that is backed by a remote app and takes the portal settings from its server response
 */
public abstract class ARemoteAppPortalISApplication extends PortalISApplication implements AuthHandler {
	protected AppDefinitionLoader remoteApp;

	@Override
	protected boolean initState() throws PersistenceException {
		boolean rc = super.initState();

		// create app
		remoteApp = createRemoteApp();

		// take portal port, ip and path from the server response once it changes
		AppDefinitionLoader.propertyKeyValues.getBroadcaster().addListener(new PropertyChangeListener2() {
			@Override
			public void propertyChange(PropertyChangeRecord originalEvent) {
				if (logger.debugOn)
					logger.debug("initState$propertyChange: PropertyChangeEvent: " + originalEvent);
				if (!AppDefinitionLoader.propertyKeyValues.getPropertyName().equals(originalEvent.getPropertyName()))
					return;
				if (AppDefinitionLoader.propertyKeyValues.getValue() == null)
					return;

				int portalPort = -1;
				try {
					portalPort = AppDefinitionLoader.propertyKeyValues.getValue().getInt("portalPort");
				} catch (JSONException e) {
				}

				String portalIp = null;
				try {
					portalIp = AppDefinitionLoader.propertyKeyValues.getValue().getString("portalIP");
				} catch (JSONException e) {
				}

				String portalPath = null;
				try {
					portalPath = AppDefinitionLoader.propertyKeyValues.getValue().getString("portalPath");
				} catch (JSONException e) {
				}

				if (portalPath == null || portalPort == -1 || portalIp == null)
					return;

				ARemoteAppPortalISApplication.portalPort.set(portalPort);
				ARemoteAppPortalISApplication.portalIp.set(portalIp);
				ARemoteAppPortalISApplication.portalPath.set(portalPath);
			}
		});

		return rc && remoteApp.startUpdate();
	}

	/**
	 * Creates AppDefinitionLoader
	 * 
	 * @return
	 */
	protected AppDefinitionLoader createRemoteApp() throws PersistenceException {
		return AppDefinitionLoader.create(getRemoteAppName(), this);
	}

	public AppDefinitionLoader getRemoteApp() {
		return remoteApp;
	}

	@Override
	public String getAppName() {
		return getRemoteAppName();
	}

	/**
	 * Returns Id of Portal user related to application or null if not known
	 * 
	 * @return
	 */
	public String getPortalUserId() {
		String userId = null;
		if (AppDefinitionLoader.propertyKeyValues.getValue() == null)
			return null;
		try {
			userId = AppDefinitionLoader.propertyKeyValues.getValue().getJSONObject("user").getString("id");
		} catch (JSONException ex) {
			logger.fatalException("getPortalUserId: Could not get value from server response: " + ex.getMessage(), !logger.debugOn ? null : ex);
		}
		return userId;
	}

	/**
	 * 
	 * Returns singleton instance. Note: if called before constructor the result is unpredictable
	 * 
	 * @return
	 */
	public static ARemoteAppPortalISApplication getRemoteAppPortalApp() {
		if (instance == null)
			throw new IllegalStateException(ARemoteAppPortalISApplication.class.getSimpleName() + ".class:  was not instanciated. Did you specify it in AndroidManaifest.xml");
		return (ARemoteAppPortalISApplication) instance;
	}

	/**
	 * Configured Portal key
	 * 
	 * @return
	 */
	abstract public String _getkey();

	/**
	 * Shortcut for getRemoteAppPortalApp()._getkey()
	 * 
	 * @return
	 */
	public static String getKey() {
		return getRemoteAppPortalApp()._getkey();
	}

	/**
	 * Create endpoint url for Portal
	 * 
	 * @param method
	 * @return
	 */
	public abstract String createUrl(String method);

	abstract public String getUserAuthGetParamName();

	abstract public String getUserAuthGetParamValue();

	@Override
	abstract public String getLocalFilePath();

	abstract public String getRemoteAppName();

}

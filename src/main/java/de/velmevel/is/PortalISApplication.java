package de.velmevel.is;

import unnamed.PersistenceException;
import unnamed.PropertyAccessor;
import unnamed.ValueDescriptor;

/**
 * Application that uses a portal as resource server. Even properties can be obtain from a portal.<br/>
 * Subclasses just overwrite the getPortal* methods
 * 
 */
public abstract class PortalISApplication extends ISApplication {

	/** Default portalIP if releaseIpUse is true */
	protected static String releaseIp = "203.0.113.10";

	/** Default portal host if releaseIpUse is false */
	protected static String hostName = "portal.example";

	/** If true releaseip is used as portalIPDefault. Otherwise hostName */
	protected static Boolean releaseIpUse = true;

	/** IP (or host if resolv available) of portal for api usage. Is set to releaseIp or hostName, depending on releaseIpUse */
	protected static ValueDescriptor<String> portalIp = new ValueDescriptor<String>("PORTAL_IP", releaseIpUse ? releaseIp : hostName, getClassPropertyChangeSupport());

	/** Path to portals api endpoint. Used as /<path>. No leading / is needed */
	protected static ValueDescriptor<String> portalPath = new ValueDescriptor<String>("PORTAL_PATH", "", getClassPropertyChangeSupport());

	/** port of portal. Default 8080 */
	protected static ValueDescriptor<Integer> portalPort = new ValueDescriptor<Integer>("PORTAL_PORT", 8080, getClassPropertyChangeSupport());

	protected boolean initState() throws PersistenceException {
		PortalISApplication.releaseIpUse = getAppDataBoolean("PORTAL_RELEASE_IP_USE", releaseIpUse);
		// obtain properties for this application from AndroidManifest.xml.
		Integer pPort = getAppDataInt("PORTAL_PORT", portalPort.get());
		try {
			getPersistenceManager().restoreProperty(portalPort, pPort);
		} catch (PersistenceException e) {
			if (ISApplication.logger.debugOn)
				logger.debugException("Could not load persitent value for PORTAL_PORT", e);
			portalPort.set(pPort);
		}

		String ip = getAppDataString("PORTAL_IP", releaseIpUse ? releaseIp : hostName);
		try {
			getPersistenceManager().restoreProperty(portalIp, ip);
		} catch (PersistenceException e) {
			if (ISApplication.logger.debugOn)
				logger.debugException("Could not load persitent value for PORTAL_PORT", e);
			portalIp.set(ip);
		}

		String str = getAppDataString("PORTAL_PATH", portalPath.get());
		try {
			getPersistenceManager().restoreProperty(portalPath, str);
		} catch (PersistenceException e) {
			if (ISApplication.logger.debugOn)
				logger.debugException("Could not load persitent value for PORTAL_PORT", e);
			portalPath.set(str);
		}
		return true;
	}

	/**
	 * Returns global value for portal port.<br/>
	 * <br/>
	 * Taken from AndroidManifest.xml <strong>PORTAL_PORT</strong> if not restored from persistence, else the default is used<br/>
	 * <br/>
	 * 
	 * @return portPortal
	 */
	public int getPortalPort() {
		return portalPort.get();
	}

	/**
	 * Returns global IP or hostname for the Portal api.<br/>
	 * <br/>
	 * Default (if not restored from persistence) is releaseIp or hostName depending on
	 * <strong>PORTAL_RELEASE_IP_USE</strong> in AndroidManifest.xml.<br/>
	 * <br/>
	 * Can be a hostname or a IP, depending if the network can resolv them.
	 * 
	 * @return portalIP or portal hostname
	 */
	public String getPortalIp() {
		return portalIp.get();
	}

	/**
	 * Returns path at portal, where apis are located at.<br/>
	 * Usually there is no leading or trailing / because /path is used
	 * 
	 * @return
	 */
	public String getPortalPath() {
		return portalPath.get();
	}

	/**
	 * Returns base url for portal api endpoint <br/>
	 * <br/>
	 * Pattern: http://{@link #getPortalIp()}:{@link #getPortalPort()}/{@link #getPortalPath()}
	 * 
	 * @return
	 */
	public String getPortalBaseUrl() {
		return "http://" + getPortalIp() + ":" + getPortalPort() + "/" + getPortalPath();
	}

	/**
	 * Returns the properties persitence container
	 * 
	 * @return
	 */
	abstract protected PropertyAccessor getPersistenceManager();

	/**
	 * Returns singleton instance. Note: if called before constructor the result is unpredictable
	 * 
	 * @return
	 */
	public static PortalISApplication getPortalApp() {
		if (instance == null)
			throw new IllegalStateException(PortalISApplication.class.getSimpleName() + ".class:  was not instanciated. Did you specify it in AndroidManaifest.xml");
		return (PortalISApplication) instance;
	}
}

/*
 * Resolves resource names to streams. This class chooses which paths to try, and subclasses open
 * each one; the singleton is an AndroidResourceLoader.
 */
package unnamed;

import java.io.InputStream;

/**
 * loads resources, first below the configured prefix,
 * then directly by name
 **/
public abstract class ResourceLoader {

	protected final static Logger log = Logger.getLogger(ResourceLoader.class);
	public static String mappingFileName = "interfaceClassMapping.properties";
	private static ResourceLoader instance = null;
	public static String separator = "/";
	private String prefix =separator;
	protected AppProperties props = null;

	protected ResourceLoader() {

	}

	/**
	 * Not synchronized. The first caller creates the instance and later calls return the same one.
	 */
	public static ResourceLoader getInstance() {
		if (instance == null) {
            instance = new AndroidResourceLoader();
		}
		return instance;
	}

	public InputStream openResource(String name) {
		InputStream ret = openResource(name, ResourceLoader.class);
		return ret;
	}

	public InputStream openResource(String name, Class clazz) {
		InputStream ret = resolveResource(name, clazz);
		return ret;
	}

	/**
	 * Names starting with the separator are opened as given. Others try separator+prefix+name
	 * first, then separator+name if that throws or returns null. With the default prefix, "a.png"
	 * tries "//a.png" and then "/a.png".
	 */
	protected InputStream resolveResource(String name, Class clazz) {
		InputStream ret;
		if (name.startsWith(separator)) {
			if (log.debugOn) {
				log.debug(".checkPrefix: resource '" + name + "' starting with default prefix " + separator + " are not customizable");
			}
			ret = openRawResource(name, clazz);
		}
		else {
			try {
				ret = openRawResource(separator + prefix + name, clazz);
			}
			catch (Exception re) {
				if (log.debugOn) {
					log.debug("could not find ressorce '" + separator + prefix + name + "' -> " + re);
				}
				ret = null;
			}
			if (ret == null) {
				ret = openRawResource(separator + name, clazz);
			}
		}
		return ret;
	}


	/**
	 * opens the resource at the given path;
	 * where it is looked up depends on the environment
	 */
	protected abstract InputStream openRawResource(String name, Class clazz);
}

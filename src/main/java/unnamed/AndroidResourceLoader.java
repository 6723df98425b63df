/*
 * Opens a named resource on Android. It tries the app's private files first, then a file at that
 * path, then the class's own resources.
 */
package unnamed;

import de.velmevel.is.facility.AAndroidResManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AndroidResourceLoader extends ResourceLoader {

	@Override
	protected InputStream openRawResource(String name, Class clazz) {
		InputStream ret = null;
		try {
			// Slashes are stripped because openFileInput takes a bare file name; e.g. "/a/b.txt"
			// becomes "ab.txt".
			ret = AAndroidResManager.getI().getCtx().openFileInput(name.replaceAll("\\/", ""));
		}
		catch (Exception e) {
			try {
				File queFile = new File(name);
				if (queFile.exists()) {
					ret = new FileInputStream(queFile);
					if (ret != null) {
						return ret;
					}
				}
			}
			catch (Exception ex) {
			}
			// Reached only after the private-file lookup threw. It is also the fallback when the
			// path is missing or cannot be opened.
			ret = clazz.getResourceAsStream(name);
		}
		return ret;
	}
}

/*
 * Checks that the portal settings start at the manifest's values and that values set through the
 * persistent properties survive another onCreate, which reads them back from storage.
 */
package de.velmevel.is;

import static org.junit.Assert.assertEquals;

import de.velmevel.toy.ToyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortalSettingsTest {

	@Test
	public void theSettingsComeFromTheManifestFirstAndChangedOnesAreKeptAcrossARestart() throws Exception {
		ToyApplication app = (ToyApplication) RuntimeEnvironment.getApplication();
		// No server is started here, so this is the manifest's address with port 18080 and no
		// path.
		assertEquals("http://127.0.0.1:18080/", app.getPortalBaseUrl());
		assertEquals("", app.getLastInstalledAppVersion());

		PortalISApplication.portalPort.setValue(4711);
		PortalISApplication.portalPath.setValue("api");
		app.setLastInstalledAppVersion("3.3.2");
		app.onCreate(); // the next start: a new accessor reads the stored settings

		assertEquals("http://127.0.0.1:4711/api", app.getPortalBaseUrl());
		assertEquals("3.3.2", app.getLastInstalledAppVersion());
	}
}

/*
 * Checks how the manifest's logger meta-data sets the debug and info levels of Logger instances
 * and of AppLog. The second test edits the meta-data Bundle in place and runs onCreate again, so
 * the levels are read anew on each application start.
 */
package de.velmevel.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import de.velmevel.toy.ToyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppLog;
import unnamed.Logger;

@RunWith(RobolectricTestRunner.class)
public class LogLevelsTest {

	@Test
	public void theManifestsLoggerFlagsSetTheLevelsOfTheLoggersAndOfAppLog() {
		// the manifest: a release, LOGGER_DEBUG false, LOGGER_INFO true
		assertTrue(ToyApplication.releaseBuild);
		Logger log = Logger.getLogger(LogLevelsTest.class);
		assertFalse(log.debugOn);
		assertTrue(log.infoOn);
		// logDebug returns 0 when the level leaves the line unprinted and a positive count when it
		// prints.
		assertEquals(0, AppLog.logDebug("not printed"));
		assertTrue(AppLog.logWarn("printed") > 0);
	}

	@Test
	public void withoutLoggerFlagsTheReleaseFlagDecides() {
		Bundle metaData = metaData();
		metaData.remove("LOGGER_DEBUG");
		metaData.remove("LOGGER_INFO");
		// With both logger flags removed, RELEASE_OVERWRITE false makes this a debug build, which
		// turns debug logging on.
		metaData.putBoolean("RELEASE_OVERWRITE", false);
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(Logger.getLogger(LogLevelsTest.class).debugOn);
		// The nested ImageDownloader class serves only as a logger tag that LogFilterConfig keeps
		// muted even in a debug build.
		assertFalse("muted by LogFilterConfig", Logger.getLogger(ImageDownloader.class).debugOn);
		assertTrue(AppLog.logDebug("printed") > 0);

		// The same Bundle set to true and a new start turn both debug and info off.
		metaData.putBoolean("RELEASE_OVERWRITE", true);
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(ToyApplication.releaseBuild);
		assertFalse(Logger.getLogger(LogLevelsTest.class).debugOn);
		assertFalse(Logger.getLogger(LogLevelsTest.class).infoOn);
		assertEquals(0, AppLog.logDebug("not printed"));
	}

	/** The tag of the app's image downloader, whose output LogFilterConfig mutes */
	static class ImageDownloader {
	}

	/**
	 * Returns the package's live meta-data Bundle, so edits to it are seen by the next onCreate.
	 */
	static Bundle metaData() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
	}
}

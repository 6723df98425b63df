package de.velmevel.toy;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app's application as the tests run it (robolectric.properties names it). Before each test it pauses Robolectric's
 * Choreographer: a frame then runs only when the test moves the main looper's clock on, and an animation that asks for
 * a frame in each frame can't keep an idle of the main looper from returning.
 */
public class TestToyApplication extends ToyApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		ShadowChoreographer.setPaused(true);
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}

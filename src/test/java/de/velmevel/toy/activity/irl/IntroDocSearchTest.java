/*
 * Unit test of IntroActivity.findViewControllerDoc on a Doc tree that Jackson builds from JSON,
 * where each node's clazz names its type. Node 1 is the root with children 2 and 3, node 3 holds
 * 4, and 4 holds 5, with 4 and 5 both naming the step activity. The test shows that a node's class
 * name only has to start with the searched name, that the outer node 4 wins over 5, and that an
 * unknown name yields null.
 */
package de.velmevel.toy.activity.irl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.toy.domain.Doc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroDocSearchTest {

	static final String STEPS = "de.velmevel.toy.activity.irl.IntroStepActivity";

	@Test
	public void theSearchGoesDepthFirstAndTheOutermostDocWhoseClassNameStartsWithTheNameWins() throws Exception {
		// doc 2 has no children in the tree (listing them fails detached), doc 4 carries step parameters, doc 5 is below it
		Doc root = new ObjectMapper().readValue(("{'clazz':'de.velmevel.toy.domain.Doc','id':1,'children':["
				+ "{'clazz':'de.velmevel.toy.domain.ViewControllerDoc','id':2,'viewControllerClassName':'de.velmevel.toy.activity.MainActivity'},"
				+ "{'clazz':'de.velmevel.toy.domain.Doc','id':3,'children':["
				+ "{'clazz':'de.velmevel.toy.domain.ViewControllerDoc','id':4,'viewControllerClassName':'" + STEPS + "?stepsImg=a,b','children':["
				+ "{'clazz':'de.velmevel.toy.domain.ViewControllerDoc','id':5,'viewControllerClassName':'" + STEPS + "','children':[]}]}]}]}")
				.replace('\'', '"'), Doc.class);
		// The activity is created directly without a lifecycle, because this search needs no
		// views.
		IntroActivity intro = new IntroActivity();
		// 4 is found before 5, even though only 5 matches the name exactly, because 4's name
		// starts with it and 4 lies above 5.
		assertEquals(Long.valueOf(4), intro.findViewControllerDoc(root, STEPS).getId());
		assertEquals(Long.valueOf(2), intro.findViewControllerDoc(root, "de.velmevel.toy.activity.MainActivity").getId());
		assertNull(intro.findViewControllerDoc(root, "de.velmevel.toy.activity.SettingsActivity"));
	}
}

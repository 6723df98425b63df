/*
 * Checks which rule lists let HelpDocManager show a help doc on a running FullscreenImageActivity.
 * Each case goes through shown(), which builds a HelpViewDoc from JSON and returns what
 * showHelpViewDoc answers for that screen. The asserts show the rules. CONTEXT rules evaluate a
 * method chain on the screen and CLASS rules evaluate one on the named class, and both compare the
 * value with 'result' using 'operator'. Every rule must pass, and an empty list shows the doc. A
 * list with an SQL rule, an unknown type or a missing method shows nothing.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.activity.FullscreenImageActivity;
import de.velmevel.toy.domain.HelpViewDoc;
import de.velmevel.toy.domain.ToyUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpDocRulesTest {

	/**
	 * The activity built anew in showAScreen before each test, and the context for CONTEXT rules.
	 */
	FullscreenImageActivity screen;

	@Before
	public void showAScreen() {
		// A user with uid 7 and a token exists before the activity is set up.
		ToyUser user = ToyUser.create(7L);
		user.setToken("token");
		// The activity gets an IMAGE extra. AppStarter.shown takes the controller after setup, and
		// get() returns the activity itself.
		screen = AppStarter.shown(Robolectric.buildActivity(FullscreenImageActivity.class, new Intent().putExtra("IMAGE", "http://127.0.0.1:9/a.jpg")).setup()).get();
	}

	@Test
	public void contextAndClassRulesCompareTheValueOfTheirMethodChainAndAllMustPass() throws Exception {
		// 'getClass.getSimpleName' names the methods of a chain separated by dots; here it yields
		// the screen's simple class name, which is compared with '=='.
		assertTrue(shown("{'type':'CONTEXT','methodName':'getClass.getSimpleName','result':'FullscreenImageActivity','operator':'=='}"));
		assertFalse(shown("{'type':'CONTEXT','methodName':'getClass.getSimpleName','result':'MainActivity','operator':'=='}"));
		// '>' passes and '<' fails against 3_3_2, so the operators compare the app version with
		// the given one by order, not only by equality.
		assertTrue(shown("{'type':'CLASS','className':'de.velmevel.toy.ToyApplication','methodName':'getAppVersion','result':'3_3_2','operator':'>'}"));
		assertFalse(shown("{'type':'CLASS','className':'de.velmevel.toy.ToyApplication','methodName':'getAppVersion','result':'3_3_2','operator':'<'}"));
		// The first rule passes and the second fails, and the whole list fails: every rule must
		// pass.
		assertFalse(shown("{'type':'CONTEXT','methodName':'getClass.getSimpleName','result':'FullscreenImageActivity','operator':'=='},"
				+ "{'type':'CLASS','className':'de.velmevel.toy.ToyApplication','methodName':'getAppVersion','result':'9_9_9','operator':'=='}"));
	}

	@Test
	public void sqlRulesAreSkippedAndUnknownRulesOrFailingMethodsShowNothing() throws Exception {
		// An empty list shows the doc.
		assertTrue(shown(""));
		assertFalse(shown("{'type':'SQL','methodName':'select 1','result':'1','operator':'=='}"));
		// A passing CONTEXT rule does not rescue a list that also holds a rule of the unknown type
		// JS.
		assertFalse(shown("{'type':'CONTEXT','methodName':'getClass.getSimpleName','result':'FullscreenImageActivity','operator':'=='},"
				+ "{'type':'JS','methodName':'x','result':'1','operator':'=='}"));
		// A method that does not exist makes shown() return false rather than throw.
		assertFalse(shown("{'type':'CLASS','className':'de.velmevel.toy.ToyApplication','methodName':'noSuchMethod','result':'1','operator':'=='}"));
	}

	/** True when the help doc with these rules is shown on the screen */
	boolean shown(String rules) throws Exception {
		// Rules are written with single quotes, which are turned into double quotes once the whole
		// text is built. Each rule also gets docId 30, matching the doc's id, by rewriting its
		// opening: {'type':'SQL',... becomes {"docId":30,"type":"SQL",...
		HelpViewDoc doc = new ObjectMapper().readValue(("{'clazz':'de.velmevel.toy.domain.HelpViewDoc','id':30,'helpResUrl':'http://127.0.0.1:9/h.jpg','rules':["
				+ rules.replace("{'type'", "{'docId':30,'type'") + "]}").replace('\'', '"'), HelpViewDoc.class);
		return ((HelpDocManager) DocManager.getInstance()).showHelpViewDoc(screen, doc);
	}
}

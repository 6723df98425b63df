/*
 * Checks how FlipEndlessView's current page follows the flip distance. In these tests one page
 * spans 180 units, a distance past the last page wraps to the first, and a negative distance wraps
 * to the last. A single page never wraps, and setAdapterAtPage opens at the page it is given.
 */
package de.velmevel.toy.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlipEndlessViewTest {

	@Test
	public void flippingPastTheLastPageWrapsToTheFirstAndBeforeTheFirstToTheLast() {
		FlipEndlessView view = new FlipEndlessView(RuntimeEnvironment.getApplication());
		view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		assertEquals(0, view.getCurrentPage());

		// Worked example: 2*180+100 = 460 lies past page 2 of the three pages, so it wraps to page
		// 0.
		view.setFlipDistance(2 * 180 + 100);
		assertEquals(0, view.getCurrentPage());

		// -100 lies before page 0 and wraps to the last page, which is 2.
		view.setFlipDistance(-100);
		assertEquals(2, view.getCurrentPage());

		// 180 is exactly one page span, so the view is at page 1.
		view.setFlipDistance(180);
		assertEquals(1, view.getCurrentPage());
	}

	@Test
	public void aSinglePageDoesNotWrap() {
		FlipEndlessView view = new FlipEndlessView(RuntimeEnvironment.getApplication());
		view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a" }));
		view.setFlipDistance(-100);
		assertEquals(0, view.getCurrentPage());
		// With one item there is also exactly one child view.
		assertEquals(1, view.getChildCount());
	}

	@Test
	public void opensAtTheGivenPage() {
		FlipEndlessView view = new FlipEndlessView(RuntimeEnvironment.getApplication());
		view.setAdapterAtPage(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }), 2);
		assertEquals(2, view.getCurrentPage());
	}
}

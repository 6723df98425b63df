/*
 * Checks the country picker on the settings screen. The shown calling code starts as +49 for
 * Alice's number, picking Austria shows +43, and pausing the screen stores her number on the
 * server under the new code.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsCountryTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void thePickedCountryGivesThePhoneNumberItsCallingCode() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		ActivityController<ToyUserSettingsActivity> settings = SettingsTest.openSettings(DiaryWallTest.startMain());
		TextView code = (TextView) settings.get().findViewById(R.id.pu_country_code);
		assertEquals("+49", code.getText().toString());

		code.performClick();
		assertTrue(settings.get().countryPopup.isShowing());
		ListAdapter countries = settings.get().countryPopup.getListView().getAdapter();
		int austria = -1;
		// Items are compared with Austria's name in the default locale. If none matches, austria
		// stays -1.
		for (int i = 0; i < countries.getCount(); i++)
			if (new Locale("", "AT").getDisplayCountry().equals(countries.getItem(i)))
				austria = i;
		settings.get().countryPopup.performItemClick(austria);

		// The server's number must swap 0049 for 0043 and keep the rest: 00491702222222 becomes
		// 00431702222222.
		assertEquals("+43", code.getText().toString());
		// Pausing the screen is what sends the change, so the server is polled for the new number.
		// Lookup exceptions are wrapped because the lambda cannot throw checked ones.
		settings.pause();
		assertTrue(AppStarter.waitFor(() -> {
			try {
				return "00431702222222".equals(DiaryWallTest.call(server, me, "user/getProfile", "\"userUid\":" + me.get("uid")).get("phone").asText());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}
}

/*
 * Checks phone-number normalisation on the registration and login screens and in the validator
 * behind it. Both screens turn a national number of the chosen region, or a number with a leading
 * +, into 00 followed by the country code and national number. They return null for a number that
 * is not valid for the region. The region is set on the activity field as well as passed as an
 * argument.
 */
package de.velmevel.toy.activity.irl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.GooglePhoneValidator;
import de.velmevel.toy.AppStarter;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

	@Test
	public void registrationAndLoginSendNationalAndInternationalNumbersAsDoubleZeroAndCountryCode() {
		RegisterRequestCodeActivity register = AppStarter.shown(Robolectric.buildActivity(RegisterRequestCodeActivity.class).setup()).get();
		register.regionCode = "DE";
		// Worked example: "030 1234567" under DE drops the trunk 0 and gains 0049, giving
		// 0049301234567. "+44 ..." keeps its own code 44 even though the region is DE.
		assertEquals("0049301234567", register.formatPhoneNumber("030 1234567", "DE"));
		assertEquals("00442079460958", register.formatPhoneNumber("+44 20 7946 0958", "DE"));

		LoginActivity login = AppStarter.shown(Robolectric.buildActivity(LoginActivity.class).setup()).get();
		login.countryCode = "DE";
		assertEquals("00491701111111", login.getFinalPhonenumber("0170/1111111", "DE"));
		assertEquals("00442079460958", login.getFinalPhonenumber("+44 20 7946 0958", "DE"));
	}

	@Test
	public void aNumberThatIsNoValidNumberOfTheChosenCountryIsRefused() {
		RegisterRequestCodeActivity register = AppStarter.shown(Robolectric.buildActivity(RegisterRequestCodeActivity.class).setup()).get();
		register.regionCode = "DE";
		assertNull(register.formatPhoneNumber("0170 12", "DE"));
		register.regionCode = "US";
		// A number written in German national form is refused once the region is US.
		assertNull(register.formatPhoneNumber("030 1234567", "US"));

		LoginActivity login = AppStarter.shown(Robolectric.buildActivity(LoginActivity.class).setup()).get();
		login.countryCode = "DE";
		assertNull(login.getFinalPhonenumber("0170 12", "DE"));
	}

	@Test
	public void theValidatorChecksAgainstItsRegionAndNamesTheCountryInItsMessage() {
		GooglePhoneValidator germany = new GooglePhoneValidator("DE");
		assertTrue(germany.validate("030 1234567"));
		// A number with an explicit + country code from elsewhere still passes the DE validator.
		assertTrue(germany.validate("+1 650 253 0000"));
		assertFalse(germany.validate("0170 12"));
		assertEquals("Not a valid phone number for Germany", germany.getErrorMessage());

		// An unknown region code rejects even a number that DE accepts.
		assertFalse(new GooglePhoneValidator("XX").validate("030 1234567"));
	}
}

/*
 * Checks that the login button's enabled state follows both fields under the de-rDE locale. A
 * 5-character password keeps the button disabled, 6 characters enable it, and an empty phone
 * disables it again. AppStarter.frame() runs after each setText so that the fields' updates have
 * landed before each assertion.
 */
package de.velmevel.toy.activity.irl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LoginValidationTest {

	@Test
	@Config(qualifiers = "de-rDE")
	public void theLoginButtonIsDisabledWhileThePhoneIsEmptyOrThePasswordTooShort() {
		LoginActivity login = AppStarter.shown(Robolectric.buildActivity(LoginActivity.class).setup()).get();
		EditText phone = (EditText) login.findViewById(R.id.et_emailOrPhone);
		EditText password = (EditText) login.findViewById(R.id.et_password);
		Button button = (Button) login.findViewById(R.id.loginButton);

		phone.setText("01511234567");
		password.setText("12345");
		AppStarter.frame();
		assertFalse(button.isEnabled());

		password.setText("123456");
		AppStarter.frame();
		assertTrue(button.isEnabled());

		phone.setText("");
		AppStarter.frame();
		assertFalse(button.isEnabled());
	}
}

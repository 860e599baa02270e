/*
 * Launches the app and logs anna in with a wrong password, then checks the refusal message. It
 * retypes only the password and taps sign-in again.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Logging in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        host.launch();
        host.logIn("anna@example.org", "wrong1");
        String screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: Wrong e-mail or password"));
        // The e-mail typed by logIn stays in its field, so only the password is typed again.
        host.type("password", "secret1");
        host.tap("email_sign_in_button");
        // a first login opens the welcome wizard
        assertEquals(WelcomeActivity.class, host.current().getClass());
    }
}

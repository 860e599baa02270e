/*
 * Opens tom's settings, taps the logout row, and checks both the screen and AuthHelper's state; it
 * then relaunches to see the app start at the splash screen.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.host.AppTest;

/** Logging out from the settings: the login screen, and a relaunch stays logged out. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppTest {
    @Test
    public void logoutReturnsToTheLoginScreenAndDropsTheSession() {
        Settings.open(host, "tom@example.org");
        // Row 4 of the settings list is the logout entry.
        host.tapRow("recycler_view", 4, null);
        assertEquals(LoginActivity.class, host.current().getClass());
        assertFalse(AuthHelper.INSTANCE.isLogged());
        host.relaunch();
        // The splash screen, not the home screen, shows that the session is gone after a relaunch.
        assertEquals(SplashActivity.class, host.current().getClass());
    }
}

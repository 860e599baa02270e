package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.host.AppTest;

/** A logged-in user who opens the app again: the welcome wizard until it is done, then the users list. */
@RunWith(RobolectricTestRunner.class)
public class RelaunchTest extends AppTest {
    @Test
    public void aLoggedInUserGoesToTheWizardUntilItIsDoneThenToTheUsersList() {
        host.launch();
        host.logIn("maria@example.org", "secret1");
        // While the wizard is not done, even a logged-in user goes back to it.
        assertEquals(WelcomeActivity.class, host.relaunch().getClass());
        // Marking the wizard done is what sends the next launch to the users list.
        SettingsHelper.INSTANCE.setWelcomeDone(true);
        assertEquals(HomeActivity.class, host.relaunch().getClass());
    }
}

package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.host.AppHost;

/** A logged-in user who opens the app again: the welcome wizard until it is done, then the users list. */
@RunWith(RobolectricTestRunner.class)
public class RelaunchTest {
    private static AppHost host;

    @BeforeClass
    public static void startBackend() throws Exception {
        host = new AppHost(new File(".").getAbsoluteFile());
        host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        host.stopBackend();
    }

    @Test
    public void aLoggedInUserGoesToTheWizardUntilItIsDoneThenToTheUsersList() {
        host.launch();
        host.logIn("maria@example.org", "secret1");
        assertEquals(WelcomeActivity.class, host.relaunch().getClass());
        SettingsHelper.INSTANCE.setWelcomeDone(true);
        assertEquals(HomeActivity.class, host.relaunch().getClass());
    }
}

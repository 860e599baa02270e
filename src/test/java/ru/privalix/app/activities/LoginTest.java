package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppHost;

/** Logging in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        host.launch();
        host.logIn("anna@example.org", "wrong1");
        String screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: Wrong e-mail or password"));
        host.type("password", "secret1");
        host.tap("email_sign_in_button");
        // a first login opens the welcome wizard
        assertEquals(WelcomeActivity.class, host.current().getClass());
    }
}

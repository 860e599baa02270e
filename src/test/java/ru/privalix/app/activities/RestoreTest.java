package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Restoring a forgotten password from the login screen's dialog: an unknown e-mail is refused. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest extends AppTest {
    @Test
    public void anUnknownEmailIsRefusedAndAKnownOneGetsTheMail() {
        host.launch();
        host.tap("login");
        host.tap("restore");
        host.type("email", "nobody@example.org");
        host.tap("restore");
        String screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: No user with this e-mail"));
        host.type("email", "anna@example.org");
        host.tap("restore");
        screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: A new password was sent to anna@example.org"));
        assertTrue(host.backend().store.userByEmail("anna@example.org").fields.containsKey("restore_sent"));
    }
}

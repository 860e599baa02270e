/*
 * Covers two routes to a password reset. The login screen's restore dialog refuses an unknown
 * email with a snackbar, then accepts a known one and marks that user with restore_sent.
 * RestoreActivity, reached here through NavigationHelper.restore, first rejects an empty field,
 * then sends the request and returns to the login screen with the server's message.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** Restoring a forgotten password, from the login screen's dialog and on the restore screen. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest extends AppTest {
    @Test
    public void anUnknownEmailIsRefusedAndAKnownOneGetsTheMail() {
        host.launch();
        host.tap("login");
        // The same restore id names both the link that opens the dialog and the button that sends
        // it.
        host.tap("restore");
        host.type("email", "nobody@example.org");
        host.tap("restore");
        String screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: No user with this e-mail"));
        // The dialog stays open after a refusal, so the known email is typed into the same field.
        host.type("email", "anna@example.org");
        host.tap("restore");
        screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: A new password was sent to anna@example.org"));
        assertTrue(host.backend().store.userByEmail("anna@example.org").fields.containsKey("restore_sent"));
    }

    @Test
    public void theRestoreScreenNeedsAnEmailAndHandsTheServersMessageBack() {
        host.launch();
        host.tap("login");
        NavigationHelper.restore(host.current()); // the restore screen, which no screen opens
        // The screen was started outside a host action, so idle lets it open before its class is
        // checked.
        host.idle();
        assertEquals(RestoreActivity.class, host.current().getClass());
        host.tap("restore");
        // The empty field is caught on the device, and the screen stays open.
        assertTrue(host.screen(), host.screen().contains("This field is required"));
        host.type("email", "anna@example.org");
        host.tap("restore");
        assertEquals(LoginActivity.class, host.current().getClass());
        // The snackbar appears on LoginActivity, so the server's message is carried back after the
        // restore screen closes.
        assertTrue(host.screen(), host.screen().contains("snackbar_text: A new password was sent to anna@example.org"));
    }
}

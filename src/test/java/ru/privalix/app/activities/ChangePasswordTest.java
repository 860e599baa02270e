/*
 * Drives the password form through the shared host: Settings.open logs tom in and reaches the
 * settings, a row of the list opens the form, and the test checks the error text on screen before
 * it reads the password the backend stored.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Changing the password from the settings: a mismatch is refused, then the new one is saved. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AppTest {
    @Test
    public void aMismatchIsRefusedAndTheNewPasswordSaved() {
        Settings.open(host, "tom@example.org");
        // Row 2 of the settings list is taken as the change-password entry; if the list were
        // reordered, another screen would open and the field lookups below would fail.
        host.tapRow("recycler_view", 2, null);
        host.type("password", "secret22");
        host.type("repassword", "secret23");
        host.tap("change_password_button");
        String screen = host.screen();
        assertTrue(screen, screen.contains("textinput_error: The passwords do not match"));
        host.type("repassword", "secret22");
        host.tap("change_password_button");
        screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: Password saved"));
        // The backend's own store is read, so the check proves that the save reached the server
        // and not only that the message was shown.
        assertEquals("secret22", host.backend().store.userByEmail("tom@example.org").password);
    }
}

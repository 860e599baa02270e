/*
 * Changes tom's e-mail twice through the settings: first to an address the backend already holds,
 * which must show the server's refusal, then to a free one, which must be saved.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Changing the e-mail from the settings: one in use is refused by the server, a new one saved. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEmailTest extends AppTest {
    @Test
    public void anEmailInUseIsRefusedAndANewOneSaved() {
        Settings.open(host, "tom@example.org");
        // The next steps type into the email field, so row index 1 must open the e-mail form.
        host.tapRow("recycler_view", 1, null);
        host.type("email", "anna@example.org");
        host.tap("change_email_button");
        String screen = host.screen();
        assertTrue(screen, screen.contains("This e-mail is already used"));
        host.type("email", "thomas@example.org");
        host.tap("change_email_button");
        screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: E-mail saved"));
        // Finding Tom under the new address shows the existing account was updated rather than a
        // new one created.
        assertEquals("Tom", host.backend().store.userByEmail("thomas@example.org").str("nickname"));
    }
}

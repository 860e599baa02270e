package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Registering with e-mail from the login screen: a used e-mail refused by the server, then logged in with the picked location. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
    @Test
    public void aUsedEmailIsRefusedAndANewOneRegistersAndLogsIn() {
        host.launch();
        host.tap("login");
        host.tap("sign_up");
        // This e-mail already belongs to a stored user, so the server refuses the registration.
        host.type("email", "anna@example.org");
        host.type("password", "secret9");
        fill("newbie");
        host.tap("sign_up_button");
        String screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: This e-mail is already registered"));
        // Only the e-mail is retyped; the rest of the form keeps what fill entered.
        host.type("email", "newbie@example.org");
        host.tap("sign_up_button");
        assertEquals(WelcomeActivity.class, host.current().getClass());
        Store.User u = host.backend().store.userByEmail("newbie@example.org");
        assertEquals("newbie", u.str("nickname"));
        // 123 is the id of the city fill picked.
        assertEquals("123", u.str("id_city"));
        // Six skips step through the whole welcome wizard.
        for (int step = 0; step < 6; step++) {
            host.menu("action_skip");
        }
        // the welcome wizard skipped: the profile names the picked city, its region and its country
        screen = host.screen();
        assertTrue(screen, screen.contains("user_location: Bamberg, Bavaria, Germany"));
    }

    /** Fills the rest of the register form: the nickname, a city starting with B and the terms. */
    static void fill(String nickname) {
        host.type("username", nickname);
        host.tap("location");
        host.type("query", "B");
        host.tap("search");
        // Row 1 is the second city found for "B", the one whose id the test expects.
        host.tapRow("list_rv", 1, null);
        host.tap("confirmation");
    }
}

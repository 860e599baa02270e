/*
 * Turns on confirm_registration in the backend's seed settings before the app launches, then
 * registers a new user through the sign-up form. The code screen must refuse a made-up code and
 * accept the code the store recorded for that user, which leads on to the welcome wizard.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** A registration the server wants confirmed: the code screen refuses a wrong code, takes the mailed one. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmTest extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void theMailedCodeConfirmsTheAccount() {
        Store store = host.backend().store;
        ((Map<String, Object>) store.seed.get("settings")).put("confirm_registration", true);
        host.launch();
        host.tap("started");
        host.type("username", "newbie");
        host.type("email", "newbie@example.org");
        host.type("password", "secret9");
        host.tap("confirmation");
        host.tap("sign_up_button");
        assertEquals(ConfirmActivity.class, host.current().getClass());
        host.type("code", "111111");
        host.tap("confirm_button");
        String screen = host.screen();
        assertTrue(screen, screen.contains("snackbar_text: Wrong confirmation code"));
        // The right code is read straight from the store's record of the new user, so the test
        // needs no mail.
        host.type("code", store.userByEmail("newbie@example.org").confirmCode);
        host.tap("confirm_button");
        assertEquals(WelcomeActivity.class, host.current().getClass());
    }
}

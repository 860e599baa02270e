/*
 * Sets up a phone Facebook account with host.facebook, then taps the sign-in button. No user has
 * that e-mail, so the register form opens with it filled in. Submitting the form must create a
 * store user whose sname and connection_facebook come from the Facebook data, and must leave
 * AuthHelper logged in.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.host.AppTest;

/**
 * Facebook sign-in: the phone's Facebook account is new to the server, so the register form
 * opens with the e-mail the Graph "me" request gave, and the account is made through the service.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest extends AppTest {
    @Test
    public void anUnknownFacebookAccountRegistersThroughTheService() {
        host.launch();
        host.facebook("10001", "ada@example.org", "Ada Lovelace");
        host.tap("facebook_sign_in");
        assertEquals(RegisterActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("ada@example.org"));
        RegisterTest.fill("ada");
        host.tap("sign_up_button");
        Store.User u = host.backend().store.userByEmail("ada@example.org");
        // The surname is expected to be the last word of the Facebook name, so Ada Lovelace gives
        // Lovelace.
        assertEquals("Lovelace", u.str("sname"));
        assertEquals("10001", u.str("connection_facebook"));
        assertTrue(AuthHelper.INSTANCE.isLogged());
    }
}

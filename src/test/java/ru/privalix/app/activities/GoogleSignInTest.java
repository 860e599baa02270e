/*
 * Signs in with a Google account that no user is connected to and expects the registration form,
 * prefilled with that email. It completes the form with RegisterTest.fill, then checks the created
 * user's first name, its Google connection and a logged-in session.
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

/** Google sign-in: an unknown account registers through the prefilled form (GoogleLoginTest: a connected one). */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest extends AppTest {
    @Test
    public void anUnknownGoogleAccountRegistersThroughTheService() {
        host.launch();
        host.google("grace@example.org", "Grace Hopper");
        host.tap("login");
        host.tap("google_sign_in");
        assertEquals(RegisterActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("grace@example.org"));
        RegisterTest.fill("grace");
        host.tap("sign_up_button");
        Store.User u = host.backend().store.userByEmail("grace@example.org");
        assertEquals("Grace", u.str("fname"));
        // The stored connection uses the same unsigned hash form that GoogleLoginTest plants by
        // hand.
        assertEquals(Integer.toUnsignedString("grace@example.org".hashCode()), u.str("connection_google"));
        assertTrue(AuthHelper.INSTANCE.isLogged());
    }
}

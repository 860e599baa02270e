/*
 * Links Tom's account to a Google identity in the store before launch. It then signs in with that
 * Google account through the faked sign-in and expects a logged-in session on a screen that is
 * neither registration nor login.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.host.AppTest;

/** Google sign-in: a Google account the server knows (connected to Tom) logs in at once. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest extends AppTest {
    @Test
    public void aConnectedGoogleAccountLogsInAtOnce() {
        Store store = host.backend().store;
        synchronized (store) {
            // The link value is the unsigned decimal form of the Google email's String.hashCode.
            // This is the same form GoogleSignInTest finds stored for a new account, so the server
            // can match the sign-in to Tom.
            store.userByEmail("tom@example.org").fields.put("connection_google", Integer.toUnsignedString("tom.g@example.org".hashCode()));
        }
        host.launch();
        // Sets up the account the Google sign-in reports, so it must come before the sign-in taps.
        host.google("tom.g@example.org", "Tom G");
        host.tap("login");
        host.tap("google_sign_in");
        assertTrue(AuthHelper.INSTANCE.isLogged());
        assertNotEquals(RegisterActivity.class, host.current().getClass());
        assertNotEquals(LoginActivity.class, host.current().getClass());
    }
}

/*
 * Checks the e-mail and password rules directly. The test config gives Robolectric a plain
 * Application instead of the app's own.
 */
package ru.privalix.app.helpers.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the login and registration forms check before they call the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidationTest {
    @Test
    public void emailMustBeAnAddress() {
        assertTrue(Validation.isEmailValid("anna@example.org"));
        assertFalse(Validation.isEmailValid("anna@"));
        // Null must give false rather than throw.
        assertFalse(Validation.isEmailValid(null));
    }

    @Test
    public void passwordNeedsSixCharacters() {
        assertTrue(Validation.isPasswordValid("secret"));
        // "short" has five characters and "secret" six, so six is the least accepted length.
        assertFalse(Validation.isPasswordValid("short"));
    }
}

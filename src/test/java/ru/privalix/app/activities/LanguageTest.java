/*
 * Launches the app, picks Deutsch in the language dialog, and checks the German texts of the start
 * button and the login link.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Choosing the interface language before logging in. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTest {
    @Test
    public void choosingAnotherLanguageBeforeLoginChangesTheTexts() {
        host.launch();
        host.tap("language");
        // The choice is made before any login, so no account is involved.
        host.dialog("Deutsch");
        String screen = host.screen();
        assertTrue(screen, screen.contains("button started: Registrieren"));
        assertTrue(screen, screen.contains("text login: Anmelden"));
    }
}

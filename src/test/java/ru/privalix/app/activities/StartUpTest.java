/*
 * Launches the app with no login and checks the first screen's texts and the Google sign-in
 * button.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Opening the app: token, init, the language pages as texts, the entry points. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTest {
    @Test
    public void openingTheAppShowsTheServersTextsAndTheEntryPoints() {
        // Launch starts the launcher activity and idles until the app is quiet, so the server's
        // texts have arrived before the screen is read.
        host.launch();
        String screen = host.screen();
        // Screen text lines read "kind id: text", as the host writes them.
        assertTrue(screen, screen.contains("promo_text: Meet people near you"));
        assertTrue(screen, screen.contains("button started: Register"));
        assertTrue(screen, screen.contains("text login: Log in"));
        assertTrue(screen, screen.contains("text language: Language"));
        assertTrue(screen, screen.contains("button google_sign_in"));
    }
}

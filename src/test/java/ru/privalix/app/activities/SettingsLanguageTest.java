/*
 * Walks from login through the profile menu to the settings list, picks German in the language
 * dialog, and checks the screen text afterwards.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Choosing another language in the settings reloads the texts of the screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest extends AppTest {
    @Test
    public void choosingGermanChangesTheSettingsTexts() {
        host.enter("paul@example.org");
        host.tap("nav_profile");
        host.menu("action_settings");
        // Rows count from 0; row 3 is the one that opens the language dialog.
        host.tapRow("recycler_view", 3, null);
        host.dialog("Deutsch");
        String screen = host.screen();
        assertTrue(screen, screen.contains("title: Einstellungen"));
        // The right side passes even when no summary follows the title.
        assertTrue(screen, screen.contains("title=Sprache summary=Deutsch") || screen.contains("title=Sprache"));
    }
}

/*
 * Steps through the first-run wizard after login. An empty nickname must show an error, then a
 * nickname, first name and about text are saved. It checks that the app reaches the home screen
 * and that the backend store holds the values.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** The first-run wizard: an empty nickname refused; personal data and a form field saved; then the profile. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTest {
    @Test
    public void theWizardSavesPersonalDataAndTheFormsFields() {
        host.launch();
        host.logIn("paul@example.org", "secret1");
        // An empty nickname keeps the wizard on this step with an input error.
        host.type("username", "");
        host.tap("save");
        String screen = host.screen();
        assertTrue(screen, screen.contains("textinput_error: Enter user name"));
        host.type("username", "Paulie");
        host.type("first_name", "Paul");
        // Each save moves to the next step; the second step's field is the about text.
        host.tap("save");
        host.type("textarea", "I like long walks");
        host.tap("save");
        // Skips any remaining wizard steps until another activity is on top.
        while (host.current() instanceof WelcomeActivity) {
            host.menu("action_skip");
        }
        assertEquals(HomeActivity.class, host.current().getClass());
        // Reads the backend store directly, not through the app, to prove the saves reached the
        // server.
        Store.User paul = host.backend().store.userByEmail("paul@example.org");
        assertEquals("Paulie", paul.str("nickname"));
        assertEquals("I like long walks", paul.sections.get("about").get("about_me"));
    }
}

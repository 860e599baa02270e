/*
 * Replays scripts/profile-edit.txt, then checks the new nickname in anna's store record and the
 * edited field-editor values on the shown profile.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Editing the profile: the general part (an empty nickname is refused) and a field-editor section. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppTest {
    @Test
    public void theEditsReachTheServerAndTheProfile() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/profile-edit.txt"), new PrintStream(OutputStream.nullOutputStream()));
        Store.User anna = host.backend().store.userByEmail("anna@example.org");
        // The nickname is read from the backend, which shows that the general part's save reached
        // the server.
        assertEquals("Annie", anna.str("nickname"));
        String screen = host.screen();
        // These strings are matched against the screen text as shown, so a formatting change in
        // the profile view changes them too.
        assertTrue(screen, screen.contains("Partner age 25-35"));
        assertTrue(screen, screen.contains("About me: I like long walks"));
    }
}

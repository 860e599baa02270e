/*
 * Replays scripts/profile.txt, then checks two section titles in the screen text and counts the
 * views inside slider_content.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** My profile: its sections from the field editor and the strip of my gallery's photos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {
    @Test
    public void theProfileShowsItsSectionsAndMyPhotos() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/profile.txt"), new PrintStream(OutputStream.nullOutputStream()));
        String screen = host.screen();
        assertTrue(screen, screen.contains("text section: About me") && screen.contains("text section: Interests"));
        // The count of 2 must match the photos the script's user has in the backend.
        assertEquals(2, ((ViewGroup) host.find("slider_content")).getChildCount());
    }
}

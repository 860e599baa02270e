/*
 * Drives the activation flow from a script file instead of step calls, then checks only where it
 * ends: the screen on top and the service gid it was opened for.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Activate in search: refused without a photo; with one, the unbought service's form opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivateTest extends AppTest {
    @Test
    public void activationAsksForAPhotoThenForTheService() throws Exception {
        host.launch();
        // The steps come from scripts/activate.txt under the project directory; anything the
        // playback prints goes to a stream that writes nowhere.
        host.play(new File(host.projectDir(), "scripts/activate.txt"), new PrintStream(OutputStream.nullOutputStream()));
        assertEquals(ServiceActivity.class, host.current().getClass());
        assertEquals("user_activate_in_search", host.current().getIntent().getStringExtra("service_gid"));
    }
}

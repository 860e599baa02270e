/*
 * Replays scripts/media-spam.txt, then checks that the app is back on a gallery screen and that
 * the backend's spam table holds exactly one report.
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

/** Reporting a photo in another user's gallery as spam. */
@RunWith(RobolectricTestRunner.class)
public class MediaSpamTest extends AppTest {
    @Test
    public void theReportReachesTheServer() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/media-spam.txt"), new PrintStream(OutputStream.nullOutputStream()));
        assertEquals(GalleryActivity.class, host.current().getClass());
        // The count must be exactly one, so a report sent twice would fail the test.
        assertEquals(1, host.backend().store.table("spam").size());
    }
}

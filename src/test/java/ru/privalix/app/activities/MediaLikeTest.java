/*
 * Replays scripts/media-like.txt without its final step and checks the like in the backend's
 * media_likes table and on screen. It then taps like itself to take the like back and checks both
 * again.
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

import ru.privalix.app.host.AppTest;

/** Liking a photo in another user's gallery, then taking the like back. */
@RunWith(RobolectricTestRunner.class)
public class MediaLikeTest extends AppTest {
    @Test
    public void aLikeIsCountedAndTakenBack() throws Exception {
        host.launch();
        File script = new File(host.projectDir(), "scripts/media-like.txt");
        java.util.List<String> steps = java.nio.file.Files.readAllLines(script.toPath());
        File liked = File.createTempFile("like", ".txt");
        // The script's last line is dropped so the test can make that tap itself and check the
        // state in between.
        java.nio.file.Files.write(liked.toPath(), steps.subList(0, steps.size() - 1)); // up to the first like
        host.play(liked, new PrintStream(OutputStream.nullOutputStream()));
        // Exactly one row is expected, so media_likes must be empty before the script runs.
        assertEquals(1, host.backend().store.table("media_likes").size());
        assertTrue(host.screen(), host.screen().contains("likesCount: 1"));
        // A second tap on like removes the row again, and the count on screen drops to 0.
        host.tap("like");
        assertEquals(0, host.backend().store.table("media_likes").size());
        assertTrue(host.screen(), host.screen().contains("likesCount: 0"));
    }
}

/*
 * Replays the steps of scripts/gallery.txt from the project directory with their output thrown
 * away. It then counts the media rows anna owns in the backend's store and checks which screen the
 * app ended on.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** My gallery: a photo from the camera added, one turned and cropped, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTest {
    @Test
    public void uploadEditAndDeleteReachTheGallery() throws Exception {
        host.launch();
        // The script drives the app and the test only checks the end state, so any change to the
        // script's steps must still leave anna with two photos.
        host.play(new File(host.projectDir(), "scripts/gallery.txt"), new PrintStream(OutputStream.nullOutputStream()));
        Store store = host.backend().store;
        int anna = store.userByEmail("anna@example.org").id;
        long left = store.table("media").stream().filter(m -> ((Number) m.get("id_owner")).intValue() == anna).count();
        // The expected count follows from the script; if its uploads or deletes change, this
        // number must change with them.
        assertEquals(2, left);
        assertEquals(GalleryActivity.class, host.current().getClass());
    }
}

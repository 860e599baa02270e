/*
 * Replays scripts/image.txt to open another user's photo. It then checks that the viewer is open
 * and that it was given anna's user_logo value from the store as its image_url extra.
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

/** The full image of another user's photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest extends AppTest {
    @Test
    public void thePhotoOpensInTheViewer() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/image.txt"), new PrintStream(OutputStream.nullOutputStream()));
        assertEquals(ImageActivity.class, host.current().getClass());
        String logo = host.backend().store.userByEmail("anna@example.org").str("user_logo");
        // Comparing with the store's value ties the check to the backend's data rather than to a
        // fixed address.
        assertEquals(logo, host.current().getIntent().getStringExtra("image_url"));
    }
}

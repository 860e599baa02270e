/*
 * Plays the avatar script, then checks the result in the backend's stored user record rather than
 * on screen, since the final delete leaves nothing to see there.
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

/** The avatar: the camera refused first, then a photo set, turned, cropped and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends AppTest {
    @Test
    public void theAvatarIsSetEditedAndDeleted() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/avatar.txt"), new PrintStream(OutputStream.nullOutputStream()));
        // The test backend's store shows what the app actually sent to the server.
        Store.User tom = host.backend().store.userByEmail("tom@example.org");
        // The stored value may be any Number type, so it is compared through intValue.
        assertEquals(90, ((Number) tom.fields.get("logo_rotation")).intValue());
        // The crop value itself is the failure message, so a wrong value shows in the report.
        assertTrue(tom.str("logo_crop"), !tom.str("logo_crop").isEmpty());
        // An empty file name means the delete at the end of the script reached the server.
        assertEquals("", tom.str("logo_file"));
        assertEquals(HomeActivity.class, host.current().getClass());
    }
}

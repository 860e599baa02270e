/*
 * Opens the first user's profile and starts a video call twice: first refusing the camera and
 * microphone, then allowing them. It then checks the call page's address and text.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** A video call from a profile: refused camera and microphone stop it; allowed, the call page opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends AppTest {
    @Test
    public void theCallPageOpensOnceDevicesAreAllowed() {
        host.enter("paul@example.org");
        // Users list row 0.
        host.tapRow("users_list_rv", 0, null);
        assertEquals(ViewActivity.class, host.current().getClass());
        host.menu("action_video_chat");
        // A refused request must leave the app on the profile, not start the call screen.
        host.permissions("deny");
        assertEquals(host.screen(), ViewActivity.class, host.current().getClass());
        // Asking a second time works because the host's permission answer ends the first request.
        host.menu("action_video_chat");
        host.permissions("allow");
        assertEquals(host.screen(), JanusActivity.class, host.current().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("/chat/janus/videocall.php?feed_id=1-5&user_id=5"));
        assertTrue(screen, screen.contains("Video call The call needs a camera"));
    }
}

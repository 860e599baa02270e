package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** A VIP member starts a live stream from the profile; the stream page opens once devices are allowed. */
@RunWith(RobolectricTestRunner.class)
public class StreamTest extends AppTest {
    @Test
    public void theStreamPageOpens() {
        host.enter("paul@example.org");
        host.tap("nav_profile");
        host.tap("start_stream");
        assertEquals(JanusActivity.class, host.current().getClass());
        // The stream page asks for camera and microphone first; its content is checked only after
        // the request is answered.
        host.permissions("allow");
        String screen = host.screen();
        assertTrue(screen, screen.contains("/chat/janus/videoroom.php?feed_id=5&user_id=5"));
        assertTrue(screen, screen.contains("Live stream"));
    }
}

/*
 * Sends three media messages as anna in her chat with paul, granting each permission when it is
 * asked for: a camera photo, a voice clip recorded by holding the record button, and a recorded
 * video. The store's messages table is then read for anna's rows, whose types must come in the
 * order image, audio, video. A short press on the last row must open VideoActivity, playing an
 * mp4.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Photo, voice and video messages: a photo from the camera, a voice clip held down and a video reach the contact; the video plays. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends AppTest {
    @Test
    public void aPhotoAVoiceClipAndAVideoAreSent() throws Exception {
        // Paul's message gives anna a conversation to open from the contacts list.
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hello");
        host.enter("anna@example.org");
        host.tap("nav_messages");
        host.tapRow("contacts", 0, null);
        host.tap("attach");
        host.dialog("Take photo");
        host.permissions("allow");
        host.tap("save");
        host.waitSeconds(2);
        // the first press asks for the microphone; the second records while held
        host.hold(host.find("record_button"), 1);
        host.permissions("allow");
        host.hold(host.find("record_button"), 6);
        // a video: the camera opens, its preview gets the display's surface, the recording runs
        host.tap("attach");
        host.dialog("Record video");
        host.waitSeconds(3);
        host.tap("stop");
        Store store = host.backend().store;
        List<Object> sent = new ArrayList<>();
        synchronized (store) {
            // Only rows from anna are kept; paul's text message sits in the same table.
            for (Map<String, Object> m : store.table("messages")) {
                if (((Number) m.get("from_id")).intValue() == ChatJobs.id(host, "anna@example.org")) {
                    sent.add(m.get("type"));
                }
            }
        }
        // List.of equality is ordered, so the three messages must be stored in the order they were
        // sent.
        assertEquals(List.of("image", "audio", "video"), sent);
        // a short press on the video message plays it on VideoActivity
        RecyclerView list = (RecyclerView) host.find("list");
        // A zero-second hold is a short press, and the last adapter position is the newest
        // message, the video.
        host.hold(host.rowView("list", list.getAdapter().getItemCount() - 1, "image"), 0);
        assertEquals(VideoActivity.class, host.current().getClass());
        Player player = ((VideoActivity) host.current()).getPlayer();
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith(".mp4"));
    }
}

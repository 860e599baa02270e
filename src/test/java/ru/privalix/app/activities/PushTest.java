/*
 * Tom sends Anna a chat message through the backend, then Anna logs in. A new-message push is
 * delivered twice, first addressed to Paul and then to Anna. Only the one whose receiver_id is the
 * logged-in user may show a notification, and tapping it must open the chat with Tom's message.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** A new-message push shows a notification that opens the chat; one for another account shows none. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {
    @Test
    public void aChatPushOpensTheChat() throws Exception {
        // Sent before Anna logs in, so the message is already on the server when the chat opens.
        ChatJobs.as(host, "tom@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hi Anna");
        host.enter("anna@example.org");
        Map<String, String> data = new HashMap<>();
        data.put("receiver_id", String.valueOf(ChatJobs.id(host, "paul@example.org")));
        data.put("activity", "ChatActivity");
        data.put("contact_id", String.valueOf(ChatJobs.id(host, "tom@example.org")));
        data.put("contact_name", "Tom");
        data.put("title", "Tom");
        data.put("message", "Hi Anna");
        host.push(data);
        // With receiver_id set to Paul, the push must leave the screen without any notification.
        assertTrue(host.screen(), !host.screen().contains("-- notification"));
        // Only receiver_id changes; the rest of the payload is reused.
        data.put("receiver_id", String.valueOf(ChatJobs.id(host, "anna@example.org")));
        host.push(data);
        assertTrue(host.screen(), host.screen().contains("-- notification 1: Tom: Hi Anna"));
        host.tapNotification(null);
        assertEquals(ChatboxDialogActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("text=Hi Anna"));
    }
}

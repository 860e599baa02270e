/*
 * Posts two messages from paul to anna and opens that conversation as anna. The history must have
 * been saved to ChatboxMessagesDatabaseHelper under paul's id. A third message posted afterwards
 * must reach the list within six seconds through polling alone.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.database.ChatboxMessagesDatabaseHelper;
import ru.privalix.app.host.AppTest;

/** A chat opened from a conversation shows its history, keeps it locally and polls for new messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatDialogTest extends AppTest {
    @Test
    public void theHistoryShowsAndANewMessageArrivesThroughThePoll() throws Exception {
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hello");
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Are you there?");
        host.enter("anna@example.org");
        host.tap("nav_messages");
        // A null target taps the row itself, not a named child view, which opens the chat.
        host.tapRow("contacts", 0, null);
        assertEquals(ChatboxDialogActivity.class, host.current().getClass());
        assertEquals(2, ChatboxMessagesDatabaseHelper.get(ChatJobs.id(host, "paul@example.org")).size());
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Berlin?");
        // Nothing is tapped during the wait, so the third row can only come from the dialog's
        // poll.
        host.waitSeconds(6);
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list list, 3 rows]") && screen.contains("text=Berlin?"));
    }
}

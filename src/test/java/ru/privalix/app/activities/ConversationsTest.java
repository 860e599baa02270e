/*
 * Seeds anna's messages page through ChatJobs with one message from tom, two from paul, a like
 * from tom and anna's like back, then reads the screen dump. The contacts list must put paul first
 * with his latest text and an unread count of 2, and tom second. The likes strip must count one
 * liker, and the matches strip must show the one mutual like.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** The conversations with their unread counts, the likes strip and the new-matches strip. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends AppTest {
    @Test
    public void theMessagesPageListsConversationsLikesAndMatches() throws Exception {
        ChatJobs.as(host, "tom@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hi Anna");
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hello");
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Are you there?");
        ChatJobs.as(host, "tom@example.org", "/like_me/like", "profile_id", "@anna@example.org", "action", "like");
        // Anna's like back to tom makes the like mutual, which is what the matches strip is
        // expected to list.
        ChatJobs.as(host, "anna@example.org", "/like_me/like", "profile_id", "@tom@example.org", "action", "like");
        host.enter("anna@example.org");
        host.tap("nav_messages");
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list contacts, 2 rows]"));
        // Paul sent two messages, so his row carries the later text and newCount=2.
        assertTrue(screen, screen.contains("name=Paul text=Are you there?") && screen.contains("newCount=2"));
        assertTrue(screen, screen.contains("row 1: name=Tom text=Hi Anna"));
        // The bound TextView is read as well, so the dump and the real view must agree on tom's
        // text.
        TextView second = (TextView) host.rowView("contacts", 1, "text");
        assertEquals("Hi Anna", second.getText().toString());
        // Only tom liked anna, so the strip reads 1.
        assertTrue(screen, screen.contains("likes_text: 1 people liked you"));
        assertTrue(screen, screen.contains("[list matches, 1 rows]"));
    }
}

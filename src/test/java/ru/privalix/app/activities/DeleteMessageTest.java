/*
 * In a chat with paul, anna sends a message, long-presses it and deletes it for everyone. The list
 * drops back to paul's one message, and paul's copy from the server loses it. A long press on
 * paul's own message must then offer only Delete for me.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** A long press on my message deletes it for everyone; on the other's only for me. */
@RunWith(RobolectricTestRunner.class)
public class DeleteMessageTest extends AppTest {
    @Test
    public void myMessageIsDeletedForEveryone() throws Exception {
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hello");
        host.enter("anna@example.org");
        host.tap("nav_messages");
        host.tapRow("contacts", 0, null);
        host.type("message", "Wrong chat");
        host.tap("send");
        // Anna's message is row 1, after paul's Hello at row 0; the two-second hold is the long
        // press.
        host.hold(host.rowView("list", 1, "text"), 2);
        host.dialog("Delete for everyone");
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list list, 1 rows]"));
        // Paul's side is read through ChatJobs, so the deletion is checked on the server as well
        // as in anna's list.
        String paul = ChatJobs.as(host, "paul@example.org", "/chatbox/get_messages", "id_contact", "@anna@example.org");
        assertFalse(paul, paul.contains("Wrong chat"));
        host.hold(host.rowView("list", 0, "text"), 2);
        String menu = host.screen();
        assertTrue(menu, menu.contains("Delete for me") && !menu.contains("Delete for everyone"));
    }
}

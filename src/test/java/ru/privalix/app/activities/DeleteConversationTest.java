/*
 * As anna, with conversations from tom and paul, deletes tom's row and checks both the remaining
 * list and anna's contact list as the server returns it.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Deleting a conversation. */
@RunWith(RobolectricTestRunner.class)
public class DeleteConversationTest extends AppTest {
    @Test
    public void theDeletedConversationLeavesTheListAndTheServer() throws Exception {
        ChatJobs.as(host, "tom@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hi Anna");
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hello");
        host.enter("anna@example.org");
        host.tap("nav_messages");
        // Row 1 is tom's: paul wrote later, and his conversation sits at row 0.
        host.tapRow("contacts", 1, "delete");
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list contacts, 1 rows]") && screen.contains("name=Paul"));
        // The server's contact list must no longer carry tom's message, so the delete reached the
        // backend.
        String server = ChatJobs.as(host, "anna@example.org", "/chatbox/get_contact_list");
        assertFalse(server, server.contains("Hi Anna"));
    }
}

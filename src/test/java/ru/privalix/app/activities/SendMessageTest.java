/*
 * Paul first writes to Anna through the backend, so Anna's contacts list has him as row 0. Anna
 * sends a message of spaces and then a real one. The chat must show two rows, and Paul's own fetch
 * of the conversation must hold exactly two messages.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Sending a text message; a message of spaces is not sent. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest extends AppTest {
    @Test
    public void aTextReachesTheOtherSideAndSpacesAreNotSent() throws Exception {
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hello");
        host.enter("anna@example.org");
        host.tap("nav_messages");
        host.tapRow("contacts", 0, null);
        host.type("message", "   ");
        // A send of only spaces must neither add a row nor reach the server.
        host.tap("send");
        host.type("message", "Hi Paul");
        host.tap("send");
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list list, 2 rows]") && screen.contains("text=Hi Paul"));
        String paul = ChatJobs.as(host, "paul@example.org", "/chatbox/get_messages", "id_contact", "@anna@example.org");
        // Splitting on the message key gives one more piece than there are occurrences. Three
        // pieces means two messages, Hello and Hi Paul, so the spaces never reached the server.
        assertEquals(paul, 2, paul.split("\"message\":").length - 1);
    }
}

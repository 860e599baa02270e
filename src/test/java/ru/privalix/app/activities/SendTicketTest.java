/*
 * Opens paul's settings and then the support row, and sends a new ticket first empty and then with
 * text. It checks the refusal message, the tickets screen and the sent text in the thread.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** A new ticket from the support screen's menu: empty is refused, a message goes to the thread. */
@RunWith(RobolectricTestRunner.class)
public class SendTicketTest extends AppTest {
    @Test
    public void aNewTicketJoinsTheThread() {
        host.enter("paul@example.org");
        host.tap("nav_profile");
        host.menu("action_settings");
        // Row 14 of the settings list is the support entry.
        host.tapRow("recycler_view", 14, null);
        host.menu("action_send_ticket");
        host.tap("send_ticket_button");
        assertTrue(host.screen(), host.screen().contains("snackbar_text: Enter message"));
        host.type("message", "Please delete my old photos");
        host.tap("send_ticket_button");
        // The two-second wait lets the send finish and the thread load before the checks.
        host.waitSeconds(2);
        assertEquals(TicketsActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("text=Please delete my old photos"));
    }
}

/*
 * Drives the support thread end to end. The user opens it from profile settings, and an empty send
 * is refused with a snackbar. A typed message appears after the poll, and desk replies written
 * straight into the backend store come back through that same poll.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Social;
import backend.Store;
import ru.privalix.app.host.AppTest;

/** The support thread: an empty message is refused; sent ones and the desk's answers come by the poll. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest extends AppTest {
    @Test
    public void theThreadFollowsTheServer() {
        host.enter("paul@example.org");
        host.tap("nav_profile");
        host.menu("action_settings");
        // Row 14 of the settings list is the entry this test uses to reach the thread, so
        // reordering the settings breaks it.
        host.tapRow("recycler_view", 14, null);
        host.tap("send");
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list tickets, 0 rows]") && screen.contains("snackbar_text: Enter message"));
        host.type("message", "My photo upload does not finish");
        host.tap("send");
        host.waitSeconds(2);
        assertTrue(host.screen(), host.screen().contains("text=My photo upload does not finish"));
        Store store = host.backend().store;
        // An empty answer is skipped, and the one after it still shows.
        Social.supportReply(store, store.userByEmail("paul@example.org").id, "");
        Social.supportReply(store, store.userByEmail("paul@example.org").id, "Try a smaller photo, please");
        host.waitSeconds(2);
        screen = host.screen();
        // Two rows are expected: the user's own message plus the non-empty reply, because the
        // empty reply adds none.
        assertTrue(screen, screen.contains("[list tickets, 2 rows]") && screen.contains("text=Try a smaller photo, please"));
    }
}

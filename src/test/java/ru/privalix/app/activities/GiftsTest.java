/*
 * Seeds two new gifts to Julia in the store, one from Tom and one from Paul. As Julia, it opens
 * the gifts tab of the messages screen, approves the first row and declines the second, then
 * checks the statuses written back.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Gifts I received: two gifts; one accepted, the other declined. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest extends AppTest {
    @Test
    public void aGiftIsAcceptedAndAnotherDeclined() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        // Inserts hold the store lock because the backend serving the app uses the same store.
        synchronized (store) {
            store.insert("gifts", "gift_id", 1, "from_id", store.userByEmail("tom@example.org").id, "to_id", julia,
                    "comment", "From Tom", "status", "new", "is_new", true);
            store.insert("gifts", "gift_id", 2, "from_id", store.userByEmail("paul@example.org").id, "to_id", julia,
                    "comment", "From Paul", "status", "new", "is_new", true);
        }
        host.enter("julia@example.org");
        host.tap("nav_messages");
        // Tab indexes are zero-based; index 2 is the gifts tab.
        host.tab("tab_layout", 2);
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list gifts_list, 2 rows]"));
        host.tapRow("gifts_list", 0, "approve");
        host.tapRow("gifts_list", 1, "decline");
        // Row 0 was approved but table index 0 ends up declined, so the list shows the gifts in
        // reverse insertion order. Gift 2, inserted second at table index 1, is row 0.
        synchronized (store) {
            assertEquals("declined", store.table("gifts").get(0).get("status"));
            assertEquals("approved", store.table("gifts").get(1).get("status"));
        }
    }
}

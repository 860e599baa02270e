/*
 * As Julia, likes the first like-me card and skips the second. It then checks the likes table for
 * what those two taps stored.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Like-me cards: the first card liked, the next skipped. */
@RunWith(RobolectricTestRunner.class)
public class LikeMeTest extends AppTest {
    @Test
    public void aCardIsLikedAndTheNextSkipped() {
        Store store = host.backend().store;
        host.enter("julia@example.org");
        host.tap("nav_like_me");
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list card_stack_view, 2 rows]"));
        host.tapRow("card_stack_view", 0, "like");
        host.tapRow("card_stack_view", 1, "skip");
        synchronized (store) {
            // A size of 1 after one like and one skip means the skip writes no row to likes.
            assertEquals(1, store.table("likes").size());
            // The single row must carry the action like, not one recorded for the skip.
            assertEquals("like", store.table("likes").get(0).get("action"));
        }
    }
}

/*
 * Seeds two new friend requests to julia, one from tom and one from paul, and opens the friends
 * screen on its second tab to answer them. The store must keep one accepted row, and the first tab
 * must list one friend.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** Friend requests: two people ask; one is accepted, the other declined. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest extends AppTest {
    @Test
    public void oneRequestIsAcceptedAndTheOtherDeclined() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        int tom = store.userByEmail("tom@example.org").id;
        int paul = store.userByEmail("paul@example.org").id;
        synchronized (store) {
            store.insert("friends", "from_id", tom, "to_id", julia, "comment", "Hello Julia", "status", "request", "is_new", true);
            store.insert("friends", "from_id", paul, "to_id", julia, "comment", "Paul here", "status", "request", "is_new", true);
        }
        host.enter("julia@example.org");
        NavigationHelper.INSTANCE.friends(host.current());
        host.idle();
        // Tab 1 holds the requests; tab 0, opened at the end, holds the accepted friends.
        host.tab("tabs", 1);
        assertTrue(host.screen(), host.screen().contains("[list friends, 2 rows]"));
        // Both taps hit row 0 because approving the first request moves it off the requests list,
        // so paul's request moves up to row 0 and is declined.
        host.tapRow("friends", 0, "approve");
        host.tapRow("friends", 0, "decline");
        synchronized (store) {
            // The declined request is removed from the table, leaving only the accepted one.
            assertEquals(1, store.table("friends").size());
            assertEquals("accepted", store.table("friends").get(0).get("status"));
        }
        host.tab("tabs", 0);
        assertTrue(host.screen(), host.screen().contains("[list friends, 1 rows]"));
    }
}

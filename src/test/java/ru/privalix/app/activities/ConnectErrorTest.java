/*
 * Covers two failure screens in one run. Turning the host's network off and waiting leads to the
 * connect screen. Deleting every other user from the store makes the first row of the users list
 * point to a profile the server no longer has.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** No connection: the connect screen, whose Refresh goes on once online; a gone profile: the 404 screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectErrorTest extends AppTest {
    @Test
    public void bothScreensLeadBackToTheUsers() {
        host.enter("paul@example.org");
        host.network("off");
        // The six-second wait gives the app time to notice the lost connection before the check.
        host.waitSeconds(6);
        assertEquals(ConnectActivity.class, host.current().getClass());
        host.tap("btConnect");
        // A Refresh tap while still offline keeps the connect screen, whose button now reads
        // Refresh.
        assertTrue(host.screen(), host.screen().contains("button btConnect: Refresh"));
        host.network("on");
        host.tap("btConnect");
        assertEquals(HomeActivity.class, host.current().getClass());
        Store store = host.backend().store;
        // Holding the store's lock keeps the removal from overlapping other code that locks the
        // same store.
        synchronized (store) {
            store.users.values().removeIf(u -> !"paul@example.org".equals(u.str("email")));
        }
        // The users list still shows rows loaded before the removal, so row 0 names a user the
        // server no longer has and opening it yields the 404 screen.
        host.tapRow("users_list_rv", 0, null);
        assertEquals(ErrorActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("text error_message: Page not found"));
        host.tap("btBack");
        assertEquals(HomeActivity.class, host.current().getClass());
    }
}

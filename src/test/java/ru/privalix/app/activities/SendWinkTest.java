/*
 * Tom opens an entry of his users list, which must be Julia's profile, and sends a wink from its
 * menu. The first wink stored must be addressed to Julia.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Sending a wink from a profile: the wink reaches the profile's owner. */
@RunWith(RobolectricTestRunner.class)
public class SendWinkTest extends AppTest {
    @Test
    public void aWinkFromAProfileReachesItsOwner() {
        Store store = host.backend().store;
        host.enter("tom@example.org");
        // Row 2 is zero-based, so it is the third user shown; the Julia check below guards that
        // position.
        host.tapRow("users_list_rv", 2, null);
        assertEquals(ViewActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Julia"));
        host.menu("action_send_wink");
        synchronized (store) {
            assertEquals(store.userByEmail("julia@example.org").id, ((Number) store.table("winks").get(0).get("to_id")).intValue());
        }
    }
}

/*
 * Records visits by Tom and Paul to Julia's profile through Social.guestVisit. As Julia, it opens
 * the guests tab, zero-based index 1, of the messages screen and expects both visitors as two list
 * rows.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Social;
import backend.Store;
import ru.privalix.app.host.AppTest;

/** Guests: the people who viewed my profile. */
@RunWith(RobolectricTestRunner.class)
public class GuestsTest extends AppTest {
    @Test
    public void theVisitorsAreListed() {
        Store store = host.backend().store;
        Store.User julia = store.userByEmail("julia@example.org");
        // The visits are written under the store lock because the running backend shares the
        // store.
        synchronized (store) {
            Social.guestVisit(store, store.userByEmail("tom@example.org"), julia);
            Social.guestVisit(store, store.userByEmail("paul@example.org"), julia);
        }
        host.enter("julia@example.org");
        host.tap("nav_messages");
        host.tab("tab_layout", 1);
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list guests_list_rv, 2 rows]"));
    }
}

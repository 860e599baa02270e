/*
 * Seeds tom's blacklist with anna and maria directly in the backend store, then opens the
 * blacklist screen. In edit mode both rows are ticked and confirmed. The store's blacklist table
 * must end empty and the list must show no rows, so a single done action unblocks every checked
 * person.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** My blacklist: two blocked people unblocked at once. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest extends AppTest {
    @Test
    public void twoBlockedPeopleAreUnblockedAtOnce() {
        Store store = host.backend().store;
        int tom = store.userByEmail("tom@example.org").id;
        // The rows are inserted before tom enters, so the first load of the blacklist already sees
        // both.
        synchronized (store) {
            store.insert("blacklist", "user_id", tom, "id_dest_user", store.userByEmail("anna@example.org").id);
            store.insert("blacklist", "user_id", tom, "id_dest_user", store.userByEmail("maria@example.org").id);
        }
        host.enter("tom@example.org");
        NavigationHelper.blacklist(host.current());
        host.idle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list users_list_rv, 2 rows]"));
        host.menu("action_blacklist_edit");
        host.tapRow("users_list_rv", 0, "selected_checkbox");
        host.tapRow("users_list_rv", 1, "selected_checkbox");
        // Done acts on every ticked row; the store is then read under its lock to see that both
        // rows are gone.
        host.menu("action_blacklist_done");
        synchronized (store) {
            assertTrue(store.table("blacklist").isEmpty());
        }
        assertTrue(host.screen(), host.screen().contains("[list users_list_rv, 0 rows]"));
    }
}

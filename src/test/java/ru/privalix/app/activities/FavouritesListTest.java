/*
 * Puts anna and julia into tom's favorites directly in the store and opens the favourites screen.
 * The list is refreshed, then both rows are removed in edit mode. The store table must end empty
 * and the list must show zero rows.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** My favourites: two listed, a refresh lists them once, both removed in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesListTest extends AppTest {
    @Test
    public void twoFavouritesAreRemovedAtOnce() {
        Store store = host.backend().store;
        int tom = store.userByEmail("tom@example.org").id;
        synchronized (store) {
            store.insert("favorites", "user_id", tom, "id_dest_user", store.userByEmail("anna@example.org").id);
            store.insert("favorites", "user_id", tom, "id_dest_user", store.userByEmail("julia@example.org").id);
        }
        host.enter("tom@example.org");
        NavigationHelper.favorites(host.current());
        host.idle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list favourites, 2 rows]"));
        // The count is checked again after a refresh, so reloading must replace the two rows
        // rather than add them again as four.
        host.refresh("refreshLayout");
        assertTrue(host.screen(), host.screen().contains("[list favourites, 2 rows]"));
        host.menu("action_favourites_edit");
        // Both rows are ticked before done, so one confirm removes every checked favourite.
        host.tapRow("favourites", 0, "selected_checkbox");
        host.tapRow("favourites", 1, "selected_checkbox");
        host.menu("action_favourites_done");
        // The table is read under the store's lock, as every store access here is.
        synchronized (store) {
            assertTrue(store.table("favorites").isEmpty());
        }
        assertTrue(host.screen(), host.screen().contains("[list favourites, 0 rows]"));
    }
}

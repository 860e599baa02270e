/*
 * Opens julia's profile as tom and toggles her as a favourite through the profile menu. After
 * adding and after deleting, the test checks the snackbar, ViewActivity's isFavourite flag and the
 * size of the store's favorites table.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** Favourites from a profile: added, then removed. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest extends AppTest {
    @Test
    public void aProfileIsAddedToFavouritesAndRemoved() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        host.enter("tom@example.org");
        NavigationHelper.view(host.current(), julia);
        host.idle();
        // The activity is kept in a variable so its flag can be read after later menu actions
        // change it in place.
        ViewActivity view = (ViewActivity) host.current();
        host.menu("action_favourite_add");
        assertTrue(host.screen(), host.screen().contains("snackbar_text: Success favourite add"));
        assertTrue(view.isFavourite());
        synchronized (store) {
            assertEquals(1, store.table("favorites").size());
        }
        // Only the flag and the table are checked after the delete; no snackbar text is expected
        // for it.
        host.menu("action_favourite_delete");
        assertFalse(view.isFavourite());
        synchronized (store) {
            assertTrue(store.table("favorites").isEmpty());
        }
    }
}

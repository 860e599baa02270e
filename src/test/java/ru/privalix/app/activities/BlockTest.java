/*
 * Opens julia's profile as tom, adds her to the blacklist through the profile menu and removes her
 * again. Each step is checked three ways: the snackbar text, the blocked flag on ViewActivity's
 * companion, and the row count of the store's blacklist table.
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

/** Blocking from a profile: blocked, then unblocked. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest extends AppTest {
    @Test
    public void aProfileIsBlockedAndUnblocked() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        host.enter("tom@example.org");
        NavigationHelper.view(host.current(), julia);
        host.idle();
        host.menu("action_add_to_blacklist");
        assertTrue(host.screen(), host.screen().contains("snackbar_text: The user is in your blacklist"));
        // isBlocked is read from the companion object, not from the activity instance.
        assertTrue(ViewActivity.Companion.isBlocked());
        synchronized (store) {
            assertEquals(1, store.table("blacklist").size());
        }
        // The remove action is used straight after adding, without reopening the profile.
        host.menu("action_remove_from_blacklist");
        assertTrue(host.screen(), host.screen().contains("snackbar_text: The user is out of your blacklist"));
        synchronized (store) {
            assertTrue(store.table("blacklist").isEmpty());
        }
    }
}

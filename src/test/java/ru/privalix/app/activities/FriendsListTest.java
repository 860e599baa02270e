/*
 * Gives julia two accepted friendships, one sent by tom to her and one sent by her to paul, so the
 * list must show friends from either direction. One friend is then ticked in edit mode and
 * removed.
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

/** My friends: the list of two friends, one removed in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class FriendsListTest extends AppTest {
    @Test
    public void aFriendChosenInEditModeIsRemoved() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        synchronized (store) {
            // The two rows point opposite ways, from_id tom and from_id julia, so both directions
            // must count as julia's friends.
            store.insert("friends", "from_id", store.userByEmail("tom@example.org").id, "to_id", julia, "status", "accepted");
            store.insert("friends", "from_id", julia, "to_id", store.userByEmail("paul@example.org").id, "status", "accepted");
        }
        host.enter("julia@example.org");
        NavigationHelper.INSTANCE.friends(host.current());
        host.idle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list friends, 2 rows]"));
        host.menu("action_friends_edit");
        host.tapRow("friends", 0, "selected_checkbox");
        // With one row ticked, done leaves one friendship in the store and one row on the screen.
        host.menu("action_friends_done");
        synchronized (store) {
            assertEquals(1, store.table("friends").size());
        }
        assertTrue(host.screen(), host.screen().contains("[list friends, 1 rows]"));
    }
}

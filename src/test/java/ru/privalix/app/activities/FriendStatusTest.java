/*
 * As julia, opens tom's profile while his request to her is pending, then follows the ViewActivity
 * friend flags that drive its menu. Accept and decline come first, delete after accepting, and
 * request again after deleting, with the friends table empty at the end.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** The friendship status on a profile: a request to accept, then a friend to remove. */
@RunWith(RobolectricTestRunner.class)
public class FriendStatusTest extends AppTest {
    @Test
    public void theProfileMenuFollowsTheFriendship() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        int tom = store.userByEmail("tom@example.org").id;
        synchronized (store) {
            store.insert("friends", "from_id", tom, "to_id", julia, "status", "request", "is_new", true);
        }
        host.enter("julia@example.org");
        NavigationHelper.view(host.current(), tom);
        host.idle();
        ViewActivity view = (ViewActivity) host.current();
        // A pending incoming request must offer accept and decline but not a new request.
        assertTrue(view.getCanFriendAccept() && view.getCanFriendDecline() && !view.getCanFriendRequest());
        host.menu("action_friend_accept");
        assertTrue(view.getCanFriendDelete());
        // Deleting the friendship removes its row from the table rather than only changing its
        // status.
        host.menu("action_friend_delete");
        assertTrue(view.getCanFriendRequest() && !view.getCanFriendDelete());
        synchronized (store) {
            assertTrue(store.table("friends").isEmpty());
        }
    }
}

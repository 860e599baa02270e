/*
 * Drives a friend request from Tom to Julia's profile through the UI host. It then reads the
 * backend store directly. The first request must be saved with its comment, and a repeat request
 * must be refused with a message on screen.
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

/** A friend request with a comment; a second request to the same person is refused. */
@RunWith(RobolectricTestRunner.class)
public class FriendshipRequestTest extends AppTest {
    @Test
    public void theRequestCarriesTheCommentAndASecondIsRefused() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        host.enter("tom@example.org");
        NavigationHelper.view(host.current(), julia);
        // NavigationHelper.view starts the profile outside a host action, so idle lets that screen
        // come up before its menu is used.
        host.idle();
        host.menu("action_friend_request");
        host.type("comment", "Hello Julia");
        host.tap("send_button");
        assertEquals(ViewActivity.class, host.current().getClass());
        // The store is shared with the backend that serves the app, so reads hold its lock. get(0)
        // takes the first friends row as the request just sent.
        synchronized (store) {
            assertEquals("Hello Julia", store.table("friends").get(0).get("comment"));
        }
        // No comment is typed this time, and the refusal is still expected because a request
        // already exists.
        host.menu("action_friend_request");
        host.tap("send_button");
        assertTrue(host.screen(), host.screen().contains("There is a request already"));
    }
}

/*
 * Seeds three kisses: two sent to Julia and one sent by her to Tom. As Julia, the kisses tab of
 * the messages screen must list only the two received. KissesActivity's first tab must show the
 * same two, and its second tab the one she sent.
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

/** Kisses: the messages tab lists the kisses sent to me; KissesActivity too, with those I sent. */
@RunWith(RobolectricTestRunner.class)
public class KissesTest extends AppTest {
    @Test
    public void theKissesSentToMeAreListed() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        int tom = store.userByEmail("tom@example.org").id;
        synchronized (store) {
            store.insert("kisses", "user_id", tom, "object_id", julia, "to_id", julia, "image", "red.png", "message", "Hi", "is_new", true);
            store.insert("kisses", "user_id", store.userByEmail("paul@example.org").id, "object_id", julia, "to_id", julia,
                    "image", "pink.png", "message", "Hello", "is_new", true);
            // This row has Julia as user_id and Tom as object_id and to_id, so it counts as sent
            // by her and must stay off her received lists.
            store.insert("kisses", "user_id", julia, "object_id", tom, "to_id", tom, "image", "blue.png", "message", "Back", "is_new", true);
        }
        host.enter("julia@example.org");
        host.tap("nav_messages");
        host.tab("tab_layout", 3);
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list kisses_list, 2 rows]"));
        // KissesActivity (NavigationHelper.kisses): the same kisses, and those I sent on its second tab
        NavigationHelper.kisses(host.current());
        // NavigationHelper.kisses starts the activity outside a host action, so idle lets it open
        // before its class is checked.
        host.idle();
        assertEquals(KissesActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("[list kisses_list, 2 rows]"));
        host.tab("tabs", 1);
        // The same kisses_list view now holds 1 row, the kiss Julia sent to Tom.
        assertTrue(host.screen(), host.screen().contains("[list kisses_list, 1 rows]"));
    }
}

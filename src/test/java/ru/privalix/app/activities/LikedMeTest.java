/*
 * Stores likes from Tom and Paul to Julia and opens the who-liked-me screen through
 * NavigationHelper.likedMe. It expects both users as two rows of its list.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** Who liked me: the users who liked me. */
@RunWith(RobolectricTestRunner.class)
public class LikedMeTest extends AppTest {
    @Test
    public void theyAreListed() {
        Store store = host.backend().store;
        Store.User julia = store.userByEmail("julia@example.org");
        synchronized (store) {
            for (String email : new String[] {"tom@example.org", "paul@example.org"}) {
                // Each like names Julia as both profile_id and to_id and is one-way only, unlike
                // the mutual pairs in MatchesTest.
                store.insert("likes", "user_id", store.userByEmail(email).id, "profile_id", julia.id, "action", "like", "to_id", julia.id);
            }
        }
        host.enter("julia@example.org");
        NavigationHelper.likedMe(host.current());
        // The screen was started outside a host action, so idle lets it load before its text is
        // read.
        host.idle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list likedme, 2 rows]"));
    }
}

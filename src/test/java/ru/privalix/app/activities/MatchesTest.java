/*
 * For Tom and Paul in turn, stores a like to Julia and Julia's like back, making two mutual pairs.
 * The matches screen opened by NavigationHelper.matches must list both.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** My matches: the people I liked who liked me back. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest extends AppTest {
    @Test
    public void mutualLikesAreListed() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        synchronized (store) {
            for (String email : new String[] {"tom@example.org", "paul@example.org"}) {
                int other = store.userByEmail(email).id;
                store.insert("likes", "user_id", other, "profile_id", julia, "action", "like", "to_id", julia);
                // Both directions are needed; a one-way like shows on the who-liked-me screen in
                // LikedMeTest instead.
                store.insert("likes", "user_id", julia, "profile_id", other, "action", "like", "to_id", other);
            }
        }
        host.enter("julia@example.org");
        NavigationHelper.matches(host.current());
        // The screen was started outside a host action, so idle lets it load before its text is
        // read.
        host.idle();
        String screen = host.screen();
        assertTrue(screen, screen.contains("[list matches, 2 rows]"));
    }
}

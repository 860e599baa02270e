/*
 * Seeds likes from Tom and Paul to Julia, so whichever man is on her first card has already liked
 * her. Liking that card must open MatchActivity, and its conversation button must lead on to
 * ChatboxDialogActivity.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** A match: liking someone who liked me opens the match screen, and from it the chat. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest extends AppTest {
    @Test
    public void aMutualLikeOpensTheMatchAndThenTheChat() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        int tom = store.userByEmail("tom@example.org").id;
        int paul = store.userByEmail("paul@example.org").id;
        synchronized (store) {
            // both men on julia's cards like her, so the first card is a match
            store.insert("likes", "user_id", tom, "profile_id", julia, "action", "like", "to_id", julia, "is_new", true);
            store.insert("likes", "user_id", paul, "profile_id", julia, "action", "like", "to_id", julia, "is_new", true);
        }
        host.enter("julia@example.org");
        host.tap("nav_like_me");
        // This like completes a mutual pair, which is what brings up the match screen instead of
        // the next card.
        host.tapRow("card_stack_view", 0, "like");
        assertEquals(MatchActivity.class, host.current().getClass());
        host.tap("btnConversation");
        assertEquals(ChatboxDialogActivity.class, host.current().getClass());
    }
}

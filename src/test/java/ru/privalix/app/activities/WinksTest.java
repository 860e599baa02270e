/*
 * Seeds two new winks to Julia straight into the store and opens her winks tab. It then checks
 * that replying and ignoring each change the stored type of the wink.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Winks: two winks to me; one winked back, the other ignored. */
@RunWith(RobolectricTestRunner.class)
public class WinksTest extends AppTest {
    @Test
    public void aWinkIsAnsweredAndAnotherIgnored() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        int tom = store.userByEmail("tom@example.org").id;
        int paul = store.userByEmail("paul@example.org").id;
        synchronized (store) {
            store.insert("winks", "id_from", tom, "to_id", julia, "type", "new", "is_new", true);
            store.insert("winks", "id_from", paul, "to_id", julia, "type", "new", "is_new", true);
        }
        host.enter("julia@example.org");
        host.tap("nav_messages");
        // Index 4 is the fifth tab, where this test expects the winks list.
        host.tab("tab_layout", 4);
        String screen = host.screen();
        // newest first; a reply or an ignore takes the wink out of the list
        assertTrue(screen, screen.contains("row 0: user_name=Paul") && screen.contains("row 1: user_name=Tom"));
        host.tapRow("winks", 0, "reply");
        // After the reply removes Paul's row, Tom's moves up to row 0, so this ignore hits Tom's
        // wink.
        host.tapRow("winks", 0, "ignore");
        synchronized (store) {
            // The checks read by insertion index: index 0 is Tom's wink, now ignored, and index 1
            // is Paul's, now replied.
            assertEquals("ignored", store.table("winks").get(0).get("type"));
            assertEquals("replied", store.table("winks").get(1).get("type"));
        }
    }
}

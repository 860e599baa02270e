/*
 * Opens the first user card from Paul's home list and checks Anna's profile screen. It then reads
 * the backend tables directly to prove that the visit and a wink were both stored.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Another user's profile: name, sections and menu; the visit is recorded as a guest visit. */
@RunWith(RobolectricTestRunner.class)
public class ViewProfileTest extends AppTest {
    @Test
    public void theProfileShowsAndTheVisitIsRecorded() {
        host.enter("paul@example.org");
        host.tapRow("users_list_rv", 0, "card");
        assertEquals(ViewActivity.class, host.current().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Anna") && screen.contains("About me") && screen.contains("Interests"));
        Store store = host.backend().store;
        int anna = store.userByEmail("anna@example.org").id;
        int paul = store.userByEmail("paul@example.org").id;
        // Table reads hold the store's monitor, as every direct store access in these tests does.
        synchronized (store) {
            // A guest row has owner_id as the visited user and user_id as the visitor. Values go
            // through Number, so any boxed numeric type compares correctly.
            assertTrue(store.table("guests").stream().anyMatch(r -> ((Number) r.get("owner_id")).intValue() == anna
                    && ((Number) r.get("user_id")).intValue() == paul));
        }
        // one of the menu's actions: a wink reaches Anna
        host.menu("action_send_wink");
        synchronized (store) {
            assertTrue(store.table("winks").stream().anyMatch(r -> ((Number) r.get("to_id")).intValue() == anna));
        }
    }
}

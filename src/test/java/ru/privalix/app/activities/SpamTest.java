/*
 * Tom reports Julia from her profile's menu with a message and returns to the profile. The first
 * spam row must name Julia and carry the message.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** Reporting a user: a reason and a message from the profile's menu. */
@RunWith(RobolectricTestRunner.class)
public class SpamTest extends AppTest {
    @Test
    public void aUserIsReported() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        host.enter("tom@example.org");
        NavigationHelper.view(host.current(), julia);
        // The profile was started outside a host action, so idle lets it open before its menu is
        // used.
        host.idle();
        host.menu("action_spam_mark");
        assertEquals(SpamActivity.class, host.current().getClass());
        host.type("message", "Fake profile");
        host.tap("send_report_button");
        assertEquals(ViewActivity.class, host.current().getClass());
        synchronized (store) {
            // object_id is compared as text because the report stores Julia's id in string form.
            assertEquals(String.valueOf(julia), store.table("spam").get(0).get("object_id"));
            assertEquals("Fake profile", store.table("spam").get(0).get("message"));
        }
    }
}

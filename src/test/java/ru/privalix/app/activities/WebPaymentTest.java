/*
 * Logs in, opens a membership purchase, and leaves the web payment unpaid. It then follows the
 * page's back link and checks the backend store.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** A web payment left unpaid: its page's link back returns to the app, and nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest extends AppTest {
    @Test
    public void aPaymentLeftUnpaidBuysNothing() {
        host.launch();
        host.logIn("maria@example.org", "secret1");
        // The welcome wizard may span several screens, so skip is tapped until none is on top.
        while (host.current() instanceof WelcomeActivity) {
            host.menu("action_skip");
        }
        host.tap("upgrade_button");
        // Taps the view named "layout" inside row 0 of the periods list, not the row itself.
        host.tapRow("periods", 0, "layout");
        host.tap("purchase");
        String screen = host.screen();
        assertTrue(screen, screen.contains("of 20.0: pending"));
        // The link is resolved against the page's address and handed to the web view's client.
        host.link("back");
        assertEquals(SubscriptionActivity.class, host.current().getClass());
        Store store = host.backend().store;
        // Nothing here reports the payment as paid, so no membership row exists and the payment
        // stays pending.
        assertTrue(store.table("memberships").isEmpty());
        assertEquals("pending", store.table("payments").get(0).get("status"));
    }
}

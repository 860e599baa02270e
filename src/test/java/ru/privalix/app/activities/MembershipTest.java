package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/**
 * A membership: the group's periods; Play Billing has no service here, so the period goes to the
 * web payment, and only the payment's report makes the membership.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends AppTest {
    @Test
    public void aPeriodPaidInTheWebPaymentMakesTheMembership() {
        host.launch();
        host.logIn("anna@example.org", "secret1");
        // The welcome wizard can have several steps; skipping until another screen shows keeps
        // this test independent of their number.
        while (host.current() instanceof WelcomeActivity) {
            host.menu("action_skip");
        }
        host.tap("upgrade_button");
        String screen = host.screen();
        assertTrue(screen, screen.contains("name: Premium") && screen.contains("[list periods, 2 rows]"));
        // Row 1 picks the second of the two listed periods.
        host.tapRow("periods", 1, "layout");
        host.tap("purchase");
        assertEquals(OnePaymentActivity.class, host.current().getClass());
        // the test's own call (Shop.markPaid) is the payment system's report
        host.markPaid();
        screen = host.screen();
        assertTrue(screen, screen.contains("of 150.0: paid"));
        host.link("back");
        assertEquals(SubscriptionActivity.class, host.current().getClass());
        Store store = host.backend().store;
        // The store holds no membership before the payment report, so the first row is the one
        // that report made.
        assertEquals("premium", store.table("memberships").get(0).get("group_gid"));
    }
}

package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** The balance and a top-up: a pack of the product list, paid in the web payment, raises it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    @Test
    public void aTopUpPaidInTheWebPaymentRaisesTheBalance() {
        host.launch();
        host.logIn("tom@example.org", "secret1");
        // Welcome screens may follow one another; each is skipped until another activity is on
        // top.
        while (host.current() instanceof WelcomeActivity) {
            host.menu("action_skip");
        }
        host.tap("account");
        String screen = host.screen();
        // A new account starts at $0.00 with three packs offered.
        assertTrue(screen, screen.contains("account_value: $0.00") && screen.contains("[list packs, 3 rows]"));
        // The pack chosen here is the one of 25.0 checked below.
        host.tapRow("packs", 1, "layout");
        host.tap("account_button");
        screen = host.screen();
        assertTrue(screen, screen.contains("of 25.0: pending"));
        // nothing is paid until the payment system says so: here the test's own call (Shop.markPaid)
        host.markPaid();
        // Back from the payment, the account screen must be on top again.
        host.link("back");
        assertEquals(AccountActivity.class, host.current().getClass());
        // The balance is read only after reopening the account screen.
        host.waitSeconds(6);
        host.back();
        host.tap("account");
        screen = host.screen();
        assertTrue(screen, screen.contains("account_value: $25.00"));
    }
}

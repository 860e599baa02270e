/*
 * Logs in, credits the account, and sends withdrawal requests: one empty, one above the balance,
 * then two valid ones. It checks the refusal messages and that the history lists both sent
 * requests.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Shop;
import backend.Store;
import ru.privalix.app.host.AppTest;

/** Withdrawal requests: an empty amount or one above the balance is refused; sent ones are listed. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest extends AppTest {
    @Test
    public void requestsAboveTheBalanceAreRefusedAndSentOnesAreListed() {
        host.launch();
        host.logIn("paul@example.org", "secret1");
        while (host.current() instanceof WelcomeActivity) {
            host.menu("action_skip");
        }
        Store store = host.backend().store;
        // Puts 30 on the balance through the backend directly, so the limits below are checked
        // against it.
        Shop.addMoney(store, store.userByEmail("paul@example.org").id, 30);
        host.tap("account");
        host.tap("withdrawal");
        // Sending with no amount must show the empty-amount message.
        host.tap("send");
        assertTrue(host.screen(), host.screen().contains("snackbar_text: Enter an amount"));
        // 500 is above the balance of 30, so it must be refused.
        host.type("etAmount", "500");
        host.tap("send");
        assertTrue(host.screen(), host.screen().contains("snackbar_text: Not enough money on your account"));
        host.type("etAmount", "10");
        host.type("etInfo", "To my bank account");
        host.tap("send");
        // Back returns to the form, where a second request of 5 is sent; 10 + 5 = 15 stays within
        // 30.
        host.back();
        host.type("etAmount", "5");
        host.tap("send");
        assertEquals(WithdrawalHistoryActivity.class, host.current().getClass());
        String screen = host.screen();
        // Matches the list line the host writes, "[list NAME, N rows]", so exactly two requests
        // are listed.
        assertTrue(screen, screen.contains("2 rows]"));
    }
}

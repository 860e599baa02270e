/*
 * Checks the VIP users filter first as a non-member and then as a member. At first the filter
 * opens the subscription screen. After a silver membership is paid in the backend store, the same
 * filter stays on the home list and shows the VIP users.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Shop;
import backend.Store;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.host.AppTest;

/** The VIP users: members only; without a membership the subscription screen opens. */
@RunWith(RobolectricTestRunner.class)
public class VipUsersTest extends AppTest {
    @Test
    public void aNonMemberIsSentToSubscribeAndAMemberSeesTheVipUsers() {
        host.enter("tom@example.org");
        host.select("spFilter", "VIP users");
        assertEquals(SubscriptionActivity.class, host.current().getClass());

        // tom pays a silver membership (the payment system reports it paid)
        Store store = host.backend().store;
        Map<String, Object> payment;
        synchronized (store) {
            payment = store.insert("payments", "user_id", store.userByEmail("tom@example.org").id, "type", "membership",
                    "gid", "silver", "amount", 10.0, "period_id", 1, "status", "pending");
        }
        // The payment row must exist first, since its generated id is what markPaid takes.
        Shop.markPaid(store, (Integer) payment.get("id"));
        // the app reads the account's roles again (its init), then the users list opens anew
        ApplicationHelper.getInstance().init(new CompletableFuture<>());
        // init starts with a fresh future whose result is never awaited. idle and relaunch follow,
        // so the rebuilt home screen sees the reloaded roles.
        host.idle();
        host.relaunch();
        host.select("spFilter", "VIP users");
        assertEquals(HomeActivity.class, host.current().getClass());
        // The list must hold exactly these three names, in this order.
        assertEquals(Arrays.asList("Anna", "Paul", "Nina"), UsersLists.names(host));
    }
}

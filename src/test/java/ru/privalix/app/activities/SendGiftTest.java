/*
 * Tom opens Julia's profile and tries to send a gift. With none picked, the screen answers with a
 * snackbar. With the first gift picked and an empty account, it reports not enough money and
 * stores nothing. After 10 is added, the same tap stores one gift.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Shop;
import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** Sending a gift: paid from the balance, so it is refused until money is there. */
@RunWith(RobolectricTestRunner.class)
public class SendGiftTest extends AppTest {
    @Test
    public void aGiftIsRefusedUntilPaid() {
        Store store = host.backend().store;
        Store.User tom = store.userByEmail("tom@example.org");
        int julia = store.userByEmail("julia@example.org").id;
        host.enter("tom@example.org");
        NavigationHelper.view(host.current(), julia);
        host.idle();
        host.menu("action_send_gift");
        host.tap("btn_send_gift");
        assertTrue(host.screen(), host.screen().contains("snackbar_text"));
        host.pick("gifts_container", 0);
        host.tap("btn_send_gift");
        assertTrue(host.screen(), host.screen().contains("Not enough money on your account"));
        synchronized (store) {
            assertTrue(store.table("gifts").isEmpty());
        }
        // Money is added straight to the store while the gift screen stays open, so the next tap
        // retries with the new balance.
        Shop.addMoney(store, tom.id, 10);
        host.tap("btn_send_gift");
        synchronized (store) {
            assertEquals(1, store.table("gifts").size());
            // 10 added and 5 left means the first gift cost 5.
            assertEquals(5.0, tom.account, 0.001);
        }
    }
}

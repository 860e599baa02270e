/*
 * Logs julia in, then changes her data on the backend alone: 40 is added through Shop and tom pays
 * a guest visit through Social. The test waits past one heartbeat and checks that the app's
 * account value and the messages badge picked up both changes without any tap.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Shop;
import backend.Social;
import backend.Store;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import ru.privalix.app.R;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.host.AppTest;

/** The 5-second heartbeat while logged in: badge counters and the balance follow the server. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest extends AppTest {
    @Test
    public void countersAndBalanceFollowTheServersData() {
        host.enter("julia@example.org");
        Store store = host.backend().store;
        Store.User julia = store.userByEmail("julia@example.org");
        Shop.addMoney(store, julia.id, 40);
        // The guest visit holds the store's lock, as the other direct store changes in these tests
        // do.
        synchronized (store) {
            Social.guestVisit(store, store.userByEmail("tom@example.org"), julia);
        }
        // Six seconds covers one full 5-second heartbeat.
        host.waitSeconds(6);
        assertEquals(40.0, AuthHelper.INSTANCE.getAccount(), 0.001);
        BottomNavigationView bar = host.current().findViewById(R.id.bottomNavigationView);
        // The single guest visit shows as a count of 1 on the messages tab's badge.
        assertEquals(1, bar.getBadge(R.id.nav_messages).getNumber());
    }
}

/*
 * Inserts a premium membership row for julia straight into the store and logs her in. It then
 * checks that no child of the home screen's bottom box is an AdView while the users list still
 * shows.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.R;
import ru.privalix.app.host.AppTest;

/** The hide-ads membership: a member's screens get no banner. */
@RunWith(RobolectricTestRunner.class)
public class HideAdsTest extends AppTest {
    @Test
    public void aMemberOfTheHideAdsGroupSeesNoBanner() {
        Store store = host.backend().store;
        synchronized (store) {
            // The row is inserted before host.enter, so the membership already exists when julia
            // logs in; the far expiry date keeps it valid.
            store.insert("memberships", "user_id", store.userByEmail("julia@example.org").id, "group_gid", "premium",
                    "date_expires", "2099-01-01 00:00:00");
        }
        host.enter("julia@example.org");
        assertEquals(HomeActivity.class, host.current().getClass());
        ViewGroup box = host.current().findViewById(R.id.user_bottom_box);
        // An empty box would pass this loop as well; the list check below shows the screen did
        // load.
        for (int i = 0; i < box.getChildCount(); i++) {
            assertTrue(!(box.getChildAt(i) instanceof AdView));
        }
        assertTrue(host.screen(), host.screen().contains("[list users_list_rv, "));
    }
}

/*
 * Logs in and checks both that a banner was added to the bottom box and that the screen's users
 * list still rendered next to it.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.ads.AdView;
import ru.privalix.app.R;
import ru.privalix.app.host.AppTest;

/** Ads: the screens get a banner box that the ad stand-in leaves empty, and still work. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {
    @Test
    public void aScreenWithAnEmptyBannerStillWorks() {
        host.enter("julia@example.org");
        assertEquals(HomeActivity.class, host.current().getClass());
        ViewGroup box = host.current().findViewById(R.id.user_bottom_box);
        // The AdView must be the box's last child, so the banner sits after the box's own views.
        assertTrue(box.getChildCount() > 0 && box.getChildAt(box.getChildCount() - 1) instanceof AdView);
        // The user list must still appear even though the banner is empty.
        assertTrue(host.screen(), host.screen().contains("[list users_list_rv, "));
    }
}

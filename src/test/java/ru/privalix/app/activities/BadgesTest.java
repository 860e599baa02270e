/*
 * Checks the heartbeat's counters. Two messages and a wink are posted to anna through ChatJobs as
 * other users, and time is advanced so the app picks them up, shows a notice for new messages and
 * for new winks, and badges the messages item on the bottom bar.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import ru.privalix.app.R;
import ru.privalix.app.host.AppTest;

/** The heartbeat's counters badge the bottom bar and new ones show a notice once. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest extends AppTest {
    @Test
    public void newMessagesAndWinksBadgeTheBarAndShowANotice() throws Exception {
        host.enter("anna@example.org");
        ChatJobs.as(host, "tom@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hi Anna");
        ChatJobs.as(host, "paul@example.org", "/chatbox/post_message", "id_contact", "@anna@example.org", "text", "Hello");
        ChatJobs.as(host, "tom@example.org", "/winks/send", "user_id", "@anna@example.org");
        // Six seconds of simulated time let the heartbeat read the new counters.
        host.waitSeconds(6);
        assertTrue(ShadowToast.showedToast("New messages"));
        assertTrue(ShadowToast.showedToast("New winks"));
        BottomNavigationView bar = host.current().findViewById(R.id.bottomNavigationView);
        // Three items were sent to anna, two messages and one wink, and the messages badge is
        // expected to read 3.
        assertEquals(3, bar.getBadge(R.id.nav_messages).getNumber());
        // The toast count is taken here and compared after a further six seconds, so a notice must
        // show once per new counter, not on every heartbeat.
        int notices = ShadowToast.shownToastCount();
        host.waitSeconds(6);
        assertEquals(notices, ShadowToast.shownToastCount());
    }
}

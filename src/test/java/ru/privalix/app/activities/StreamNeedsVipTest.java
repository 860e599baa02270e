package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.host.AppTest;

/** The live stream is for VIP members: anyone else is sent to the membership screen. */
@RunWith(RobolectricTestRunner.class)
public class StreamNeedsVipTest extends AppTest {
    @Test
    public void aMemberWithoutVipGetsTheMembershipScreen() {
        host.launch();
        host.logIn("tom@example.org", "secret1");
        SettingsHelper.INSTANCE.setWelcomeDone(true);
        host.relaunch();
        host.tap("nav_profile");
        host.tap("start_stream");
        assertEquals(SubscriptionActivity.class, host.current().getClass());
    }
}

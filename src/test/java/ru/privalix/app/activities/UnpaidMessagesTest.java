package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Who liked me is a member's feature: without a membership the Messages page offers one. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidMessagesTest extends AppTest {
    @Test
    public void withoutAMembershipTheSubscriptionScreenOpens() {
        ChatJobs.logIn(host, "anna@example.org");
        host.tap("nav_messages");
        assertEquals(SubscriptionActivity.class, host.current().getClass());
    }
}

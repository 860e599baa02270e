/*
 * Drives the app as tom with the phone's location switched off and checks that choosing the
 * nearest-users filter leads to the allow-location screen; tapping skip must then land on the home
 * screen, listing the users of tom's profile city.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Allowing location: with the phone's location off; skipping uses the profile's city. */
@RunWith(RobolectricTestRunner.class)
public class AllowLocationTest extends AppTest {
    @Test
    public void locationOffAsksToAllowItAndSkippingUsesTheProfileCity() {
        host.enter("tom@example.org");
        // Location is switched off before the filter is chosen, and the permission is granted, so
        // the allow-location screen follows from location being off.
        host.location("off");
        host.select("spFilter", "Nearest users");
        host.permissions("allow");
        assertEquals(AllowLocationActivity.class, host.current().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("title: Allow location"));
        host.tap("skip");
        assertEquals(HomeActivity.class, host.current().getClass());
        // tom's city is Berlin: the users there
        assertEquals(Arrays.asList("Anna", "Emma", "Jan"), UsersLists.names(host));
    }
}

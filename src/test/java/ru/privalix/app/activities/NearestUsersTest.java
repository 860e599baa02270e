/*
 * Picks the Nearest users filter with the phone in Munich and denies location, expecting an
 * explanation on screen. It then switches the filter away and back so the permission is asked
 * again, allows it and expects four users in a fixed order.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Nearest users as a list: a refused permission shows why; allowed, the users near the phone. */
@RunWith(RobolectricTestRunner.class)
public class NearestUsersTest extends AppTest {
    @Test
    public void aRefusedPermissionIsToldAndAnAllowedOneListsTheUsersNearby() {
        host.enter("tom@example.org");
        host.location("48.137 11.575"); // Munich
        host.select("spFilter", "Nearest users");
        host.permissions("deny");
        String screen = host.screen();
        assertTrue(screen, screen.contains("The app needs this permission for that."));
        // Selecting the item that is already chosen does not fire a spinner change, so Default
        // comes in between to make the next choice count.
        host.select("spFilter", "Default");
        host.select("spFilter", "Nearest users");
        host.permissions("allow");
        assertEquals(Arrays.asList("Maria", "Lena", "Nina", "Max"), UsersLists.names(host));
    }
}

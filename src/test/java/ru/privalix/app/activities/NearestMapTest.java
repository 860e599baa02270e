/*
 * Places the phone in Munich, picks the Nearest users filter, grants location and opens the
 * nearest-users search. It expects a map with one marker at the phone's own coordinates. Tapping
 * the marker must list Maria, Lena and Max, and picking Lena must open her profile.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Nearest users on a map: a marker for the users' place; its tap lists them; a pick opens a profile. */
@RunWith(RobolectricTestRunner.class)
public class NearestMapTest extends AppTest {
    @Test
    public void aMarkerListsItsUsersAndOpensAProfile() {
        host.enter("tom@example.org");
        host.location("48.137 11.575"); // Munich
        host.select("spFilter", "Nearest users");
        // The permission request comes from choosing the filter, so the answer follows the select.
        host.permissions("allow");
        host.menu("action_search_nearest");
        assertEquals(NearestUsersActivity.class, host.current().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("marker 0: 48.137, 11.575"));
        host.marker(0);
        screen = host.screen();
        // Only these three names are checked in the marker's list.
        assertTrue(screen, screen.contains("Maria") && screen.contains("Lena") && screen.contains("Max"));
        host.dialog("Lena");
        assertEquals(ViewActivity.class, host.current().getClass());
        screen = host.screen();
        assertTrue(screen, screen.contains("Lena"));
    }
}

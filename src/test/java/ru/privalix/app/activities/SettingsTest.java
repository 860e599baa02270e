/*
 * Opens settings from the profile menu and taps each row that should start another screen,
 * checking the screen that opens and the return to settings.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** The settings screen, opened from the profile page's menu, reaches each screen it links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    @Test
    public void eachRowOpensItsScreen() {
        host.enter("paul@example.org");
        host.tap("nav_profile");
        host.menu("action_settings");
        // The rows and screens arrays pair by index, so both must keep the same length and order.
        // For example, rows[0] = 1 must open screens[0], ChangeEmailActivity.
        int[] rows = {1, 2, 9, 10, 11, 12, 14, 16};
        Class<?>[] screens = {ChangeEmailActivity.class, ChangePasswordActivity.class, MediaPermissionsActivity.class,
                FavouritesActivity.class, FriendsActivity.class, BlacklistActivity.class, TicketsActivity.class,
                DeleteAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.tapRow("recycler_view", rows[i], null);
            assertEquals(screens[i], host.current().getClass());
            // The return to settings puts the list back on screen, so the next row is tapped on
            // it.
            host.back();
            assertEquals(SettingsActivity.class, host.current().getClass());
        }
    }
}

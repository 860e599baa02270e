/*
 * Saves a marker key through SettingsDatabaseHelper, then taps the clear-cache row twice. Cancel
 * must leave the marker in place. Ok must remove it, the init key must read "1" again, and the
 * settings title must be back on screen.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.database.SettingsDatabaseHelper;
import ru.privalix.app.host.AppTest;

/** Clearing the local cache asks first, empties the saved data and loads the settings again. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest extends AppTest {
    @Test
    public void okClearsTheSavedDataAndReloads() {
        host.enter("paul@example.org");
        host.tap("nav_profile");
        host.menu("action_settings");
        SettingsDatabaseHelper.save("cached_by_test", "1");
        // Row 15 of the settings list is the clear-cache entry; host.dialog answers the dialog it
        // opens.
        host.tapRow("recycler_view", 15, null);
        host.dialog("Cancel");
        assertEquals("1", SettingsDatabaseHelper.getByGid("cached_by_test"));
        host.tapRow("recycler_view", 15, null);
        host.dialog("Ok");
        assertNull(SettingsDatabaseHelper.getByGid("cached_by_test"));
        // The init key reads "1" after the clear, which is how the test sees that the settings
        // were loaded again rather than only emptied.
        assertEquals("1", SettingsDatabaseHelper.getByGid("init"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("title: Settings"));
    }
}

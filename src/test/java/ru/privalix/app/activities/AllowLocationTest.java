package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/**
 * Allowing location: with the phone's location off; skipping uses the profile's city, and the
 * settings button waits for the user to come back from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AllowLocationTest extends AppTest {
    @Test
    public void locationOffAsksToAllowItAndSkippingUsesTheProfileCity() {
        host.enter("tom@example.org");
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
        host.select("spFilter", "Default");
        host.select("spFilter", "Nearest users");
        assertEquals(AllowLocationActivity.class, host.current().getClass());
        host.tap("settings");
        // the settings are another app: this screen waits until the user comes back from them
        assertEquals(AllowLocationActivity.class, host.current().getClass());
        shadowOf(host.current()).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
        host.idle();
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals(Arrays.asList("Anna", "Emma", "Jan"), UsersLists.names(host));
    }
}

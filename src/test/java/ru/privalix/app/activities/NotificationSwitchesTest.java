/*
 * Opens paul's settings, taps the two notification rows, and checks the values stored by
 * SettingsHelper. It then leaves and reopens the settings to check that the new settings screen
 * shows both switches off. The private helpers find the shown SettingsFragment among the host's
 * fragments and read its two switch preferences.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.host.AppTest;

/** The e-mail and push notification switches are kept on the phone and show as kept. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSwitchesTest extends AppTest {
    @Test
    public void switchingOffIsKeptAndShownAgain() {
        host.enter("paul@example.org");
        host.tap("nav_profile");
        host.menu("action_settings");
        // Both switches start on, so each tap below turns one of them off.
        assertTrue(email().isChecked() && push().isChecked());
        // Rows 6 and 7 of the settings list are the e-mail switch and the push switch.
        host.tapRow("recycler_view", 6, null);
        host.tapRow("recycler_view", 7, null);
        assertFalse(SettingsHelper.INSTANCE.getEmailNotification());
        // The one push switch drives two stored values, and both must be off.
        assertFalse(SettingsHelper.INSTANCE.getPushMessages() || SettingsHelper.INSTANCE.getPushViewProfile());
        host.back();
        // Reopening builds the screen again, so the switches now show the kept values rather than
        // the state left by the taps.
        host.menu("action_settings");
        assertFalse(email().isChecked() || push().isChecked());
    }

    /**
     * Returns the first SettingsFragment among the host's fragments, and fails the test with an
     * AssertionError when none is shown.
     */
    private static SettingsFragment settings() {
        for (Fragment f : host.fragments()) {
            if (f instanceof SettingsFragment) {
                return (SettingsFragment) f;
            }
        }
        throw new AssertionError("no settings");
    }

    private static SwitchPreference email() {
        return settings().findPreference("notifications_email_key");
    }

    private static SwitchPreference push() {
        return settings().findPreference("notifications_push_key");
    }
}

/*
 * Launches the app and replays a step script from the project folder, then checks that the
 * memberships screen is on top.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Upgrade from the profile: a member without premium gets the memberships screen. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTest {
    @Test
    public void upgradeOpensTheMemberships() throws Exception {
        host.launch();
        // Play prints the screen after each step; a null stream drops that output so only the
        // final activity is checked.
        host.play(new File(host.projectDir(), "scripts/upgrade.txt"), new PrintStream(OutputStream.nullOutputStream()));
        assertEquals(SubscriptionActivity.class, host.current().getClass());
    }
}

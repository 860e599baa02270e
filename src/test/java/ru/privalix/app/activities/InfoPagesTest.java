/*
 * Starts at the launch screen's start button, taps each link of the registration form in turn, and
 * checks the title and a phrase of each page; back returns to the form between the two.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** The registration form's links show the terms and the privacy policy from /content/get. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest extends AppTest {
    @Test
    public void termsAndPrivacyPolicyShowTheirPages() {
        host.launch();
        host.tap("started");
        // tvConfirmation opens the terms page.
        host.tap("tvConfirmation");
        String screen = host.screen();
        assertTrue(screen, screen.contains("title: Terms and conditions"));
        assertTrue(screen, screen.contains("you must be 18 or older"));
        // Back returns to the form, where tvPrivacy is tapped next.
        host.back();
        host.tap("tvPrivacy");
        screen = host.screen();
        assertTrue(screen, screen.contains("title: Privacy policy"));
        assertTrue(screen, screen.contains("never sell it"));
    }
}

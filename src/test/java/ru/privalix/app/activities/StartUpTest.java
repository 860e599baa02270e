package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppHost;

/** Opening the app: token, init, the language pages as texts, the entry points. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static AppHost host;

    @BeforeClass
    public static void startBackend() throws Exception {
        host = new AppHost(new File(".").getAbsoluteFile());
        host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        host.stopBackend();
    }

    @Test
    public void openingTheAppShowsTheServersTextsAndTheEntryPoints() {
        host.launch();
        String screen = host.screen();
        assertTrue(screen, screen.contains("promo_text: Meet people near you"));
        assertTrue(screen, screen.contains("button started: Register"));
        assertTrue(screen, screen.contains("text login: Log in"));
        assertTrue(screen, screen.contains("text language: Language"));
        assertTrue(screen, screen.contains("button google_sign_in"));
    }
}

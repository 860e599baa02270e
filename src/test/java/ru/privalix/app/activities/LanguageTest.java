package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppHost;

/** Choosing the interface language before logging in. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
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
    public void choosingAnotherLanguageBeforeLoginChangesTheTexts() {
        host.launch();
        host.tap("language");
        host.dialog("Deutsch");
        String screen = host.screen();
        assertTrue(screen, screen.contains("button started: Registrieren"));
        assertTrue(screen, screen.contains("text login: Anmelden"));
    }
}

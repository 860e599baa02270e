/*
 * Uses its own AppHost instead of extending AppTest and launches the app before any backend is
 * started. The test starts the backend itself halfway through, and the class stops it when all its
 * tests are done.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppHost;

/** Opening the app while the backend is down: the error block, then Reload once it answers. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
    /**
     * The host is static so that the AfterClass method can stop the backend this host started.
     */
    private static final AppHost host = new AppHost(new File(".").getAbsoluteFile());

    @AfterClass
    public static void stopBackend() {
        host.stopBackend();
    }

    @Test
    public void theSplashShowsTheErrorBlockAndReloadGoesOnOnceTheServerAnswers() throws Exception {
        host.launch();
        String screen = host.screen();
        assertTrue(screen, screen.contains("button reloadBtn"));
        // The start button must be absent while the server is unreachable.
        assertTrue(screen, !screen.contains("button started"));
        // The backend is started only after the error block was seen, so the reload finds a server
        // that answers.
        host.startBackend();
        host.tap("reloadBtn");
        screen = host.screen();
        assertTrue(screen, screen.contains("promo_text: Meet people near you"));
        assertTrue(screen, !screen.contains("button reloadBtn"));
    }
}

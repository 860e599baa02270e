package ru.privalix.app.host;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the job tests and of the start command: the backend replacement runs before Robolectric
 * creates the Application (its onCreate already talks to the backend; -Dbackend=off leaves it
 * stopped), and the host drives the app from its launcher.
 */
public abstract class AppTest {
    protected static AppHost host;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The JVM's working directory, made absolute so that later relative paths resolve the same
        // way.
        host = new AppHost(new File(".").getAbsoluteFile());
        if (!"off".equals(System.getProperty("backend"))) {
            host.startBackend();
        }
    }

    @AfterClass
    public static void stopBackend() {
        // With -Dbackend=off this also runs, on a backend that was never started.
        host.stopBackend();
    }
}

package ru.privalix.app.host;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric (see README): starts the backend replacement (unless
 * -Dbackend=off), lets Robolectric create the Application from the manifest, launches the app and
 * plays the script named by -Dscript, printing the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {
    private static AppHost host;

    @BeforeClass
    public static void startBackend() throws Exception {
        // before the Application: its onCreate already talks to the backend
        host = new AppHost(new File(System.getProperty("project.dir", ".")).getAbsoluteFile());
        if (!"off".equals(System.getProperty("backend"))) {
            host.startBackend();
        }
    }

    @AfterClass
    public static void stopBackend() {
        host.stopBackend();
    }

    @Test
    public void run() throws Exception {
        host.launch();
        System.out.print(host.screen());
        String script = System.getProperty("script");
        if (script != null && !script.isEmpty()) {
            File file = new File(script);
            host.play(file.isAbsolute() ? file : new File(host.projectDir(), script), System.out);
        }
    }
}

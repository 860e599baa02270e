package ru.privalix.app.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric (see README): starts the backend replacement, launches
 * the app and plays the script named by -Dscript, printing the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {
    @Test
    public void run() throws Exception {
        File project = new File(System.getProperty("project.dir", ".")).getAbsoluteFile();
        AppHost host = new AppHost(project);
        host.startBackend();
        try {
            host.launch();
            System.out.print(host.screen());
            String script = System.getProperty("script");
            if (script != null && !script.isEmpty()) {
                host.play(new File(script).isAbsolute() ? new File(script) : new File(project, script), System.out);
            }
        } finally {
            host.stopBackend();
        }
    }
}

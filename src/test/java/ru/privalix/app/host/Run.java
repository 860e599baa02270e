package ru.privalix.app.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric (see README): with the backend replacement started (unless
 * -Dbackend=off), launches the app and plays the script named by -Dscript, printing the screen
 * after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run extends AppTest {
    @Test
    public void run() throws Exception {
        host.launch();
        // Printed before any script, so the launch screen shows even when no script is given.
        System.out.print(host.screen());
        String script = System.getProperty("script");
        // An empty -Dscript= counts as none.
        if (script != null && !script.isEmpty()) {
            File file = new File(script);
            // Relative script paths resolve against the project directory, not the working
            // directory.
            host.play(file.isAbsolute() ? file : new File(host.projectDir(), script), System.out);
        }
    }
}

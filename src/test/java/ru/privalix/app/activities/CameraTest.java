/*
 * Plays the camera script, then counts the media records of julia's account in the backend to
 * prove exactly one picture was uploaded.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** The in-app camera: its picture goes to my gallery. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTest {
    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/camera.txt"), new PrintStream(OutputStream.nullOutputStream()));
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        // id_owner is read as a Number and compared through intValue, so the count does not depend
        // on how the store typed it; two uploads would also fail.
        assertEquals(1, store.table("media").stream().filter(m -> ((Number) m.get("id_owner")).intValue() == julia).count());
    }
}

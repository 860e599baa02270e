/*
 * Launches the app and plays the scripts/record-video.txt script against it, discarding its
 * output. It then finds Paul's first media row and checks that it went to the gallery_video upload
 * group, with the app back on HomeActivity.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Recording a video: the video the recorder leaves is uploaded to my gallery. */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest extends AppTest {
    @Test
    public void theRecordedVideoIsUploaded() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/record-video.txt"), new PrintStream(OutputStream.nullOutputStream()));
        Store store = host.backend().store;
        int paul = store.userByEmail("paul@example.org").id;
        Map<String, Object> clip = store.table("media").stream()
                .filter(m -> ((Number) m.get("id_owner")).intValue() == paul).findFirst().orElseThrow();
        assertEquals("gallery_video", clip.get("upload_gid"));
        assertEquals(HomeActivity.class, host.current().getClass());
    }
}

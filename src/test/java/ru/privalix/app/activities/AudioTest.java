/*
 * Checks audio playback on AudioActivity: a clip is saved straight into the backend store and
 * opened through NavigationHelper.galleryImage with the gallery_audio type. The play and pause
 * buttons are then followed through the screen dump as the clip starts, pauses, resumes and runs
 * out.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;
import ru.privalix.app.host.Microphone;

/**
 * Playing an audio clip on AudioActivity, which NavigationHelper.galleryImage opens for a
 * gallery_audio item (no screen passes that type): it plays at once, pauses, plays on to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppTest {
    @Test
    public void aClipPlaysPausesAndEnds() {
        host.enter("paul@example.org");
        Store store = host.backend().store;
        String name;
        // The store is locked while the file is saved, as every store access in these tests is.
        synchronized (store) {
            name = store.saveFile("media", "clip.aac", "audio/aac", Microphone.adts(80)); // 1.9 s
        }
        // The URL joins the store's site, /uploads/ and the name that saveFile returned, so the
        // activity opens the file just saved.
        NavigationHelper.galleryImage(host.current(), store.site + "/uploads/" + name, "gallery_audio");
        host.idle();
        assertEquals(AudioActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("button btPause"));
        host.tap("btPause");
        assertFalse(host.screen(), host.screen().contains("button btPause"));
        host.tap("btPlay");
        assertTrue(host.screen(), host.screen().contains("button btPause"));
        // Three seconds is longer than the clip's 1.9 s, so by then it has played to its end and
        // only the play button is shown.
        host.waitSeconds(3);
        assertTrue(host.screen(), host.screen().contains("button btPlay"));
        assertFalse(host.screen(), host.screen().contains("button btPause"));
    }
}

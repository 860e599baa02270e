/*
 * Replays scripts/media-permissions.txt, in which one request is approved and one declined. It
 * then checks the screen and the private_permissions table: paul's row must be approved and anna
 * must have no row at all.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Private-media permissions: one request approved, one declined; the approved user gets access. */
@RunWith(RobolectricTestRunner.class)
public class MediaPermissionsTest extends AppTest {
    @Test
    public void requestsAreApprovedAndDeclined() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/media-permissions.txt"), new PrintStream(OutputStream.nullOutputStream()));
        assertEquals(MediaPermissionsActivity.class, host.current().getClass());
        // the status reads as a word of the language page, not as its key
        String screen = host.screen();
        // The row text pairs paul's name and age with the status word.
        assertTrue(screen, screen.contains("name=Paul, 33 text=Approved"));
        Store store = host.backend().store;
        int paul = store.userByEmail("paul@example.org").id;
        int anna = store.userByEmail("anna@example.org").id;
        assertTrue(store.table("private_permissions").stream().anyMatch(r -> ((Number) r.get("user_id")).intValue() == paul
                && "approved".equals(r.get("status"))));
        // The declined request is expected to leave no row at all, not a row with another status.
        assertFalse(store.table("private_permissions").stream().anyMatch(r -> ((Number) r.get("user_id")).intValue() == anna));
    }
}

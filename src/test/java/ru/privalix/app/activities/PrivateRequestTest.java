/*
 * Replays scripts/private-request.txt, then looks for a private_permissions row with tom as
 * requester, maria as owner and the status pending. It also checks that the app stayed on a
 * gallery screen.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** A private photo in another user's gallery asks for access; the request reaches its owner. */
@RunWith(RobolectricTestRunner.class)
public class PrivateRequestTest extends AppTest {
    @Test
    public void aPrivatePhotoLeadsToAnAccessRequest() throws Exception {
        host.launch();
        host.play(new File(host.projectDir(), "scripts/private-request.txt"), new PrintStream(OutputStream.nullOutputStream()));
        Store store = host.backend().store;
        int tom = store.userByEmail("tom@example.org").id;
        int maria = store.userByEmail("maria@example.org").id;
        // All three fields must match in the same row, so a request saved with the wrong owner or
        // status does not pass.
        assertTrue(store.table("private_permissions").stream().anyMatch(r -> ((Number) r.get("user_id")).intValue() == tom
                && ((Number) r.get("owner_id")).intValue() == maria && "pending".equals(r.get("status"))));
        assertEquals(GalleryActivity.class, host.current().getClass());
    }
}

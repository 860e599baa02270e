/*
 * Opens tom's settings, taps the delete-account row and then the delete button, and expects the
 * service screen instead of a deletion; tom's user record is then looked up in the store.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.host.AppTest;

/** Deleting the account: denied without the ability_delete service, whose screen opens; the account stays. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest extends AppTest {
    @Test
    public void withoutTheServiceDeletingIsDeniedAndItsScreenOpens() {
        Settings.open(host, "tom@example.org");
        // Row 16 of the settings list is the delete-account entry.
        host.tapRow("recycler_view", 16, null);
        host.tap("delete");
        assertEquals(ServiceActivity.class, host.current().getClass());
        Store store = host.backend().store;
        Store.User tom = store.userByEmail("tom@example.org");
        // A non-null record means the backend did not delete the account.
        assertNotNull(tom);
    }
}

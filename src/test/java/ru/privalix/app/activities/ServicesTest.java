/*
 * Gives Anna a premium membership and a balance of 10, then opens the services from her profile's
 * upgrade button. The 15-unit service is refused, and the 5-unit one is bought after confirmation,
 * leaving 5 and one user_services row. That row is then activated by calling
 * ServicesActivity.activateService directly with a UserService built from it, and its status must
 * become 1.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Shop;
import backend.Store;
import ru.privalix.app.host.AppTest;
import ru.privalix.app.models.UserService;

/**
 * Services: a member's upgrade button opens the services; one is bought from the account
 * (refused while the account is short), then activated.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTest {
    @Test
    public void aMemberBuysAServiceFromTheAccountAndActivatesIt() {
        Store store = host.backend().store;
        Store.User anna = store.userByEmail("anna@example.org");
        synchronized (store) {
            // The premium membership, with a far-future expiry, is in place before login.
            store.insert("memberships", "user_id", anna.id, "group_gid", "premium", "date_expires", "2099-01-01 00:00:00");
        }
        // 10 units is enough for the 5-unit service but not the 15-unit one.
        Shop.addMoney(store, anna.id, 10);
        host.enter("anna@example.org");
        host.waitSeconds(6); // the 5-second poll of the backend brings the account's balance
        host.tap("nav_profile");
        host.tap("upgrade_button");
        assertEquals(ServicesActivity.class, host.current().getClass());
        // "Highlight in search" costs 15: more than the account holds
        host.tapRow("services", 1, "service_box");
        assertEquals(ServiceActivity.class, host.current().getClass());
        host.tap("write_off");
        assertTrue(host.screen(), host.screen().contains("snackbar_text: Not enough money"));
        // Back returns from the refused service to the services list.
        host.back();
        // "Visible in search" costs 5
        host.tapRow("services", 0, "service_box");
        host.tap("write_off");
        // The purchase asks for confirmation before it is written.
        host.dialog("positive");
        synchronized (store) {
            assertEquals(1, store.table("user_services").size());
            assertEquals("user_activate_in_search", store.table("user_services").get(0).get("gid"));
            // 10 minus the 5-unit service leaves 5.
            assertEquals(5.0, anna.account, 0.001);
        }
        // activating the bought service: ServicesActivity.activateService, which no screen calls
        while (!(host.current() instanceof ServicesActivity)) {
            host.back();
        }
        // Only the id and gid of the bought row are set on the object passed to activateService.
        UserService bought = new UserService();
        synchronized (store) {
            bought.setId(((Number) store.table("user_services").get(0).get("id")).intValue());
        }
        bought.setGid("user_activate_in_search");
        ((ServicesActivity) host.current()).activateService(bought);
        host.idle();
        // The activation also asks for confirmation before the status changes.
        host.dialog("positive");
        synchronized (store) {
            assertEquals(1, ((Number) store.table("user_services").get(0).get("status")).intValue());
        }
    }
}

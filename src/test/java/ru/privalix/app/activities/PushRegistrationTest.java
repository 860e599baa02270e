/*
 * After Anna logs in, the push token handed out by FirebaseMessaging must be stored on her user.
 * The field name is fcm_ followed by this device's ID.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.messaging.FirebaseMessaging;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.host.AppTest;

/** After a login the device's push token is registered with the server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends AppTest {
    @Test
    public void theTokenIsRegisteredForTheDevice() {
        host.enter("anna@example.org");
        // getResult is called without waiting, so the token task must already be complete; on an
        // unfinished task it throws.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, host.backend().store.userByEmail("anna@example.org").fields
                .get("fcm_" + SettingsHelper.INSTANCE.getDeviceID()));
    }
}

/*
 * Tom opens Julia's profile and then the send-kiss screen. A send with no picture keeps him on
 * SendKissActivity. After he picks the first picture and types a message, sending returns to the
 * profile and stores that message on the kiss.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** Sending a kiss: without a chosen picture nothing is sent; with one, the kiss and message go. */
@RunWith(RobolectricTestRunner.class)
public class SendKissTest extends AppTest {
    @Test
    public void aKissIsSentOnlyWithAPicture() {
        Store store = host.backend().store;
        int julia = store.userByEmail("julia@example.org").id;
        host.enter("tom@example.org");
        NavigationHelper.view(host.current(), julia);
        host.idle();
        host.menu("action_send_kiss");
        host.tap("btn_send");
        // Still being on SendKissActivity shows that the first tap sent nothing.
        assertEquals(SendKissActivity.class, host.current().getClass());
        host.pick("kisses_container", 0);
        host.type("comment_kiss", "For you");
        host.tap("btn_send");
        assertEquals(ViewActivity.class, host.current().getClass());
        synchronized (store) {
            assertEquals("For you", store.table("kisses").get(0).get("message"));
        }
    }
}

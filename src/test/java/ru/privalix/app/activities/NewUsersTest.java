/*
 * As Tom, the New users filter must list 13 users, with Jan first as the most recently registered.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** The newly registered users: the users list's New users filter, newest first. */
@RunWith(RobolectricTestRunner.class)
public class NewUsersTest extends AppTest {
    @Test
    public void theNewUsersFilterListsEveryoneNewestFirst() {
        host.enter("tom@example.org");
        host.select("spFilter", "New users");
        // UsersLists.names returns the names shown in the users list, in display order.
        List<String> names = UsersLists.names(host);
        assertEquals(13, names.size());
        assertEquals("Jan", names.get(0));
    }
}

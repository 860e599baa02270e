/*
 * Signs in as tom, picks Featured in the users filter and checks the listed names and their order
 * against the featured users in the seeded data.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** The featured users: the users list's Featured filter. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedUsersTest extends AppTest {
    @Test
    public void theFeaturedFilterListsTheFeaturedUsers() {
        host.enter("tom@example.org");
        host.select("spFilter", "Featured");
        assertEquals(Arrays.asList("Anna", "Maria", "Paul", "Clara"), UsersLists.names(host));
    }
}

/*
 * Checks paging on the home users list. Sign-in must give a first page of 12, load-more must add a
 * user, and pull-to-refresh must cut the list back to 12, so a refresh replaces the rows instead
 * of appending to them.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Browsing users: pages of 12, the next page on load-more, the first page again on refresh. */
@RunWith(RobolectricTestRunner.class)
public class BrowseUsersTest extends AppTest {
    @Test
    public void theListGrowsByAPageAndARefreshStartsAgain() {
        host.enter("tom@example.org");
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals(12, UsersLists.names(host).size());
        // each card wraps its content, so the screen shows more than the first one, with its name
        String screen = host.screen();
        assertTrue(screen, screen.contains("row 2: name=Julia, 27"));
        // A positive width shows the name view was laid out, not only bound.
        assertTrue(host.rowView("users_list_rv", 0, "name").getWidth() > 0);
        host.more("refreshLayout");
        // 12 rows plus the next page give 13, so the second page holds a single user in this data.
        assertEquals(13, UsersLists.names(host).size());
        host.refresh("refreshLayout");
        assertEquals(12, UsersLists.names(host).size());
    }
}

package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Browsing users (job 31): pages of 12, the next page on load-more, the first page again on refresh. */
@RunWith(RobolectricTestRunner.class)
public class BrowseUsersTest extends AppTest {
    @Test
    public void theListGrowsByAPageAndARefreshStartsAgain() {
        host.enter("tom@example.org");
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals(12, UsersLists.names(host).size());
        host.more("refreshLayout");
        assertEquals(13, UsersLists.names(host).size());
        host.refresh("refreshLayout");
        assertEquals(12, UsersLists.names(host).size());
    }
}

/*
 * Drives the search screen as tom through the shared host helper and checks that the home list
 * holds only the names the filters allow. It first applies one advanced option alone, then reopens
 * the search and combines type, an age range of 25 to 40, a city found by typing "Mun", online
 * status and another advanced option.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.host.AppTest;

/** Refining the search: type, age, city, online and an advanced field; the list follows. */
@RunWith(RobolectricTestRunner.class)
public class SearchFiltersTest extends AppTest {
    @Test
    public void theListShowsOnlyTheUsersTheFiltersAllow() {
        host.enter("tom@example.org");
        // the first option of an advanced field
        host.menu("action_search_refine");
        host.tap("advanced_headline");
        host.choose("Under 160");
        host.tap("btSearch");
        assertEquals(Arrays.asList("Clara"), UsersLists.names(host));
        host.menu("action_search_refine");
        assertEquals(SearchActivity.class, host.current().getClass());
        host.choose("Woman");
        host.type("etAgeFrom", "25");
        host.type("etAgeTo", "40");
        host.tap("location");
        host.type("query", "Mun");
        host.tap("search");
        // Takes the first row of the city results for "Mun" as the location filter.
        host.tapRow("list_rv", 0, null);
        host.tap("online_now");
        host.tap("advanced_headline");
        host.choose("160-180");
        host.tap("btSearch");
        // Searching closes the search screen and returns to the home list.
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals(Arrays.asList("Lena", "Nina"), UsersLists.names(host));
    }
}

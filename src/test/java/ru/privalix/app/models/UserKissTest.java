package ru.privalix.app.models;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Whose profile a kiss opens: the id the list gives, or the kiss's user when the list gives none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserKissTest {
    @Test
    public void aKissWithoutAnIdTakesItsUsersId() {
        Map<String, Object> user = new HashMap<>();
        // The map holds a Long while getUserId returns an Integer, so the expected values are
        // Integers.
        user.put("id", 7L);
        Map<String, Object> kiss = new HashMap<>();
        kiss.put("user", user);
        assertEquals(Integer.valueOf(7), new UserKiss().load(kiss, "inbox").getUserId());
        // Once user_id is present it wins over the nested user's id: 3, not 7.
        kiss.put("user_id", 3L);
        assertEquals(Integer.valueOf(3), new UserKiss().load(kiss, "inbox").getUserId());
    }
}

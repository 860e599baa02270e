package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/**
 * The embed screen shows the embedded content it is given, a protocol-relative source made
 * explicit. Nothing in the app opens it yet, so the test opens it the way NavigationHelper does.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbedTest extends AppTest {
    @Test
    public void theEmbeddedContentIsShown() {
        host.enter("paul@example.org");
        // The source starts with // and has no scheme; the screen must load it with http.
        NavigationHelper.embed(host.current(), "<div><iframe src=\"//127.0.0.1:8089/\"></iframe>A clip</div>");
        host.idle();
        assertEquals(EmbedActivity.class, host.current().getClass());
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) host.find("wvEmbed"));
        // Checked in the data handed to the WebView, since the shown text does not include the
        // src.
        assertTrue(web.getLastLoadData().data, web.getLastLoadData().data.contains("src=\"http://127.0.0.1:8089/\""));
        assertTrue(host.screen(), host.screen().contains("web wvEmbed: A clip"));
    }
}

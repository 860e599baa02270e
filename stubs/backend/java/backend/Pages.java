/*
 * Part of the stand-in backend (see Backend.java): the site's plain web pages that the app opens
 * in its web views.
 */
package backend;

final class Pages {
    private Pages() {}

    /** The page at path, or null for none (404). */
    static Object page(Backend b, String path, String query) {
        switch (path) {
            case "/":
                return html("Home", "<p>The site.</p>");
            default:
                return null;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}

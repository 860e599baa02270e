/*
 * Part of the stand-in backend (see Backend.java): the site's plain web pages that the app opens
 * in its web views: the payment page (a payment stays pending: this server never takes money),
 * the account and login pages a payment returns to, and the video-chat pages, which stand in for
 * the call (devices and a media server this machine lacks).
 */
package backend;

import java.util.Map;

final class Pages {
    private Pages() {}

    /** The page at path, or null for none (404). */
    static Object page(Backend b, String path, String query) {
        switch (path) {
            case "/payment": {
                String id = query == null ? "" : query.replaceAll(".*id=([0-9]+).*", "$1");
                String status = "unknown";
                Object amount = "";
                synchronized (b.store) {
                    for (Map<String, Object> p : b.store.table("payments")) {
                        if (String.valueOf(Social.num(p, "id")).equals(id)) {
                            status = String.valueOf(p.get("status"));
                            amount = p.get("amount");
                        }
                    }
                }
                return html("Payment", "<p>Payment " + id + " of " + amount + ": " + status + ".</p>"
                        + "<p>No payment system is connected here, so nothing is charged.</p>"
                        + "<p><a id=\"back\" href=\"/users/account\">Back to my account</a></p>");
            }
            case "/users/account":
                return html("My account", "<p>Your account.</p>");
            case "/users/login_form":
                return html("Log in", "<p>Log in to continue.</p>");
            case "/chat/janus/videoroom.php":
                return html("Live stream", "<p>The stream needs a camera and a media server, which are not here.</p>");
            case "/chat/janus/videocall.php":
                return html("Video call", "<p>The call needs a camera and a media server, which are not here.</p>");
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

package ru.privalix.app.activities;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;
import ru.privalix.app.host.AppHost;

/** What the chat job tests share: other users' requests. */
final class ChatJobs {
    private ChatJobs() {}

    /** A request to the backend made as another user; "k", "v" pairs, "@e-mail" for a user's id. */
    static String as(AppHost host, String email, String path, String... kv) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        // A trailing key without a value is dropped; a repeated key keeps its first position with
        // the last value.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        return host.backendAs(email, path, form);
    }

    /**
     * The id used when checking stored rows and local data.
     */
    static int id(AppHost host, String email) {
        Store.User u = host.backend().store.userByEmail(email);
        return u.id;
    }
}

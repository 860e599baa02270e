/*
 * Describes a contact-list request for the chatbox module. When registered with BackendManager,
 * its response section under the "chatbox" key reaches handler, which ignores it.
 */
package ru.privalix.app.helpers.backend;

import java.util.HashMap;
import java.util.Map;

public final class ChatboxContactsBackendRequest extends BackendRequest {
    @Override
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        data.put("module", "chatbox");
        data.put("model", "ChatboxContactListModel");
        data.put("method", "backendGetContactList");
        return data;
    }

    @Override
    public String getName() {
        return "chatbox";
    }

    @Override
    public void handler(Map<String, ? extends Object> response) {
        // The contact list response needs no processing here.
    }
}

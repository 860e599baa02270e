/*
 * Fetches the user's account balance during each backend poll and keeps both the logged-in user
 * object and the stored "userData" settings in step with it. getData supplies the request
 * parameters. BackendManager picks the response section under the "user" key returned by getName
 * and passes it to handler.
 */
package ru.privalix.app.helpers.backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

public final class AccountBackendRequest extends BackendRequest {
    @Override
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        data.put("module", "users");
        data.put("model", "UsersModel");
        data.put("method", "backendGetAccount");
        data.put("user[0]", "get_account");
        return data;
    }

    @Override
    public void handler(Map<String, ? extends Object> response) {
        Utils utils = Utils.INSTANCE;
        Map<String, Object> accountData = utils.getMapItem(response, "getAccount");
        if (accountData != null && accountData.containsKey("account")) {
            double account = utils.getDoubleItem(accountData, "account");
            User user = AuthHelper.INSTANCE;
            Double currentAccount = user.getAccount();
            // A missing local balance counts as 0.0. So null locally with 0.0 from the server
            // changes nothing, while 10.0 locally with 12.5 from the server updates both stores to
            // 12.5.
            if ((currentAccount != null ? currentAccount.doubleValue() : 0.0) != account) {
                user.setAccount(account);
                SettingsHelper settings = SettingsHelper.INSTANCE;
                Map<String, Object> userData = settings.get("userData");
                // Edits a new map built from the saved one, or an empty map when none is saved,
                // then stores it back under the same key.
                Map<String, Object> updatedUserData = userData == null
                        ? new LinkedHashMap<>()
                        : new LinkedHashMap<>(userData);
                updatedUserData.put("account", account);
                settings.set("userData", updatedUserData);
            }
        }
    }

    @Override
    public String getName() {
        return "user";
    }
}

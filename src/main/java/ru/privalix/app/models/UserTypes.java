package ru.privalix.app.models;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The user types offered by the site, from the init "properties" ("userTypes" -> "option"); the
 * twin of LookingUserTypes.
 */
public final class UserTypes
{
    /**
     * Process-wide single instance, created lazily under a lock.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Written only under the Companion's lock.
     */
    private static UserTypes instance;

    /**
     * Returns a new map of option key to string value, in the server's order. It is empty when
     * "properties", "userTypes" or "option" is missing.
     */
    public final Map<String, String> get()
    {
        Map<String, String> result = new LinkedHashMap<>();
        // Read again on every call, so changed settings show on the next call.
        Map<String, Object> properties = SettingsHelper.INSTANCE.get("properties");

        if (properties == null) {
            return result;
        }

        Map<String, Object> userTypes = Utils.INSTANCE.getMapItem(properties, "userTypes");

        if (userTypes != null) {
            Map<String, Object> options = Utils.INSTANCE.getMapItem(userTypes, "option");

            if (options != null) {
                for (Map.Entry<String, Object> entry : options.entrySet()) {
                    // Every value is turned into a string by Convert.stringValue.
                    result.put(entry.getKey(), Convert.stringValue(entry.getValue()));
                }
            }
        }

        return result;
    }

    /**
     * Takes the class lock and then the Companion's lock; every path goes through the Companion's
     * lock, so only one instance is made.
     */
    public static final synchronized UserTypes getInstance()
    {
        return Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker is passed as null and not used; it only selects this constructor.
         */
        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        public final synchronized UserTypes getInstance() {
            if (UserTypes.instance == null) {
                UserTypes.instance = new UserTypes();
            }

            return UserTypes.instance;
        }
    }
}

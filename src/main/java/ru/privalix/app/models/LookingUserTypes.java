/*
 * Reads the sought-user-type options from the app settings as a flat code-to-label string map. get
 * walks settings "properties", then "lookingUserTypes", then "option", and returns an empty map
 * when any level is missing. It reads the settings again on every call and caches nothing. The
 * shared instance is created lazily through the Companion.
 */
package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LookingUserTypes
{
    public static final Companion Companion = new Companion(null);
    private static LookingUserTypes instance;

    public final Map<String, String> get()
    {
        Map<String, String> result = new HashMap<>();
        // A new empty map is returned when the settings hold no "properties", so callers never get
        // null.
        Map<String, Object> properties = SettingsHelper.INSTANCE.get("properties");

        if (properties == null) {
            return result;
        }

        Map<String, Object> lookingUserTypes = Utils.INSTANCE.getMapItem(properties, "lookingUserTypes");

        if (lookingUserTypes != null) {
            Map<String, Object> options = Utils.INSTANCE.getMapItem(lookingUserTypes, "option");

            if (options != null) {
                // Each option value is turned into a string through Convert.stringValue, while the
                // keys are kept as they are.
                for (Map.Entry<String, Object> entry : options.entrySet()) {
                    result.put(entry.getKey(), Convert.stringValue(entry.getValue()));
                }
            }
        }

        return result;
    }

    /**
     * This method locks on the LookingUserTypes class and then on the Companion, whose own method
     * does the lazy creation.
     */
    public static final synchronized LookingUserTypes getInstance()
    {
        return Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        /**
         * Creates the single instance on the first call. Because the method is synchronized on the
         * Companion, concurrent first calls cannot make two instances.
         */
        public final synchronized LookingUserTypes getInstance() {
            if (LookingUserTypes.instance == null) {
                LookingUserTypes.instance = new LookingUserTypes();
            }

            return LookingUserTypes.instance;
        }

        public static void getInstance$annotations() {
        }
    }
}

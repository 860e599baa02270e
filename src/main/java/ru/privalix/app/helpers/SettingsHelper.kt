/*
 * Stores app settings in the private "settings" SharedPreferences file and reads them back with a
 * fallback value for each type. A fixed set of keys is also copied to SettingsDatabaseHelper so it
 * can be restored later. Ints and doubles are written as strings, while booleans, floats and
 * string sets use their native preference types, and maps and lists are stored as Gson JSON. Each
 * key must therefore be read with the getter that matches how it was written. Every set operator
 * writes to preferences and then calls onSet, which schedules a delayed database save for the
 * mirrored keys; clear deletes those keys the same way. loadFromDatabase copies the saved values
 * back into preferences and then rebuilds the active module list from the stored "modules" set.
 */
package ru.privalix.app.helpers

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import ru.privalix.app.R
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils

object SettingsHelper {

    /**
     * Preference key names used by more than one method; the push and email values under these
     * keys are stored as the strings "true" or "false", not as native booleans.
     */
    object Key {
        const val FCM_TOKEN = "registrationId"
        const val PUSH_MESSAGES = "pushMessages"
        const val PUSH_VIEW_PROFILE = "pushProfile"
        const val EMAIL_NOTIFICATIONS = "emailNotifications"
    }

    /**
     * Name of the preference file requested through ApplicationHelper in getPrefs.
     */
    private const val SHARED_KEY = "settings"
    private const val AGE_MIN_DEFAULT = 18
    private const val AGE_MAX_DEFAULT = 80
    /**
     * In-memory copy of the device id, filled once by getDeviceID and reused after that.
     */
    private var uniqueID: String? = null
    /**
     * Opened lazily by getPrefs; while it is null, every read returns its fallback and every write
     * is skipped through the safe-call chains.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Written by set(key, Map), loadFromDatabase and the namespace getter, and read only by the
     * namespace getter, so a namespace named like a cached key such as "properties" is served from
     * that key's map.
     */
    private val cache = HashMap<String, Map<String, Any>>()
    private val cacheFilters = HashMap<String, Map<String, String>>()

    /**
     * Every module name the app knows; its order decides the order of modules after
     * setActiveModules.
     */
    private var dependencies = arrayOf(
        "blacklist",
        "chatbox",
        "countries",
        "favourites",
        "file_uploads",
        "friendlist",
        "kisses",
        "like_me",
        "media",
        "my_guests",
        "nearest_users",
        "payments",
        "services",
        "spam",
        "tickets",
        "users",
        "users_connections",
        "users_payments",
        "videochat",
        "virtual_gifts",
        "winks"
    )

    /**
     * Starts as every entry of dependencies, so all modules count as active until setActiveModules
     * first runs.
     */
    private var modules = ArrayList<String>(dependencies.asList())

    /**
     * Lazy open; later calls reuse the stored instance instead of asking ApplicationHelper again.
     */
    private fun getPrefs(): SharedPreferences? {
        if (sharedPreferences == null) {
            sharedPreferences = ApplicationHelper.getApplicationSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    /**
     * Turns a missing or empty value into null, and also returns null if reading throws, for
     * example when the key holds a non-string type.
     */
    private fun getString(key: String): String? {
        try {
            val value = getPrefs()?.getString(key, "")
            return if (value == null || value.isEmpty()) null else value
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Reads a JSON array of string maps; a missing value gives an empty list, and a parse failure
     * is reported through Report.crash and also gives an empty list.
     */
    fun getAdMobBanners(): ArrayList<Map<String, String>> {

        val key = "admob_banners"
        val settings = getPrefs()?.getString(key, "")
        if (settings == null || settings.isEmpty()) {
            return ArrayList()
        }
        var result = ArrayList<Map<String, String>>()
        try {
            result = Gson().fromJson(settings, object : TypeToken<ArrayList<Map<String, String>>>() {}.type)
        } catch (e: Exception) {
            Report.crash("Settings::get $settings", e)
        }

        return result!!
    }

    /**
     * Falls back to the admobId string resource when nothing is stored, and to an empty string
     * when there is no application instance.
     */
    fun getAdmobAppId(): String? {

        var result = getString("admob_appid")
        if (result == null || result.isEmpty()) {
            result = ApplicationHelper.getInstance()?.applicationContext?.getString(R.string.admobId) ?: ""
        }

        return result

    }

    /**
     * A stored value that is zero or below, including an unset or unparseable one that getInt
     * turns into 0, is replaced by the string resource; if there is no application instance, "15"
     * is parsed instead.
     */
    fun getAdmobInterstitialCount(): Int {

        var result = getInt("admob_interstitial_count")
        if (result <= 0) {
            result = Convert.intValue(ApplicationHelper.getInstance()?.applicationContext?.getString(R.string.admobInnterstitialCount) ?: "15")
        }

        return result

    }

    fun getAgeMax(): Int {

        // Reparses the JSON stored under "properties" on each call through get(key) and does not
        // read the cache.
        val properties = this["properties"] ?: return AGE_MAX_DEFAULT
        val age = Utils.getMapItem(properties, "age")
        // The default applies only when there is no "age" map; once that map exists, the result is
        // whatever Utils.getIntItem returns for "max".
        return if (age != null) Utils.getIntItem(age, "max") else AGE_MAX_DEFAULT

    }

    fun getAgeMin(): Int {

        val properties = this["properties"] ?: return AGE_MIN_DEFAULT
        val age = Utils.getMapItem(properties, "age")
        return if (age != null) Utils.getIntItem(age, "min") else AGE_MIN_DEFAULT

    }

    /**
     * Reads a native boolean, so it only matches keys written through set(key, Boolean); an absent
     * key or missing preferences give false.
     */
    fun getBoolean(key: String): Boolean {
        val prefs = getPrefs()
        return prefs?.getBoolean(key, false) ?: false
    }

    /**
     * Returns the "abbr" entry of the "currency" map in the stored properties, or "$" when
     * properties, the currency map or the abbreviation is absent or the abbreviation is empty.
     */
    fun getCurrency(): String {

        val properties = this["properties"] ?: return "$"
        if (properties.containsKey("currency")) {
            val currency = Utils.getMapItem(properties, "currency")
            if (currency != null) {
                if (currency.containsKey("abbr")) {
                    val value = Utils.getStringItem(currency, "abbr")
                    return if (value.isEmpty()) "$" else value
                }
            }
        }
        return "$"

    }

    /**
     * Synchronized so that two first calls cannot both create and store a different UUID.
     */
    @Synchronized
    fun getDeviceID(): String? {

        if (uniqueID == null) {
            uniqueID = getString("PREF_UNIQUE_ID")
        }
        // Runs only when no id was stored earlier; the new UUID is persisted through set(String),
        // and onSet does nothing for this key.
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString()
            set("PREF_UNIQUE_ID", uniqueID!!)
        }
        return uniqueID

    }

    /**
     * Expects the string form written by set(key, Double); an empty, missing or unreadable value
     * gives 0.0.
     */
    fun getDouble(key: String): Double {

        return try {
            val value = getPrefs()?.getString(key, "")
            if (value == null || value.isEmpty()) 0.0 else Convert.doubleValue(value)
        } catch (e: Exception) {
            0.0
        }

    }

    /**
     * Defaults to true when nothing is stored, because getString turns an absent value into null.
     */
    fun getEmailNotification(): Boolean {

        val value = getString(Key.EMAIL_NOTIFICATIONS)
        return if (value != null) Convert.booleanValue(value) else true

    }

    fun getEngagedLikeMe(): Boolean {

        return getBoolean("engaged_like_me")

    }

    fun getEngagedNearestUsers(): Boolean {

        return getBoolean("engaged_nearest_users")

    }

    fun getFcmRegToken(): String? {
        return getString(Key.FCM_TOKEN)
    }

    /**
     * Parses the JSON map stored under "filters"; an absent value gives an empty map, and a parse
     * failure is reported and also gives an empty map.
     */
    fun getFilters(): HashMap<String, String> {

        val filters = getPrefs()?.getString("filters", "")
        if (filters == null || filters.isEmpty()) {
            return HashMap()
        }
        var result = HashMap<String, String>()
        try {
            result = Gson().fromJson(filters, object : TypeToken<HashMap<String, String>>() {}.type)
        } catch (e: Exception) {
            Report.crash("Settings::get $filters", e)
        }

        return result!!

    }

    fun getIncomingChatId(): Int {
        return getInt("incoming_chat_id")
    }

    fun getIncomingNotificationId(): Int {
        return getInt("incoming_notification_id")
    }

    /**
     * Reads the string written by set(key, Int); a key that holds another type throws inside
     * getString and gives 0.
     */
    fun getInt(key: String): Int {

        return try {
            val value = getPrefs()?.getString(key, "0")
            if (value == null || value.isEmpty()) 0 else Convert.intValue(value)
        } catch (e: Exception) {
            0
        }

    }

    fun getLastNotificationId(): Int {
        return getInt("last_notification_id")
    }

    fun getLatitude(): Double {
        return getDouble("latitude")
    }

    fun getLongitude(): Double {
        return getDouble("longitude")
    }

    /**
     * 0 means unset or unparseable and becomes 50, so a stored radius of 0 cannot be told apart
     * from the default.
     */
    fun getNearestRadius(): Int {

        val result = getInt("nearest_radius")
        return if (result == 0) 50 else result

    }

    fun getPushMessages(): Boolean {

        val value = getString(Key.PUSH_MESSAGES)
        return if (value != null) Convert.booleanValue(value) else true

    }

    fun getPushViewProfile(): Boolean {

        val value = getString(Key.PUSH_VIEW_PROFILE)
        return if (value != null) Convert.booleanValue(value) else true

    }

    fun getServiceDirect(): Boolean {
        return getBoolean("service_direct")
    }

    /**
     * Returns null both for an absent key and for one that holds a non-set type, since the
     * exception is caught.
     */
    fun getSet(key: String): Set<String>? {
        return try {
            getPrefs()?.getStringSet(key, null)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Order of fallbacks: the stored value, then the subscription string resource, then "premium"
     * when there is no application instance.
     */
    fun getSubscription(): String {
        return getString("subscription")
            ?: ApplicationHelper.getInstance()?.getString(R.string.subscription)
            ?: "premium"
    }

    fun getSubscriptionDirect(): Boolean {
        return getBoolean("subscription_direct")
    }

    fun getUserSessionCount(): Int {
        return getInt("user_session_count")
    }

    /**
     * True if either the stored flag or the hide_ads string resource is true; if there is no
     * application instance, the literal false is passed to Convert.booleanValue.
     */
    fun isHideAds(): Boolean {
        return getBoolean("hide_ads") || Convert.booleanValue(
            ApplicationHelper.getInstance()?.applicationContext?.getString(R.string.hide_ads) ?: false
        )
    }

    fun isPlayGlobal(): Boolean {
        return getBoolean("is_play_global")
    }

    fun isWelcomeDone(): Boolean {
        return getBoolean("welcome_done")
    }

    fun saveEmailNotification(value: Boolean) {
        set(Key.EMAIL_NOTIFICATIONS, if (value) "true" else "false")
    }

    /**
     * The only setter that also fills the cache, and it caches the caller's map object itself
     * before onSet may mirror it as JSON.
     */
    operator fun set(key: String, value: Map<String, Any>) {
        getPrefs()?.edit()?.putString(key, Gson().toJson(value))?.apply()
        cache[key] = value
        onSet(key, value)
    }

    /**
     * Rebuilds modules as the intersection of dependencies and the stored "modules" set, in
     * dependencies order; for example, a stored {"users", "chatbox", "other"} gives ["chatbox",
     * "users"]. An absent or empty set leaves no active modules.
     */
    fun setActiveModules() {

        modules.clear()

        val set = getSet("modules")
        if (set != null && set.isNotEmpty()) {
            modules.addAll(dependencies.asList())
            modules.retainAll(set)
        }

    }

    /**
     * Writes directly instead of through a set operator, so it does not run onSet and no database
     * copy is made.
     */
    fun setAdMobBanners(value: ArrayList<Map<String, String>>) {
        getPrefs()?.edit()?.putString("admob_banners", Gson().toJson(value))?.apply()
    }

    fun setAdmobAppId(value: String) {
        set("admob_appid", value)
    }

    fun setAdmobInterstitialCount(count: Int) {
        set("admob_interstitial_count", count)
    }

    fun setEngagedLikeMe(b: Boolean) {
        set("engaged_like_me", b)
    }

    fun setEngagedNearestUsers(b: Boolean) {
        set("engaged_nearest_users", b)
    }

    fun setFcmRegToken(value: String?) {
        if (value != null) {
            set(Key.FCM_TOKEN, value)
        }
    }

    /**
     * Stores filters as JSON for getFilters; cacheFilters is written here but getFilters does not
     * read it.
     */
    fun setFilters(filters: HashMap<String, String>) {

        getPrefs()?.edit()?.putString("filters", Gson().toJson(filters))?.apply()
        cacheFilters["filters"] = filters

    }

    fun setHideAds(value: Boolean) {
        set("hide_ads", value)
    }

    /**
     * Writes two separate entries, each stored as a string through set(key, Int).
     */
    fun setIncomingNotificationId(notification_id: Int, chat_id: Int) {
        set("incoming_notification_id", notification_id)
        set("incoming_chat_id", chat_id)
    }

    fun setLastNotificationId(id: Int) {
        set("last_notification_id", id)
    }

    fun setLatitude(value: Double) {
        set("latitude", value)
    }

    fun setLongitude(value: Double) {
        set("longitude", value)
    }

    fun setNearestRadius(radius: Int) {
        set("nearest_radius", radius)
    }

    fun setPlayGlobal(value: Boolean) {
        set("is_play_global", value)
    }

    fun setPushMessages(value: Boolean) {
        set(Key.PUSH_MESSAGES, if (value) "true" else "false")
    }

    fun setPushViewProfile(value: Boolean) {
        set(Key.PUSH_VIEW_PROFILE, if (value) "true" else "false")
    }

    fun setServiceDirect(value: Boolean) {
        set("service_direct", value)
    }

    fun setSubscription(subscription: String) {
        set("subscription", subscription)
    }

    fun setSubscriptionDirect(value: Boolean) {
        set("subscription_direct", value)
    }

    fun setUserSessionCount(count: Int) {
        set("user_session_count", count)
    }

    fun setWelcomeDone(value: Boolean = true) {
        set("welcome_done", value)
    }

    /**
     * Stored as is, so an empty string reads back through getString as null.
     */
    operator fun set(key: String, value: String) {
        getPrefs()?.edit()?.putString(key, value)?.apply()
        onSet(key, value)
    }

    /**
     * Stored as text through Convert.stringValue so that getInt can parse it back.
     */
    operator fun set(key: String, value: Int) {
        getPrefs()?.edit()?.putString(key, Convert.stringValue(value))?.apply()
        onSet(key, value)
    }

    /**
     * Reparses the stored JSON on each call and never consults the cache; an empty value or a
     * parse failure gives null.
     */
    operator fun get(key: String): Map<String, Any>? {

        val settings = getPrefs()?.getString(key, "")
        if (settings == null || settings.isEmpty()) {
            return null
        }
        return try {
            Gson().fromJson(settings, object : TypeToken<Map<String, Any>>() {}.type)
        } catch (e: Exception) {
            null
        }

    }

    /**
     * The only setter that writes a native float, which matches getFloat.
     */
    operator fun set(key: String, value: Float) {
        getPrefs()?.edit()?.putFloat(key, value)?.apply()
        onSet(key, value)
    }

    /**
     * Stored as text so that getDouble can parse it back; getFloat on the same key gives 0f.
     */
    operator fun set(key: String, value: Double) {
        getPrefs()?.edit()?.putString(key, Convert.stringValue(value))?.apply()
        onSet(key, value)
    }

    operator fun set(key: String, value: Boolean) {
        getPrefs()?.edit()?.putBoolean(key, value)?.apply()
        onSet(key, value)
    }

    /**
     * A set stored under "modules" is also mirrored by onSet, but the active list only changes
     * when setActiveModules runs.
     */
    operator fun set(key: String, value: Set<String>) {
        getPrefs()?.edit()?.putStringSet(key, value)?.apply()
        onSet(key, value)
    }

    // Mirrors selected settings into the settings database in the background
    private fun onSet(key: String, value: Any) {

        // Each mirrored key gets its own single-thread scheduler that saves the value after 100 ms
        // and is shut down at once. By default the executor still runs delayed tasks it already
        // holds, so the save happens. Booleans are saved as "1" or "0", maps and sets as JSON, and
        // other values as plain strings.
        when (key) {
            "admob_appid" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("admob_appid", Convert.stringValue(value))
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
            "admob_interstitial_count" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("admob_interstitial_count", Convert.stringValue(value))
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
            "modules" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("modules", Gson().toJson(value))
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
            "properties" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("properties", Gson().toJson(value))
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
            "service_direct" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("service_direct", if (Convert.booleanValue(value)) "1" else "0")
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
            "subscription_direct" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("subscription_direct", if (Convert.booleanValue(value)) "1" else "0")
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
            "userData" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("userData", Gson().toJson(value))
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
            "welcome_done" -> Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.save("welcome_done", if (Convert.booleanValue(value)) "1" else "0")
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
        }

    }

    /**
     * Removes the key from the cache and from preferences right away; the database delete for a
     * mirrored key runs 100 ms later on its own scheduler.
     */
    fun clear(key: String) {
        if (cache.containsKey(key)) {
            cache.remove(key)
        }
        getPrefs()?.edit()?.remove(key)?.apply()
        // The same eight keys that onSet mirrors, so that a cleared key is not restored by
        // loadFromDatabase.
        if (key in arrayOf(
                "userData",
                "properties",
                "modules",
                "subscription_direct",
                "service_direct",
                "admob_appid",
                "admob_interstitial_count",
                "welcome_done"
            )
        ) {
            Executors.newSingleThreadScheduledExecutor().also { it.schedule(
                {
                    SettingsDatabaseHelper.delete(key)
                },
                100,
                TimeUnit.MILLISECONDS
            ); it.shutdown() }
        }
    }

    /**
     * Each namespace is parsed from its own preference file once and then served from the cache.
     * Later changes to that file are not seen. When the key is absent, nothing is parsed and an
     * empty map is cached.
     */
    operator fun get(key: String, namespace: String): Any? {

        // The namespace, not the key, decides whether parsing happens, so a later call with
        // another key in a cached namespace does not read preferences again.
        if (!cache.containsKey(namespace)) {
            // Gson returns null for a null JSON string, which is the absent-key case here.
            val result1: HashMap<String, Any>? = Gson().fromJson(
                ApplicationHelper.getInstance()?.applicationContext?.getSharedPreferences(
                    namespace,
                    Context.MODE_PRIVATE
                )
                    ?.getString(key, null),
                object : TypeToken<HashMap<String, Any>>() {}.type
            )
            cache[namespace] = result1 ?: HashMap()
        }
        val result2 = cache[namespace]
        // Looks up the same key inside the parsed map, so the stored JSON is expected to hold an
        // entry named after its own key.
        return if (result2 == null) null else if (result2.containsKey(key)) result2[key] else null

    }

    @JvmStatic
    fun loadFromDatabase() {

        // Language data is loaded before the settings are restored.
        LanguagePages.loadFromDatabase()
        LanguagesHelper.loadFromDatabase()

        var value = SettingsDatabaseHelper.getByGid("userData")
        if (value != null) {
            var properties: Map<String, Any>? = null
            try {
                properties = Gson().fromJson(value, object : TypeToken<Map<String, Any>>() {}.type)
            } catch (e: Exception) {
            }
            if (properties != null) {
                // A positive user id from AuthHelper.load causes Utils.setFcmRegToken to be called
                // before userData is written back to preferences.
                val id = AuthHelper.load(properties).id
                if (id != null && id > 0) {
                    Utils.setFcmRegToken()
                }
                // Restored values are written straight to the editor instead of through set, so
                // onSet does not save them back to the database.
                getPrefs()?.edit()?.putString("userData", Gson().toJson(properties))?.apply()
                cache["userData"] = properties
            }
        }

        value = SettingsDatabaseHelper.getByGid("properties")
        if (value != null) {
            var properties: Map<String, Any>? = null
            try {
                properties = Gson().fromJson(value, object : TypeToken<Map<String, Any>>() {}.type)
            } catch (e: Exception) {
            }
            if (properties != null) {
                getPrefs()?.edit()?.putString("properties", Gson().toJson(properties))?.apply()
                cache["properties"] = properties
            }
        }

        // The modules JSON saved by onSet is parsed back into a string set and stored natively,
        // the form that getSet reads.
        value = SettingsDatabaseHelper.getByGid("modules")
        if (value != null) {
            var array: Set<String>? = null
            try {
                array = Gson().fromJson(value, object : TypeToken<Set<String>>() {}.type)
            } catch (e: Exception) {
            }
            if (array != null) {

                getPrefs()?.edit()?.putStringSet("modules", array)?.apply()

            }
        }

        value = SettingsDatabaseHelper.getByGid("subscription_direct")
        if (value != null) {
            // Mirrored booleans were saved as "1" or "0", so only "1" restores true.
            getPrefs()?.edit()?.putBoolean("subscription_direct", value == "1")?.apply()
        }

        value = SettingsDatabaseHelper.getByGid("service_direct")
        if (value != null) {
            getPrefs()?.edit()?.putBoolean("service_direct", value == "1")?.apply()
        }

        value = SettingsDatabaseHelper.getByGid("admob_appid")
        if (value != null) {
            getPrefs()?.edit()?.putString("admob_appid", value)?.apply()
        }

        value = SettingsDatabaseHelper.getByGid("admob_interstitial_count")
        if (value != null) {
            getPrefs()?.edit()?.putString("admob_interstitial_count", value)?.apply()
        }

        value = SettingsDatabaseHelper.getByGid("welcome_done")
        if (value != null) {
            getPrefs()?.edit()?.putBoolean("welcome_done", value == "1")?.apply()
        }

        // Runs after "modules" has been written; apply updates the in-memory preferences at once,
        // so getSet sees the restored set.
        setActiveModules()

    }

    /**
     * Returns the modules list itself, which setActiveModules clears and refills in place.
     */
    @JvmStatic
    val activeModules: List<String>
        @JvmName("activeModulesList") get() = modules

    /*
     * Callers use both the get/set functions and property syntax; the property accessors below
     * have other JVM names so the two forms do not clash.
     */
    @JvmStatic
    fun getActiveModules(): List<String> = modules

    val subscription: String
        @JvmName("subscriptionValue") get() = getSubscription()

    val currency: String
        @JvmName("currencyValue") get() = getCurrency()

    val filters: HashMap<String, String>
        @JvmName("filtersValue") get() = getFilters()

    val emailNotification: Boolean
        @JvmName("emailNotificationValue") get() = getEmailNotification()

    val incomingNotificationId: Int
        @JvmName("incomingNotificationIdValue") get() = getIncomingNotificationId()

    /**
     * The getter and setter share a JVM name, which works because their signatures differ.
     */
    var lastNotificationId: Int
        @JvmName("lastNotificationIdValue") get() = getLastNotificationId()
        @JvmName("lastNotificationIdValue") set(value) = setLastNotificationId(value)

    /**
     * The getter and setter are renamed separately so they do not clash with the isPlayGlobal and
     * setPlayGlobal functions above.
     */
    var isPlayGlobal: Boolean
        @JvmName("isPlayGlobalValue") get() = isPlayGlobal()
        @JvmName("playGlobalValue") set(value) = setPlayGlobal(value)

    var latitude: Double
        @JvmName("latitudeValue") get() = getLatitude()
        @JvmName("latitudeValue") set(value) = setLatitude(value)

    var longitude: Double
        @JvmName("longitudeValue") get() = getLongitude()
        @JvmName("longitudeValue") set(value) = setLongitude(value)

    var nearestRadius: Int
        @JvmName("nearestRadiusValue") get() = getNearestRadius()
        @JvmName("nearestRadiusValue") set(value) = setNearestRadius(value)

    var pushMessages: Boolean
        @JvmName("pushMessagesValue") get() = getPushMessages()
        @JvmName("pushMessagesValue") set(value) = setPushMessages(value)

    var pushViewProfile: Boolean
        @JvmName("pushViewProfileValue") get() = getPushViewProfile()
        @JvmName("pushViewProfileValue") set(value) = setPushViewProfile(value)

    var engagedNearestUsers: Boolean
        @JvmName("engagedNearestUsersValue") get() = getEngagedNearestUsers()
        @JvmName("engagedNearestUsersValue") set(value) = setEngagedNearestUsers(value)

    var fcmRegToken: String?
        @JvmName("fcmRegTokenValue") get() = getFcmRegToken()
        @JvmName("fcmRegTokenValue") set(value) = setFcmRegToken(value)

    /**
     * Reads a native float, so a key stored through set(key, Double) or set(key, Int) throws here
     * and gives 0f.
     */
    fun getFloat(key: String): Float {
        return try {
            getPrefs()?.getFloat(key, 0f) ?: 0f
        } catch (e: Exception) {
            0f
        }
    }

}

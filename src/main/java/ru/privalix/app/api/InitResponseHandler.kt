/*
 * Applies the reply to the mobile init request to the app's shared stores, then reports the result
 * to an InitResponse. If the response passes the check and has no errors, each section of the
 * "data" map goes to its own helper: language pages, language list and active language, user
 * session, properties, enabled modules, direct flags and AdMob settings. A missing languages,
 * userData, properties or modules section clears its store, while a missing banner list keeps the
 * old banners. Init markers are then written 100 ms later on another thread, and the caller's two
 * success methods run, the map one first.
 */
package ru.privalix.app.api

import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.ResponseChecks
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Language

class InitResponseHandler(private val handler: MobileApiClient.InitResponse) : ApiClient.ApiResponseHandler() {

    override fun onSuccess(
        response: MutableMap<String, Any?>,
        error: ArrayList<ApiClient.ApiMessage>,
        success: ArrayList<ApiClient.ApiMessage>
    ) {
        // When the check rejects the response, the caller gets the "access_denied" text and the
        // return skips super.onSuccess.
        if (!ResponseChecks.isSuccess(response)) {
            handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
            return
        }

        // A non-empty error list sends its texts to the caller and leaves every store untouched; a
        // reply with no "data" map gets the "error_api_response" text.
        if (error.isEmpty()) {
            Utils.getMapItem(response, "data")
                ?.let {

                    Utils.getMapItem(it, "l")?.also { array ->
                        LanguagePages.set(array)
                    }

                    // Список языков
                    Utils.getMapItem(it, "languages")?.also { array ->

                        val languageCode = LanguagesHelper.getActiveLanguage()?.code

                        // An entry whose value is not a map, or that fails to load, throws and is
                        // skipped, so one bad entry does not drop the rest.
                        array.forEach { item ->
                            try {
                                LanguagesHelper.set(Language().load(item.value as Map<String, Any>, languageCode))
                            }
                            catch (ignored: Exception) { }
                        }
                    } ?: run {
                        LanguagesHelper.clear()
                    }

                    // The active language changes only when the loaded language has an id; any
                    // exception keeps the current one.
                    Utils.getMapItem(it, "language")?.also { array ->
                        try {
                            Language().load(array).id?.also { langId ->
                                LanguagesHelper.setActiveLanguage(langId)
                            }
                        }
                        catch (ignored: Exception) {

                        }
                    }

                    // A null id counts as 0, so only a positive id registers the FCM token; the
                    // user data is stored either way.
                    Utils.getMapItem(it, "userData")?.also { array ->

                        // Авторизирован ли пользователь
                        if ((AuthHelper.load(array).id ?: 0) > 0) {
                            // Регистрируем FCM токен
                            Utils.setFcmRegToken()
                        }

                        SettingsHelper.set("userData", array)
                    } ?: run {
                        AuthHelper.clearSession()
                    }

                    Utils.getMapItem(it, "properties")?.also { array ->
                        SettingsHelper.set("properties", array)
                    } ?: run {
                        SettingsHelper.clear("properties")
                    }

                    // Only keys whose value converts to true are kept, and "favorites" also adds
                    // "favourites"; for example {"news": true, "favorites": true, "chat": false}
                    // gives {news, favorites, favourites}.
                    Utils.getMapItem(it, "modules")?.also { array ->

                        val modules = ModuleNameSet()

                        array.forEach { item ->

                            if (Convert.booleanValue(item.value)) {

                                val moduleName = item.key

                                modules.add(moduleName)

                                if (moduleName == "favorites") {
                                    modules.add("favourites")
                                }
                            }
                        }
                        SettingsHelper.set("modules", modules)
                        // Runs only after the new set is saved, and not at all when the section is
                        // missing.
                        SettingsHelper.setActiveModules()
                    } ?: run {
                        SettingsHelper.clear("modules")
                    }

                    // These setters run on every successful init, with whatever the getters return
                    // for an absent key.
                    SettingsHelper.setSubscriptionDirect(Utils.getBooleanItem(it, "subscription_direct"))
                    SettingsHelper.setServiceDirect(Utils.getBooleanItem(it, "service_direct"))

                    SettingsHelper.setAdmobAppId(Utils.getStringItem(it, "admob_appid"))
                    SettingsHelper.setAdmobInterstitialCount(Utils.getIntItem(it, "interstitial_count"))

                    // admob_banners
                    Utils.getListItem(it, "admob_banners")?.also { array ->

                        val banners = ArrayList<Map<String, String>>()

                        // The cast checks only that an item is a Map, not its key and value types;
                        // non-map items throw and are skipped.
                        array.forEach { item ->
                            try {
                                banners.add(item as Map<String, String>)
                            }
                            catch (ignored: Exception) {

                            }
                        }

                        // Обновление баннеров
                        SettingsHelper.setAdMobBanners(banners)
                    }

                    // Shutting down right after scheduling still lets the pending task run, since
                    // the executor by default keeps delayed tasks after shutdown.
                    Executors.newSingleThreadScheduledExecutor().also { it.schedule({

                        SettingsDatabaseHelper.save("init","1")
                        // The value is the current time in seconds plus three days (259200 s); at
                        // 1000 s it stores "260200".
                        SettingsDatabaseHelper.save("init_tstamp",
                            ((Date().time / 1000) + (24*60*60*3)).toString()
                        )

                    }, 100, TimeUnit.MILLISECONDS); it.shutdown() }

                    handler.onSuccess(response as Map<String, Any>)
                    handler.onSuccess()

                }
                ?: handler.onFailure(arrayOf(LanguagePages.get("error_api_response")))
        }
        else {
            handler.onFailure(error.map {
                it.text
            }.toTypedArray())
        }

        // Runs after the caller was notified, on every path past the access check.
        super.onSuccess(
            response,
            error,
            success
        )
    }

    override fun onFailure(
        response: MutableMap<String, Any?>,
        error: ArrayList<ApiClient.ApiMessage>,
        success: ArrayList<ApiClient.ApiMessage>
    ) {
        handler.onFailure(
            ArrayList<String>()
                .also {
                    // A transport failure with no messages reaches the caller as an empty array.
                    error.forEach { message ->
                        it.add(message.text)
                    }
                }
                .toTypedArray()
        )

        super.onFailure(
            response,
            error,
            success
        )
    }
}

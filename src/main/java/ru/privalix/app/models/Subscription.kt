/*
 * Builds a subscription plan from a decoded key-value map, reading its text in the app's active
 * language. The language id is fixed once when the object is created, and load then fills the
 * scalar fields, a filtered list of periods and a flat list of access permissions, each tagged
 * with its module. Malformed entries in either list are skipped rather than failing the whole
 * load.
 */
package ru.privalix.app.models

import java.util.Date

import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.utils.Utils

class Subscription {

    var id: Int? = 0
    var gid: String? = null
    var purchased: Boolean? = false
    var trial: Boolean? = false
    var default: Boolean? = false
    var name: String? = ""
    var description: String? = ""
    var price: Double? = 0.0
    var isEnabled: Boolean? = false
    var dateCreated: Date? = null
    var expire: Date? = null
    var periods: ArrayList<SubscriptionPeriod>? = null
    var access: ArrayList<AccessPermissions>? = null
    var periodCount: Int? = 0
    var periodType: String? = null
    /**
     * Set once in init, so a language switch after construction does not change which name and
     * description keys this instance reads.
     */
    private val currentLangId: Int


    init {
        // Falls back to 1 when no active language is available.
        currentLangId = LanguagesHelper.getActiveLanguage()?.id ?: 1
    }

    fun load(data: Map<String, Any?>): Subscription {
        id = Utils.getIntItem(data, "id")
        gid = Utils.getStringItem(data, "gid")
        purchased = Utils.getBooleanItem(data, "is_purchased")
        trial = Utils.getBooleanItem(data, "is_trial")
        default = Utils.getBooleanItem(data, "is_default")
        // The key is suffixed with the language id, so with language 2 this reads "name_2"; other
        // languages' names are ignored.
        name = Utils.getStringItem(data, "name_$currentLangId")
        description = Utils.getStringItem(data, "description_$currentLangId")
        price = Utils.getDoubleItem(data, "price")
        periodCount = Utils.getIntItem(data, "period_count")
        periodType = Utils.getStringItem(data, "period_type")
        expire = Utils.getDateItem(data, "expire", "yyyy-MM-dd HH:mm:ss")
        // A fresh list on every call, so loading twice does not accumulate periods.
        periods = arrayListOf()
        Utils.getListItem(data, "periods")?.forEach { p ->
            try {
                val period = SubscriptionPeriod().load(p as Map<String, Any?>)
                // Keeps a period only if its id is positive or its name is non-empty; for example,
                // id 0 with an empty name is dropped.
                if ((period.id != null && (period.id ?: 0) > 0) || !period.name.isNullOrEmpty()) periods?.add(period)
            } catch (e: Exception) {
            }
        }
        access = arrayListOf()
        // The "access" map holds module keys whose values are maps of permission entries; each
        // entry becomes one AccessPermissions tagged with that module key.
        Utils.getMapItem(data, "access")?.forEach { accessMap ->
            try {
                (accessMap.value as Map<String, Any?>).forEach {
                    // The inner try skips one bad entry; the outer try skips a module whose value
                    // is not a map.
                    try {
                        val access = AccessPermissions().load(it.value as Map<String, Any?>)
                        access.module = accessMap.key
                        this.access?.add(access)
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
        return this
    }

}

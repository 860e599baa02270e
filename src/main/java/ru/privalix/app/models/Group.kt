/*
 * Represents a group built from a key-value map. load reads the scalar fields, rebuilds the
 * periods list from SubscriptionPeriod entries and flattens the nested access map into
 * AccessPermissions objects. Both lists are recreated on every load, and bad entries are skipped
 * rather than failing the load. data turns the scalar fields back into string values.
 */
package ru.privalix.app.models

import ru.privalix.app.helpers.utils.Utils

class Group {
    var id: Int?
    var gid: String?
    var name: String?
    var description: String?
    var priority: Int?

    var active: Boolean?
    var standard: Boolean?

    var periods: ArrayList<SubscriptionPeriod>?

    var access: ArrayList<AccessPermissions>?

    val data: HashMap<String, String>
        get() {
            val data = HashMap<String, String>()

            // Null fields are left out. Name and description are written under "name" and
            // "description", although load reads them from "current_name" and
            // "current_description".
            if (this.id != null) data["id"] = this.id.toString()

            if (this.gid != null) data["gid"] = this.gid!!
            if (this.name != null) data["name"] = this.name!!
            if (this.description != null) data["description"] = this.description!!

            if (this.priority != null) data["priority"] = this.priority.toString()

            return data
        }

    init {
        this.id = null

        this.gid = null
        this.name = null
        this.description = null
        this.priority = null

        this.active = null
        this.standard = null

        this.periods = null

        this.access = null
    }

    fun load(data: Map<String, Any?>): Group {
        this.id = Utils.getIntItem(data, "id")

        this.gid = Utils.getStringItem(data, "gid")
        this.name = Utils.getStringItem(data, "current_name")
        this.description = Utils.getStringItem(data, "current_description")

        this.priority = Utils.getIntItem(data, "priority")

        this.active = Utils.getBooleanItem(data, "is_active")
        this.standard = Utils.getBooleanItem(data, "is_default")

        this.periods = ArrayList()
        val periods: List<Any>? = Utils.getListItem(data, "periods")
        if (periods != null) {
            for (value in periods) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    this.periods?.add(SubscriptionPeriod().load(value as Map<String, Any>))
                } catch (ex: Exception) {
                }
            }
        }

        this.access = ArrayList()
        // access is two levels deep: each zone name maps to a map of entries, and each entry is a
        // permission map; the keys at both levels are dropped.
        val accessZones: Map<String, Any>? = Utils.getMapItem(data, "access")
        if (accessZones != null) {
            for (zone in accessZones.entries) {
                // The outer try skips a zone whose value is not a map, and the inner one skips a
                // single bad entry. So {"a": {"x": {...}, "y": {...}}, "b": "text"} yields two
                // permissions.
                try {
                    val value = zone.value
                    @Suppress("UNCHECKED_CAST")
                    for ((_, value1) in value as Map<String, Any>) {
                        try {
                            @Suppress("UNCHECKED_CAST")
                            this.access?.add(AccessPermissions().load(value1 as Map<String, Any>))
                        } catch (ex: Exception) {
                        }
                    }
                } catch (ex: Exception) {
                }
            }
        }

        return this
    }
}

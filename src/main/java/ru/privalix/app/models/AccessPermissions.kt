/*
 * Holds one access permission entry read from a key-value map. load copies the module, name,
 * description and availability fields, keeps the nested list entries that are maps, and returns
 * the same instance so it can be chained after construction, as Group does for each access entry.
 */
package ru.privalix.app.models

import ru.privalix.app.helpers.utils.Utils

class AccessPermissions {
    var module: String?
    var name: String?
    var description: String?
    var list: ArrayList<Map<String, Any>>
    var available: Boolean?

    val data: HashMap<String, String>
        get() {
            val data = HashMap<String, String>()
            return data
        }

    init {
        this.module = null
        this.name = null
        this.description = null
        this.list = ArrayList()
        this.available = null
    }

    fun load(data: Map<String, Any?>): AccessPermissions {

        this.module = Utils.getStringItem(data, "module")
        this.name = Utils.getStringItem(data, "name")
        this.description = Utils.getStringItem(data, "description")

        // A literal "false" description is stored as an empty string.
        if (this.description == "false") this.description = ""

        // Cleared first so that loading again replaces the list instead of appending to it.
        this.list.clear()

        val listNull: List<Any>? = Utils.getListItem(data, "list")
        if (listNull != null) {
            for (result in listNull) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val map = result as Map<String, Any>

                    this.list.add(map)
                } catch (ex: Exception) {
                }
            }
        }

        this.available = Utils.getBooleanItem(data, "is_available")

        return this
    }
}

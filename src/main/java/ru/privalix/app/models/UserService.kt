package ru.privalix.app.models

import ru.privalix.app.helpers.utils.Utils
import java.util.Date

/**
 * A service the user owns (/services/my): which service (gid), whether it is active now and when
 * it expires.
 */
class UserService {
    var id: Int? = null
    var gid: String? = null
    var name: String? = null
    /**
     * false until load sets it.
     */
    var isActive: Boolean? = false
    var dateExpired: Date? = null

    fun load(data: Map<String, Any?>): UserService {
        this.id = Utils.getIntItem(data, "id")
        this.gid = Utils.getStringItem(data, "gid")
        this.name = Utils.getStringItem(data, "name")
        // isActive is read from the "status" key.
        this.isActive = Utils.getBooleanItem(data, "status")
        // The same pattern as getDateItem's default; null when absent or in another format.
        this.dateExpired = Utils.getDateItem(data, "date_expires", "yyyy-MM-dd HH:mm:ss")

        return this
    }
}

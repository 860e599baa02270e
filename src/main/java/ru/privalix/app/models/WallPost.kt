package ru.privalix.app.models

import ru.privalix.app.helpers.utils.Utils

/**
 * One post inside a wall event's "data" list: its text, html, embed code and images.
 */
class WallPost {
    var text: String? = null
    var html: String? = null
    var embed: String? = null
    var images: ArrayList<Any> = arrayListOf()

    fun load(data: Map<String, Any?>): WallPost {
        this.text = Utils.getStringItem(data, "text")
        this.html = Utils.getStringItem(data, "html")
        this.embed = Utils.getStringItem(data, "embed")
        // Never null: an absent or non-array "images" gives an empty list.
        this.images = Utils.getListItem(data, "images") ?: arrayListOf()

        return this
    }
}

/*
 * Represents one wall feed event, filled from a decoded response map and able to produce request
 * parameters and extract post content. load overwrites only the scalar fields whose keys are
 * present, but always rebuilds the media and post lists. data turns the identifying fields back
 * into string parameters, and getContent pulls text, HTML, embeds or image paths out of the loaded
 * posts and media.
 */
package ru.privalix.app.models

import java.util.Date

import ru.privalix.app.helpers.utils.Utils

class WallEvent {

    var id: Int = 0
    var objectId: Int = 0
    var wallId: Int = 0
    var posterId: Int = 0
    var typeGid: String? = null
    var permissions: Int = 0
    var status: Int = 0
    var commentsCount: Int = 0
    var repostsCount: Int = 0
    var shared: Boolean = false
    var html: String? = null
    var htmlDelete: String? = null
    var created: Date? = null
    var modified: Date? = null
    var posts: ArrayList<WallPost> = arrayListOf()
    var media: ArrayList<Media> = arrayListOf()


    /**
     * Only positive ids and permissions are sent, as strings. For example, id 5 with wallId 0
     * gives {"id": "5"} and no "id_wall" entry. typeGid is sent whenever it is non-null.
     */
    fun data(): HashMap<String, Any> {
        val data = hashMapOf<String, Any>()
        if (id > 0) data["id"] = id.toString()
        typeGid?.let { data["event_type_gid"] = it }
        if (wallId > 0) data["id_wall"] = wallId.toString()
        if (posterId > 0) data["id_poster"] = posterId.toString()
        if (objectId > 0) data["id_object"] = objectId.toString()
        if (permissions > 0) data["permissions"] = permissions.toString()
        return data
    }

    /**
     * Collects non-empty strings of the requested kind from the posts, in post order. A null or
     * unrecognised type gives an empty list.
     */
    fun getContent(contentType: String?): ArrayList<String> {
        val result = arrayListOf<String>()
        contentType?.let { type ->
            when (type) {
                "text" -> {
                    posts.forEach { post ->
                        post.text?.let { text ->
                            if (text.isNotEmpty()) result.add(text)
                        }
                    }
                }
                "html" -> {
                    posts.forEach { post ->
                        post.html?.let { html ->
                            if (html.isNotEmpty()) result.add(html)
                        }
                    }
                }
                "embed" -> {
                    posts.forEach { post ->
                        post.embed?.let { html ->
                            if (html.isNotEmpty()) result.add(html)
                        }
                    }
                }
                "images" -> {
                    // Media paths are added once when at least one post has images.
                    if (posts.any { post -> !post.images.isEmpty() }) {
                        // Paths come from the event's own media list, not from the posts, using
                        // the "big" size. Media whose path is null are skipped.
                        media.forEach { media ->
                            val path = media.photo.getImagePath("big")
                            path?.let { result.add(it) }
                        }
                    }
                }
            }
        }
        return result
    }

    fun load(data: Map<String, Any?>): WallEvent {
        // Fields whose keys are absent keep their current values. If getIntItem returns null for a
        // key that is present, the !! throws out of load before the lists are rebuilt.
        if (data.containsKey("id")) id = Utils.getIntItem(data, "id")!!
        if (data.containsKey("event_type_gid")) typeGid = Utils.getStringItem(data, "event_type_gid")
        if (data.containsKey("id_wall")) wallId = Utils.getIntItem(data, "id_wall")!!
        if (data.containsKey("id_poster")) posterId = Utils.getIntItem(data, "id_poster")!!
        if (data.containsKey("id_object")) objectId = Utils.getIntItem(data, "id_object")!!
        if (data.containsKey("date_add")) created = Utils.getDateItem(data, "date_add")
        if (data.containsKey("date_update")) modified = Utils.getDateItem(data, "date_update")
        if (data.containsKey("permissions")) permissions = Utils.getIntItem(data, "permissions")!!
        if (data.containsKey("status")) status = Utils.getIntItem(data, "status")!!
        if (data.containsKey("comments_count")) commentsCount = Utils.getIntItem(data, "comments_count")!!
        if (data.containsKey("reposts_count")) repostsCount = Utils.getIntItem(data, "reposts_count")!!
        if (data.containsKey("shared")) shared = Utils.getBooleanItem(data, "shared")
        if (data.containsKey("html_delete")) htmlDelete = Utils.getStringItem(data, "html_delete")
        if (data.containsKey("html")) html = Utils.getStringItem(data, "html")
        // Cleared even when "media" is missing, so a reload never keeps the previous media. An
        // item that fails to load is skipped.
        media.clear()
        if (data.containsKey("media")) {
            Utils.getListItem(data, "media")?.forEach { m ->
                try {
                    media.add(Media().load(m as Map<String, Any?>))
                } catch (e: Exception) {
                }
            }
        }
        posts.clear()
        // Posts are read from the "data" key and replaced on every load. Entries that are not
        // maps, or that fail to load, are dropped.
        Utils.getListItem(data, "data")?.forEach { d ->
            try {
                posts.add(WallPost().load(d as Map<String, Any?>))
            } catch (e: Exception) {
            }
        }
        return this
    }

}

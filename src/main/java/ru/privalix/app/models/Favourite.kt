/*
 * Models a favourite entry pointing at another user and forwards add, delete and status requests
 * for that user to FavouritesApiClient. Each request method does nothing while destId is null and
 * never calls its handler in that case. Otherwise it relays the client's success and failure
 * callbacks to the caller's handler. data writes the id, date and destination keys under the same
 * names that load reads them from.
 */
package ru.privalix.app.models

import ru.privalix.app.api.FavouritesApiClient
import ru.privalix.app.helpers.utils.Utils
import java.util.Date

class Favourite {
    var id: Int?
    var destId: Int?
    var dateCreated: Date?

    var user: User?

    fun data(): HashMap<String, String> {
        val data = HashMap<String, String>()

        // Only fields that are set are written, so a favourite with only destId produces a
        // one-entry map holding "id_dest_user".
        if (this.id != null) data["id"] = this.id.toString()

        if (this.dateCreated != null) {
            // The pattern written here is the same "HH:mm:ss" pattern that load parses
            // with.
            data["date_add"] = Utils.formatDate(dateCreated!!, "yyyy-MM-dd HH:mm:ss")
        }

        if (this.destId != null) data["id_dest_user"] = this.destId.toString()

        return data
    }

    init {
        this.id = null
        this.destId = null
        this.dateCreated = null

        this.user = null
    }

    fun save(handler: SaveResponse) {
        if (this.destId != null) {
            // On success the handler is called with no status values, so statuses is empty there.
            FavouritesApiClient.add(
                this.destId!!,
                object : FavouritesApiClient.AddResponse {
                    override fun onSuccess() {
                        handler.onSuccess()
                    }

                    override fun onFailure(errors: Array<String>) {
                        handler.onFailure(errors)
                    }
                })
        }
    }

    fun load(data: Map<String, Any?>): Favourite {
        this.id = Utils.getIntItem(data, "id")
        this.dateCreated = Utils.getDateItem(data, "date_add", "yyyy-MM-dd HH:mm:ss")
        this.destId = Utils.getIntItem(data, "id_dest_user")

        // The nested "user" value must be a map. If it is missing or fails to load, the exception
        // is swallowed and user keeps its previous value.
        try {
            @Suppress("UNCHECKED_CAST")
            this.user = User().load(data["user"] as Map<String, Any>)
        } catch (ex: Exception) {
        }

        return this
    }

    fun delete(handler: DeleteResponse) {
        if (this.destId != null) {
            FavouritesApiClient.delete(
                this.destId!!,
                object : FavouritesApiClient.DeleteResponse {
                    override fun onSuccess() {
                        handler.onSuccess()
                    }

                    override fun onFailure(errors: Array<String>) {
                        handler.onFailure(errors)
                    }
                })
        }
    }

    fun status(handler: StatusResponse) {
        if (this.destId != null) {
            FavouritesApiClient.status(
                this.destId!!,
                object : FavouritesApiClient.GetStatusResponse {
                    // The status flag is passed as the single vararg element, so the handler reads
                    // it as statuses[0].
                    override fun onSuccess(isFavourite: Boolean) {
                        handler.onSuccess(isFavourite)
                    }

                    override fun onFailure(errors: Array<String>) {
                        handler.onFailure(errors)
                    }
                })
        }
    }

    /**
     * The handler interfaces give every method an empty default body, so a caller overrides only
     * the callbacks it needs.
     */
    interface SaveResponse {
        fun onSuccess(vararg statuses: Boolean) {

        }

        fun onFailure(errors: Array<String>) {

        }
    }

    interface DeleteResponse {
        fun onSuccess(vararg statuses: Boolean) {

        }

        fun onFailure(errors: Array<String>) {

        }
    }

    interface StatusResponse {
        fun onSuccess(vararg statuses: Boolean) {

        }

        fun onFailure(errors: Array<String>) {

        }
    }
}

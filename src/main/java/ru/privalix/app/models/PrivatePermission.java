/*
 * Holds one private-permission record parsed from a map of server fields, along with the user it
 * may embed. load copies each scalar field through the Utils helpers, keyed by snake_case names
 * such as user_id and date_added. It builds a nested User only when a user map is present. Getters
 * and setters then give plain access to the same fields.
 */
package ru.privalix.app.models;

import java.util.Date;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * @property created Date
 * @property id Int
 * @property mediaId Int
 * @property message String
 * @property ownerId Int
 * @property status String
 * @property user User
 * @property userId Int
 *
 * @method load(data: Map<*,*>): PrivatePermission
 */
public final class PrivatePermission {

    private Date created;
    private Integer id;
    private Integer mediaId;
    private String message;
    private Integer ownerId;
    private String status;
    private User user;
    private Integer userId;

    /**
     * Fills this object in place and returns it, so the call can be chained after the constructor.
     * Scalar fields are overwritten on every call, but user is replaced only when the map holds
     * user data, so a second load without it keeps the earlier User.
     */
    public final PrivatePermission load(Map<String,?> data) {
        Intrinsics.checkNotNullParameter(data, "data");

        this.id = Utils.INSTANCE.getIntItem(data,"id");
        this.userId = Utils.INSTANCE.getIntItem(data,"user_id");
        this.ownerId = Utils.INSTANCE.getIntItem(data,"owner_id");
        this.mediaId = Utils.INSTANCE.getIntItem(data,"media_id");
        this.message = Utils.getStringItem(data,"message");
        this.status = Utils.getStringItem(data,"status");
        // The creation date is read from the date_added key, not from a key named created.
        this.created = Utils.INSTANCE.getDateItem(data, "date_added");
        Map<String,Object> userData = Utils.INSTANCE.getMapItem(data, "user");
        if(userData != null) {
            this.user = new User().load(userData);
        }

        return this;
    }

    public final Date getCreated() {
        return created;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getMediaId() {
        return mediaId;
    }

    public final String getMessage() {
        return message;
    }

    public final Integer getOwnerId() {
        return ownerId;
    }


    public final String getStatus() {
        return status;
    }

    public final User getUser() {
        return user;
    }

    public final Integer getUserId() {
        return userId;
    }

    public final void setCreated(Date date) {
        created = date;
    }

    public final void setId(Integer integer) {
        id = integer;
    }

    public final void setMediaId(Integer integer) {
        mediaId = integer;
    }

    public final void setMessage(String str) {
        message = str;
    }

    public final void setOwnerId(Integer integer) {
        ownerId = integer;
    }

    public final void setStatus(String str) {
        status = str;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final void setUserId(Integer integer) {
        userId = integer;
    }
}

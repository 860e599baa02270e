/*
 * One comment on some object, filled by load and sent back by data. Both use the same keys: id,
 * gid, id_obj, id_user, id_owner, user_name, text, likes, date and status. data converts each
 * non-null field to a string and leaves null fields out. Dates go through the "yyyy-MM-dd" pattern
 * both ways, so only the day survives the trip.
 */
package ru.privalix.app.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

public final class Comment {

    private Integer id;

    private String gid;

    private Integer objectId;

    private Integer userId;

    private Integer ownerId;

    private String userName;

    private String text;

    private Integer likesCount;

    private Date created;

    private Integer status;


    public final Date getCreated() {
        return this.created;
    }

    public final void setCreated(Date created) {
        this.created = created;
    }

    public final String getGid() {
        return this.gid;
    }

    public final void setGid(String gid) {
        this.gid = gid;
    }

    public final Integer getId() {
        return this.id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final Integer getLikesCount() {
        return this.likesCount;
    }

    public final void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public final Integer getObjectId() {
        return this.objectId;
    }

    public final void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public final Integer getOwnerId() {
        return this.ownerId;
    }

    public final void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final Integer getUserId() {
        return this.userId;
    }

    public final void setUserId(Integer userId) {
        this.userId = userId;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Example: id 5 and text "hi" with every other field null give {"id":"5","text":"hi"}; an
     * object with all fields null gives an empty map.
     */
    public final HashMap<String, String> data() {
        HashMap<String, String> map = new HashMap<>();
        Integer id = this.id;
        if (id != null) {
            map.put("id", String.valueOf(id));
        }
        if (this.gid != null) {
            String gid = this.gid;
            map.put("gid", gid);
        }
        Integer objectId = this.objectId;
        if (objectId != null) {
            // Sent as "id_obj", the same key that load reads back.
            map.put("id_obj", String.valueOf(objectId));
        }
        Integer userId = this.userId;
        if (userId != null) {
            map.put("id_user", String.valueOf(userId));
        }
        Integer ownerId = this.ownerId;
        if (ownerId != null) {
            map.put("id_owner", String.valueOf(ownerId));
        }
        if (this.userName != null) {
            String userName = this.userName;
            map.put("user_name", userName);
        }
        if (this.text != null) {
            String text = this.text;
            map.put("text", text);
        }
        Integer likesCount = this.likesCount;
        if (likesCount != null) {
            map.put("likes", String.valueOf(likesCount));
        }
        if (this.created != null) {
            Date created = this.created;
            // The pattern holds only year, month and day, so any time of day on created is not
            // sent.
            map.put("date", Utils.formatDate(created, "yyyy-MM-dd"));
        }
        Integer status = this.status;
        if (status != null) {
            map.put("status", String.valueOf(status));
        }
        return map;
    }

    /**
     * Every field is overwritten from the map, including those whose keys are absent. Returns this
     * so calls can be chained.
     */
    public final Comment load(Map<String, ? extends Object> data) {

        Utils u = Utils.INSTANCE;

        this.id = u.getIntItem(data, "id");
        this.gid = u.getStringItem(data, "gid");
        this.objectId = u.getIntItem(data, "id_obj");
        this.userId = u.getIntItem(data, "id_user");
        this.ownerId = u.getIntItem(data, "id_owner");
        this.userName = u.getStringItem(data, "user_name");
        this.text = u.getStringItem(data, "text");
        this.likesCount = u.getIntItem(data, "likes");
        // The date pattern matches the one in data, so a map produced by data can be loaded back.
        this.created = u.getDateItem(data, "date", "yyyy-MM-dd");
        this.status = u.getIntItem(data, "status");

        return this;
    }
}

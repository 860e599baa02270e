/*
 * Represents a friendship request through the IFriend interface, built from one server response
 * map by load. load fills the scalar fields through the setters and, when the response carries a
 * nested user map, builds a User from it. The rest of the type is plain IFriend accessors.
 */
package ru.privalix.app.models;

import java.util.Date;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

/**
 * Модель запроса дружбы
 */
public final class FriendshipRequest implements IFriend {
    private String comment;
    private Date dateCreated;
    private Date dateModified;
    private Integer id;
    /**
     * status and notified start false, but load overwrites both with whatever Utils.getBooleanItem
     * returns for their keys.
     */
    private Boolean status = false;
    private Boolean notified = false;
    private User user;

    /**
     * Загрузить данные модели по данным ответа с сервера
     */
    public final FriendshipRequest load(Map<String, ?> data) {
        Utils utils = Utils.INSTANCE;

        this.setId(utils.getIntItem(data, "id"));
        // date_add and date_update are parsed with the pattern yyyy-MM-dd HH:mm:ss, a 24-hour
        // clock with seconds, into dateCreated and dateModified.
        this.setDateCreated(utils.getDateItem(data, "date_add", "yyyy-MM-dd HH:mm:ss"));
        this.setDateModified(utils.getDateItem(data, "date_update", "yyyy-MM-dd HH:mm:ss"));
        this.setComment(Utils.getStringItem(data, "comment"));
        this.setStatus(utils.getBooleanItem(data, "status"));
        this.setNotified(utils.getBooleanItem(data, "notified"));

        Map<String, Object> u = utils.getMapItem(data, "user");


        // The user is replaced only when the response contains a user map, so without one the
        // previous user stays, which is null on a fresh object.
        if (u != null) {
            User user = new User().load(u);
            this.setUser(user);
        }
        return this;
    }

    @Override
    public String getComment() {
        return this.comment;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public Date getDateCreated() {
        return this.dateCreated;
    }

    @Override
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Override
    public Date getDateModified() {
        return this.dateModified;
    }

    @Override
    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public Boolean getNotified() {
        return this.notified;
    }

    @Override
    public void setNotified(Boolean notified) {
        this.notified = notified;
    }

    @Override
    public Boolean getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(Boolean status) {
        this.status = status;
    }

    @Override
    public User getUser() {
        return this.user;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }
}

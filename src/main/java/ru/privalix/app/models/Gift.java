/*
 * Holds a received gift parsed from one server response map by load, which flattens the nested
 * sender and mediafile maps into plain fields; the rest of the type is getters and setters.
 */
package ru.privalix.app.models;

import java.util.Date;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

public final class Gift {
    private String comment;
    private String currency;
    private Date dateCreated;
    private Integer id;
    private String imageUrl;
    private Float price;
    private String status;
    private String userGiftUrl;
    private Integer userId;
    private String userLogoUrl;
    private String userName;

    /**
     * Every one of the eleven fields is reassigned on each call, so reusing a Gift for another map
     * keeps nothing from the previous one; returns this for chaining.
     */
    public final Gift load(Map<String, ?> map) {
        Utils utils = Utils.INSTANCE;
        // Server keys differ from the field names: fk_sender_id fills userId, img_thumb fills
        // userGiftUrl, fk_currency_gid fills currency and receipt_date fills dateCreated.
        this.id = utils.getIntItem(map,"id");
        this.status = Utils.getStringItem(map,"status");
        this.userId = utils.getIntItem(map,"fk_sender_id");
        this.userGiftUrl = Utils.getStringItem(map,"img_thumb");
        this.price = utils.getFloatItem(map,"price");
        this.currency = Utils.getStringItem(map,"fk_currency_gid");
        this.comment = Utils.getStringItem(map,"comment");
        // receipt_date is parsed with whatever default pattern getDateItem uses, as no pattern is
        // passed here.
        this.dateCreated = utils.getDateItem(map,"receipt_date");
        Map sender = utils.getMapItem(map,"sender");


        // Without a sender map, name and logo are both set to empty strings rather than left null.
        if (sender != null) {
            this.userName = Utils.getStringItem(sender,"name");
            this.userLogoUrl = Utils.getStringItem(sender,"logo");
        } else {
            this.userName = "";
            this.userLogoUrl = "";
        }

        // imageUrl defaults to an empty string and takes file_url only when a mediafile map is
        // present; the img_thumb value is kept separately in userGiftUrl.
        Map mediaFile = utils.getMapItem(map,"mediafile");
        String fileUrl = "";
        if (mediaFile != null) {
            fileUrl = Utils.getStringItem(mediaFile,"file_url");
        }

        this.imageUrl = fileUrl;
        return this;
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setComment( String comment) {
        this.comment = comment;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final void setCurrency( String currency) {
        this.currency = currency;
    }

    public final Date getDateCreated() {
        return this.dateCreated;
    }

    public final void setDateCreated( Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public final Integer getId() {
        return this.id;
    }

    public final void setId( Integer id) {
        this.id = id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setImageUrl( String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final Float getPrice() {
        return this.price;
    }

    public final void setPrice( Float price) {
        this.price = price;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus( String status) {
        this.status = status;
    }

    public final String getUserGiftUrl() {
        return this.userGiftUrl;
    }

    public final void setUserGiftUrl( String userGiftUrl) {
        this.userGiftUrl = userGiftUrl;
    }

    public final Integer getUserId() {
        return this.userId;
    }

    public final void setUserId( Integer userId) {
        this.userId = userId;
    }

    public final String getUserLogoUrl() {
        return this.userLogoUrl;
    }

    public final void setUserLogoUrl( String userLogoUrl) {
        this.userLogoUrl = userLogoUrl;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setUserName( String userName) {
        this.userName = userName;
    }
}

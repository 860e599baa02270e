package ru.privalix.app.models;

import android.content.Context;

import java.util.Date;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.utils.Utils;

/**
 * Поцелуй пользователя
 * <br>
 * One entry of the kisses list (/kisses/index/{type}/{page}): the kiss picture, the comment and
 * the other user, who is the sender for "inbox" and the receiver for "outbox".
 */
public final class UserKiss
{
    private Integer id;
    private String comment;
    private Date dateCreated;
    private Integer userId;
    private String nickName;
    private String userLogoUrl;
    private String userKissUrl;

    /**
     * Fills the fields from the map and returns this. The kiss picture comes from the "image" key
     * and is turned into a full URL the same way Kiss.setImage builds it.
     */
    public final UserKiss load(Map<String, ? extends Object> data, String type)
    {
        id = Utils.INSTANCE.getIntItem(data, "id");
        comment = Utils.getStringItem(data, "message");
        dateCreated = Utils.INSTANCE.getDateItem(data, "date_created");
        // The other side of the kiss: the sender in the inbox, the receiver in the outbox.
        userId = Utils.INSTANCE.getIntItem(data, "outbox".equals(type) ? "object_id" : "user_id");

        // Without a "user" map the nickname and logo stay null.
        Map<String, Object> userData = Utils.INSTANCE.getMapItem(data, "user");
        if (userData != null) {
            User user = new User().load(userData);
            nickName = user.getNickname();
            userLogoUrl = user.getUserLogoUrl();
            // When the entry's own id is 0, the nested user's id is used.
            if (userId == null || userId == 0) {
                userId = user.getId();
            }
        }

        String image = Utils.getStringItem(data, "image");
        ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
        Context context = instance != null ? instance.getApplicationContext() : null;
        // An empty image or no application context leaves userKissUrl null.
        if (image != null && image.length() > 0 && context != null) {
            // Image "a.jpg" gives "<site_proto>://<site_base>/uploads/kisses-file/kisses-a.jpg".
            userKissUrl = context.getResources().getString(R.string.site_proto) + "://" +
                context.getResources().getString(R.string.site_base) + "/uploads/kisses-file/kisses-" + image;
        }

        return this;
    }

    public final Integer getId() {
        return id;
    }

    public final String getComment() {
        return comment;
    }

    public final Date getDateCreated() {
        return dateCreated;
    }

    public final Integer getUserId() {
        return userId;
    }

    public final String getNickName() {
        return nickName;
    }

    public final String getUserLogoUrl() {
        return userLogoUrl;
    }

    public final String getUserKissUrl() {
        return userKissUrl;
    }
}

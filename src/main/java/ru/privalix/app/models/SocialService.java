/*
 * Carries credentials for a linked social account: app id, expiry date, token, token secret and
 * the user id on that service. The class is not final, and neither are the token and token-secret
 * getters and setters, so a subclass may override how those two values are stored or read.
 */
package ru.privalix.app.models;

import java.util.Date;

/**
 *
 * @property appId String
 * @property dateExpired Date
 * @property gid String
 * @property token String
 * @property tokenSecret String
 * @property userId String
 */
public class SocialService {

    private String appId;
    /**
     * The expiry is stored exactly as given; nothing here checks it against the current time.
     */
    private Date dateExpired;
    private String gid;
    private String token;
    private String tokenSecret;
    private String userId;

    public final String getAppId() {
        return appId;
    }

    public final Date getDateExpired() {
        return dateExpired;
    }

    public final String getGid() {
        return gid;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setDateExpired(Date date) {
        dateExpired = date;
    }

    public final void setGid(String gid) {
        this.gid = gid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}

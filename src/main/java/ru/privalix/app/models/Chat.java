/*
 * Holds one chat between an inviting and an invited user. load fills it from a server map and data
 * turns it back into a string map for sending. load reads the ids, the peer ids, status, the audio
 * flag, and the names found in the nested "invite" and "invited" user maps. It leaves the avatars,
 * date, duration, settings and viewUserId as they were. data sends only id, gid and one of the two
 * peer ids, picked by comparing inviterId with the id from AuthHelper. setLogo draws a round
 * avatar into an ImageView through Glide, with a scaled bundled image as both placeholder and
 * error image.
 */
package ru.privalix.app.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.privalix.app.R;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

public final class Chat {
    /**
     * 65535 is 2^16 - 1, so all sixteen mask bits are set and every field starts as null.
     */
    public Chat() {
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 65535, null);
    }

    /**
     * Arguments are stored exactly as given. Their order differs from the field order: dateCreated
     * comes between inviterPeerId and invitedPeerId, so positional callers must follow this
     * signature.
     */
    public Chat(Integer id, String gid, String viewUserId, Integer inviterId, String inviterName, Upload inviterAvatar, Integer invitedId, String invitedName, Upload invitedAvatar, String inviterPeerId, String dateCreated, String invitedPeerId, Boolean onlyAudio, String status, String duration, Map<String, ? extends Object> settings) {
        this.id = id;
        this.gid = gid;
        this.viewUserId = viewUserId;
        this.inviterId = inviterId;
        this.inviterName = inviterName;
        this.inviterAvatar = inviterAvatar;
        this.invitedId = invitedId;
        this.invitedName = invitedName;
        this.invitedAvatar = invitedAvatar;
        this.inviterPeerId = inviterPeerId;
        this.dateCreated = dateCreated;
        this.invitedPeerId = invitedPeerId;
        this.onlyAudio = onlyAudio;
        this.status = status;
        this.duration = duration;
        this.settings = settings;
    }

    // Each set bit of defaultsMask replaces the matching argument with null
    public /* synthetic */ Chat(Integer id, String gid, String viewUserId, Integer inviterId, String inviterName, Upload inviterAvatar, Integer invitedId, String invitedName, Upload invitedAvatar, String inviterPeerId, String dateCreated, String invitedPeerId, Boolean onlyAudio, String status, String duration, Map settings, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: a mask of 5 sets bits 1 and 4, so id and viewUserId become null and the other
        // fourteen arguments pass through unchanged.
        this((defaultsMask & 1) != 0 ? null : id, (defaultsMask & 2) != 0 ? null : gid, (defaultsMask & 4) != 0 ? null : viewUserId, (defaultsMask & 8) != 0 ? null : inviterId, (defaultsMask & 16) != 0 ? null : inviterName, (defaultsMask & 32) != 0 ? null : inviterAvatar, (defaultsMask & 64) != 0 ? null : invitedId, (defaultsMask & 128) != 0 ? null : invitedName, (defaultsMask & 256) != 0 ? null : invitedAvatar, (defaultsMask & 512) != 0 ? null : inviterPeerId, (defaultsMask & 1024) != 0 ? null : dateCreated, (defaultsMask & 2048) != 0 ? null : invitedPeerId, (defaultsMask & 4096) != 0 ? null : onlyAudio, (defaultsMask & 8192) != 0 ? null : status, (defaultsMask & 16384) != 0 ? null : duration, (defaultsMask & 32768) != 0 ? null : settings);
    }

    private Integer id;
    private String gid;
    private String viewUserId;
    private Integer inviterId;
    private String inviterName;
    private Upload inviterAvatar;
    private Integer invitedId;
    private String invitedName;
    private Upload invitedAvatar;
    private String inviterPeerId;
    private String invitedPeerId;
    private Boolean onlyAudio;
    private String status;
    private String duration;
    private String dateCreated;
    /**
     * Neither load nor data reads or writes this map; it is set only through a constructor or
     * setSettings.
     */
    private Map<String, ? extends Object> settings;


    public final String getDateCreated() {
        return this.dateCreated;
    }

    public final void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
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

    public final Upload getInvitedAvatar() {
        return this.invitedAvatar;
    }

    public final void setInvitedAvatar(Upload invitedAvatar) {
        this.invitedAvatar = invitedAvatar;
    }

    public final Integer getInvitedId() {
        return this.invitedId;
    }

    public final void setInvitedId(Integer invitedId) {
        this.invitedId = invitedId;
    }

    public final String getInvitedName() {
        return this.invitedName;
    }

    public final void setInvitedName(String invitedName) {
        this.invitedName = invitedName;
    }

    public final String getInvitedPeerId() {
        return this.invitedPeerId;
    }

    public final void setInvitedPeerId(String invitedPeerId) {
        this.invitedPeerId = invitedPeerId;
    }

    public final Upload getInviterAvatar() {
        return this.inviterAvatar;
    }

    public final void setInviterAvatar(Upload inviterAvatar) {
        this.inviterAvatar = inviterAvatar;
    }

    public final Integer getInviterId() {
        return this.inviterId;
    }

    public final void setInviterId(Integer inviterId) {
        this.inviterId = inviterId;
    }

    public final String getInviterName() {
        return this.inviterName;
    }

    public final void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public final String getInviterPeerId() {
        return this.inviterPeerId;
    }

    public final void setInviterPeerId(String inviterPeerId) {
        this.inviterPeerId = inviterPeerId;
    }

    public final Boolean getOnlyAudio() {
        return this.onlyAudio;
    }

    public final void setOnlyAudio(Boolean onlyAudio) {
        this.onlyAudio = onlyAudio;
    }

    /**
     * The cast is unchecked and returns the same map instance, so changes made through the result
     * alter this chat's settings.
     */
    public final Map<String, Object> getSettings() {
        return (Map<String, Object>) this.settings;
    }

    public final void setSettings(Map<String, ? extends Object> settings) {
        this.settings = settings;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getViewUserId() {
        return this.viewUserId;
    }

    public final void setViewUserId(String viewUserId) {
        this.viewUserId = viewUserId;
    }

    /**
     * Null fields are left out, so the map may be empty. Example: id 9, gid null, inviterId 7,
     * current user 7 and inviterPeerId "p" give {"id":"9","inviter_peer_id":"p"}.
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
        // Only the current user's own peer id is sent
        if (Objects.equals(this.inviterId, AuthHelper.INSTANCE.getId())) {
            if (this.inviterPeerId != null) {
                String inviterPeerId = this.inviterPeerId;
                map.put("inviter_peer_id", inviterPeerId);
            }
        } else if (this.invitedPeerId != null) {
            String invitedPeerId = this.invitedPeerId;
            map.put("invited_peer_id", invitedPeerId);
        }
        return map;
    }

    /**
     * Scalar fields are overwritten with whatever Utils returns for their keys, present or not.
     * The two names change only when their nested maps exist, so a missing map keeps the old name.
     * Returns this so calls can be chained.
     */
    public final Chat load(Map<String, ? extends Object> data) {
        Utils utils = Utils.INSTANCE;
        this.id = utils.getIntItem(data, "id");
        this.gid = utils.getStringItem(data, "gid");
        Map<String, Object> mapItem = utils.getMapItem(data, "invite");
        if (mapItem != null) {
            // Only the name is kept from the parsed User; the rest of the nested map is dropped.
            this.inviterName = new User().load(mapItem).getName();
        }
        Map<String, Object> mapItem2 = utils.getMapItem(data, "invited");
        if (mapItem2 != null) {
            this.invitedName = new User().load(mapItem2).getName();
        }
        // The inviter's id is read from "invite_user_id", while its peer id comes from
        // "inviter_peer_id" just below.
        this.inviterId = utils.getIntItem(data, "invite_user_id");
        this.invitedId = utils.getIntItem(data, "invited_user_id");
        this.inviterPeerId = utils.getStringItem(data, "inviter_peer_id");
        this.invitedPeerId = utils.getStringItem(data, "invited_peer_id");
        this.status = utils.getStringItem(data, "status");
        this.onlyAudio = utils.getBooleanItem(data, "only_audio");
        return this;
    }

    /**
     * The placeholder is decoded with the view's resources, but the Glide request is bound to the
     * application context. The load therefore follows the application's lifecycle rather than that
     * of the view's screen.
     */
    public final void setLogo(ImageView imgView, String imgUrl) {

        Resources res = imgView.getContext().getResources();
        // The bundled image is decoded and scaled again on every call; nothing is cached between
        // calls.
        Bitmap thumb = BitmapFactory.decodeResource(res, R.drawable.user_big);

        // The size is in pixels and is used both for the scaled placeholder and for override, so
        // placeholder and loaded image share one 100×100 size.
        int size = 100;

        thumb = Bitmap.createScaledBitmap(thumb, size, size, true);

        Drawable placeholder = new BitmapDrawable(res, thumb);

        Context origin = ApplicationHelper.Companion.getInstance();

        Context cntx = origin != null ? origin.getApplicationContext() : null;

        // Without an application instance the method returns before touching the view, so the view
        // keeps whatever it showed.
        if (cntx == null) return;

        Glide.with(cntx)
                .load(imgUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                                                Object model, Target<Drawable> target, boolean isFirstResource) {

                        // A failed load while offline sends the user to the connection screen
                        if (!Utils.INSTANCE.isConnectedToInternet()) {
                            ApplicationHelper appHelper = ApplicationHelper.Companion.getInstance();
                            NavigationHelper.connect(appHelper != null ? appHelper.getActivity() : null);
                        }

                        // Returning false leaves Glide to handle the failure itself, which shows
                        // the error drawable set below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // Returning false lets Glide put the loaded drawable into the view as
                        // usual.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(placeholder)
                .error(placeholder)
                .override(size, size)
                .circleCrop()
                .into(imgView);
    }
}

/*
 * Models one media item that is filled from a string-keyed map by load and then read through
 * getters. Likes change optimistically: like and unlike update the local flag and count, call the
 * callback at once, and then, when a likesId exists, ask LikesApiClient to apply the change. If
 * that request fails, they undo the change and call the callback again. saveImage sends a
 * GalleryImage through MediaApiClient and clears the photo cache on success. Companion helpers
 * turn a Bitmap into an in-memory stream or upload it through a new Media.
 */
package ru.privalix.app.models;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Map;

import ru.privalix.app.api.LikesApiClient;
import ru.privalix.app.api.MediaApiClient;
import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class Media {
    /**
     * Thumbnail URLs keyed by size name. The field is final and created eagerly, so getPhoto never
     * returns null and load only adds entries to it.
     */
    private final Upload photo = new Upload();
    private String description;
    private Integer id;
    private Integer ownerId;
    private String type;
    private String embed;
    private String name;
    private Date dateCreated;
    private Integer permissions;
    private Boolean isAdult;
    private Boolean isSpamMarked;
    private Boolean isNotAccess;
    private String likesId;
    private Integer likesCount;
    private Boolean isLikesAdded;
    private String fileUrl;
    /**
     * Raw map held only through setData and getData. load reads its own argument and never stores
     * it here.
     */
    private Map<String, ?> data;

    public static final Companion Companion = new Companion(null);

    /**
     * Permission levels as plain ints from 0 to 4. load stores the raw "permissions" integer
     * without checking it against these values.
     */
    public static final int PERM_OMIT = 0;

    public static final int PERM_NONE = 1;

    public static final int PERM_FRIENDS = 2;

    public static final int PERM_REGISTERED = 3;

    public static final int PERM_ALL = 4;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Public entry point used by the static Companion field, which passes null; it only
         * delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Compresses at quality 100 into a byte buffer and wraps the bytes in a new input stream,
         * so the whole encoded image is held in memory. For a lossless format such as PNG, Android
         * ignores the quality value.
         */
        public ByteArrayInputStream asByteArray(Bitmap bitmap, Bitmap.CompressFormat format) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(format, "format");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(format, 100, byteArrayOutputStream);
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }

        /**
         * Wraps the bitmap in a new GalleryImage and saves it through a throwaway Media. The
         * response is called with the server's messages or errors; the cache cleared on success
         * belongs to that throwaway instance.
         */
        public void uploadImage(Bitmap bitmap, SaveResponse response) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(response, "handler");
            GalleryImage galleryImage = new GalleryImage();
            galleryImage.setBitmap(bitmap);
            Media media = new Media();
            media.saveImage(galleryImage, response);
        }
    }

    /**
     * Updates the local state before the network call. A null or negative count counts as 0, so
     * null becomes 1, -3 becomes 1 and 4 becomes 5. The callback receives the new flag and count
     * right away. Without a likesId there is nothing to send, and the local change stays as it is.
     */
    public Media like(Function2<? super Boolean, ? super Integer, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.isLikesAdded = Boolean.TRUE;
        this.likesCount = Math.max(this.likesCount != null ? this.likesCount : 0, 0) + 1;
        callback.invoke(this.isLikesAdded, this.likesCount);
        if (this.likesId == null) {
            return this;
        }

        // The request is asynchronous, so like returns this before the server answers, and the
        // callback may fire a second time later.
        LikesApiClient.like(this.likesId, new LikesApiClient.LikeResponse() {
            @Override
            public void onFailure(String[] errors) {
                Intrinsics.checkNotNullParameter(errors, "errors");
                // Rolls back only if the item is still liked. If unlike has run in the meantime,
                // the failure leaves state alone. The count is floored at 1 before subtracting, so
                // 3 becomes 2 and 0 stays 0.
                if (Intrinsics.areEqual(isLikesAdded(), Boolean.TRUE)) {
                    setLikesAdded(Boolean.FALSE);
                    setLikesCount(Math.max(getLikesCount() != null ? getLikesCount() : 0, 1) - 1);
                    callback.invoke(isLikesAdded(), getLikesCount());
                }
            }
            @Override
            public void onSuccess() {
                // Success needs no local change because the optimistic state already matches; it
                // uses the interface's default handling.
                LikesApiClient.LikeResponse.DefaultImpls.onSuccess(this);
            }
        });
        return this;
    }

    /**
     * Overwrites each top-level field from the map through Utils. Values inside the optional
     * "video_content", "likes" and "media" blocks are assigned only when their block is present,
     * so otherwise they keep whatever this instance held before.
     */
    public Media load(Map<String, ?> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Utils utils = Utils.INSTANCE;
        this.id = utils.getIntItem(data, "id");
        this.ownerId = utils.getIntItem(data, "id_owner");
        this.type = Utils.getStringItem(data, "upload_gid");

        // The raw upload_gid "embed" is renamed to "gallery_embed"; any other value is kept as the
        // type unchanged.
        if (Intrinsics.areEqual(Utils.getStringItem(data, "upload_gid"), "embed")) {
            this.type = "gallery_embed";
        }

        // embed is set only when video_content exists and contains an "embed" key.
        Map<String, Object> videoContent = utils.getMapItem(data, "video_content");
        if (videoContent != null) {
            if (videoContent.containsKey("embed")) {
                this.embed = Utils.getStringItem(videoContent, "embed");
            }
        }

        this.name = Utils.getStringItem(data, "fname");
        this.description = Utils.getStringItem(data, "description");
        this.permissions = utils.getIntItem(data, "permissions");

        this.dateCreated = utils.getDateItem(data, "date_add", "yyyy-MM-dd HH:mm:ss");
        this.isAdult = utils.getBooleanItem(data,"is_adult");
        this.isSpamMarked = utils.getBooleanItem(data,"is_spam_marked");
        this.isNotAccess = utils.getBooleanItem(data,"not_access");

        // likesId, likesCount and isLikesAdded come only from the nested likes block. A missing
        // likesId later makes like and unlike purely local.
        Map<String, Object> likes = utils.getMapItem(data, "likes");
        if (likes != null) {
            this.likesId = Utils.getStringItem(likes,"id");
            this.likesCount = utils.getIntItem(likes, "count");
            this.isLikesAdded = utils.getBooleanItem(likes,"has_mine");
        }

        // Thumbnails come from media.mediafile.thumbs, stored under seven size names. file_url is
        // read only when mediafile exists, even if thumbs is missing.
        Map<String, Object> media = utils.getMapItem(data, "media");
        if (media != null) {
            Map<String, Object> mediaFile = utils.getMapItem(media, "mediafile");
            if (mediaFile != null) {
                Map<String, Object> thumbs = utils.getMapItem(mediaFile, "thumbs");
                if (thumbs != null) {
                    this.setPhoto("small", Utils.getStringItem(thumbs, "small"));
                    this.setPhoto("middle", Utils.getStringItem(thumbs, "middle"));
                    this.setPhoto("big", Utils.getStringItem(thumbs, "big"));
                    this.setPhoto("great", Utils.getStringItem(thumbs, "great"));
                    this.setPhoto("hgreat", Utils.getStringItem(thumbs, "hgreat"));
                    this.setPhoto("vgreat", Utils.getStringItem(thumbs, "vgreat"));
                    this.setPhoto("grand", Utils.getStringItem(thumbs, "grand"));
                }
                this.fileUrl = Utils.getStringItem(mediaFile, "file_url");

            }
        }

        return this;
    }

    /**
     * Callback pair used by saveImage and uploadImage. DefaultImpls holds static bodies that only
     * null-check their argument and do nothing else.
     */
    public interface SaveResponse {
        void onSuccess(String[] messages);

        void onFailure(String[] errors);

        final class DefaultImpls {
            public static void onSuccess(SaveResponse response, String[] messages) {
                Intrinsics.checkNotNullParameter(messages, "messages");
            }

            public static void onFailure(SaveResponse response, String[] errors) {
                Intrinsics.checkNotNullParameter(errors, "errors");
            }
        }
    }

    /**
     * Forwards the image and routes the server's messages or errors straight to the handler;
     * nothing on this Media changes except the photo cache.
     */
    public void saveImage(GalleryImage image, SaveResponse handler) {
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(handler, "handler");

        MediaApiClient.saveImage(image, new MediaApiClient.SaveImageResponse() {
            @Override
            public void onSuccess(String[] messages) {
                Intrinsics.checkNotNullParameter(messages, "messages");
                // The cache is cleared before the handler runs, so the handler already sees an
                // empty photo cache.
                getPhoto().clearCache();
                handler.onSuccess(messages);
            }
            @Override
            public void onFailure(String[] errors) {
                Intrinsics.checkNotNullParameter(errors, "errors");
                handler.onFailure(errors);
            }
        });
    }

    /**
     * Stores one thumbnail URL under the given size name in photo and returns this so calls can be
     * chained.
     */
    public Media setPhoto(String thumb, String url) {
        Intrinsics.checkNotNullParameter(thumb, "thumb");
        Intrinsics.checkNotNullParameter(url, "url");
        photo.set(thumb, url);
        return this;
    }

    /**
     * Mirrors like: the count is floored at 1 before subtracting, so 5 becomes 4, while 0 or null
     * become 0. The callback fires immediately, and the server is asked only when a likesId
     * exists.
     */
    public Media unlike(Function2<? super Boolean, ? super Integer, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.isLikesAdded = Boolean.FALSE;
        this.likesCount = Math.max(this.likesCount != null ?  this.likesCount : 0, 1) - 1;
        callback.invoke(this.isLikesAdded, this.likesCount);
        if (this.likesId == null) return this;

        LikesApiClient.unlike(this.likesId, new LikesApiClient.UnlikeResponse() {
            @Override
            public void onFailure(String[] errors) {
                Intrinsics.checkNotNullParameter(errors, "errors");
                // Restores the like only if the item is still unliked, so a later like is not
                // undone. The count is floored at 0 before adding, so 4 becomes 5.
                if (Intrinsics.areEqual(isLikesAdded(), Boolean.FALSE)) {
                    setLikesAdded(Boolean.TRUE);
                    setLikesCount(Math.max(getLikesCount() != null ? getLikesCount() : 0, 0) + 1);
                    callback.invoke(isLikesAdded(), getLikesCount());
                }
            }
            @Override
            public void onSuccess() {
                LikesApiClient.UnlikeResponse.DefaultImpls.onSuccess(this);
            }
        });
        return this;
    }

    /**
     * Static shortcut to the Companion helper of the same name.
     */
    public static void uploadImage(Bitmap bitmap, SaveResponse response) {
        Companion.uploadImage(bitmap, response);
    }

    /**
     * Returns the stored map cast to Object values; it is not a copy.
     */
    public final Map<String, Object> getData() {
        return (Map<String, Object>) data;
    }

    public final  Date getDateCreated() {
        return dateCreated;
    }

    public final String getDescription() {
        return description;
    }

    public final String getEmbed() {
        return embed;
    }

    public final String getFileUrl() {
        return fileUrl;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getLikesCount() {
        return likesCount;
    }

    public final String getLikesId() {
        return likesId;
    }

    public final String getName() {
        return name;
    }

    public final Integer getOwnerId() {
        return ownerId;
    }

    public final Integer getPermissions() {
        return permissions;
    }

    public final Upload getPhoto() {
        return photo;
    }

    public final String getType() {
        return type;
    }

    public final Boolean isAdult() {
        return isAdult;
    }

    public final Boolean isLikesAdded() {
        return isLikesAdded;
    }

    public final Boolean isNotAccess() {
        return isNotAccess;
    }

    public final Boolean isSpamMarked() {
        return isSpamMarked;
    }

    public final void setAdult(Boolean isAdult) {
        this.isAdult = isAdult;
    }

    public final void setData(Map<String, ?> data) {
        this.data = data;
    }

    public final void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setEmbed(String embed) {
        this.embed = embed;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setLikesAdded(Boolean isLikesAdded) {
        this.isLikesAdded = isLikesAdded;
    }

    public final void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public final void setLikesId(String likesId) {
        this.likesId = likesId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNotAccess(Boolean isNotAccess) {
        this.isNotAccess = isNotAccess;
    }

    public final void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public final void setPermissions(Integer permissions) {
        this.permissions = permissions;
    }

    public final void setSpamMarked(Boolean isSpamMarked) {
        this.isSpamMarked = isSpamMarked;
    }

    public final void setType(String type) {
        this.type = type;
    }
}

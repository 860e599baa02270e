/*
 * Holds one uploaded file's fields, fills them from a server response map through load, and turns
 * the identifying ones back into request parameters through data. Three methods put images into
 * ImageViews with Glide. setImageView loads a full image fit-centred and remembers its URL in
 * uploadUrl, setImagePreview loads that same uploadUrl as a 70x70 thumbnail, and setUserLogo loads
 * userLogoUrl over a bundled avatar. All three requests share the same listener logic, which on a
 * failed load checks connectivity and hands the current activity to NavigationHelper.connect.
 * setImagePreview depends on uploadUrl being set first, by setImageView or setUploadUrl.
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

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

/**
 * Модель загрузки файла
 */
public final class FileUpload {
    /**
     * Starts as an empty string and load never sets it, so it changes only through setDateCreated;
     * userName below works the same way.
     */
    private String dateCreated = "";
    private String fileName;
    private Integer id;
    private Boolean isNew;
    /**
     * Starts false rather than null, so isPlaying() returns false until setPlaying is called; load
     * leaves it untouched.
     */
    private Boolean isPlaying = false;
    /**
     * Source URL for both setImageView and setImagePreview; set by setImageView or setUploadUrl,
     * never by load.
     */
    private String uploadUrl;
    /**
     * Filled from the server's file_url key by load; none of the image methods read it.
     */
    private String url;
    private Integer userId;
    private String userLogoUrl;
    private String userName = "";
    /**
     * Last width passed to setImageView; it is only stored for getWidth and is never applied to a
     * request.
     */
    private Integer width = 0;

    /**
     * Вернуть данные для формирования запроса
     */
    public final HashMap<String, String> data() {
        // Only non-null fields are added, because String.valueOf on a null Integer would send the
        // text "null"; e.g. id 5, userId null, fileName "a.jpg" gives {id=5, file_name=a.jpg}.
        HashMap<String, String> data = new HashMap<String, String>();
        if (this.id != null) {
            data.put("id", String.valueOf(id));
        }
        if (this.userId != null) {
            data.put("user_id", String.valueOf(userId));
        }
        if (this.fileName != null) {
            data.put("file_name", fileName);
        }
        return data;
    }

    /**
     * Загрузить данные модели по данным ответа с сервера
     */
    public final FileUpload load(Map<String, ?> data) {
        Utils utils = Utils.INSTANCE;

        // Each field is assigned whatever the Utils getter yields for its key, so a key missing
        // from the response still replaces the earlier value; fields not read here keep theirs.
        this.id = utils.getIntItem(data, "id");
        this.userId = utils.getIntItem(data, "user_id");
        this.fileName = Utils.getStringItem(data, "file_name");
        this.isNew = utils.getBooleanItem(data, "is_new");
        this.url = Utils.getStringItem(data, "file_url");
        // Returning this lets a caller build and fill a model in one expression, new
        // FileUpload().load(map).
        return this;
    }

    /**
     * Задать миниатюру изображения
     */
    public final void setImagePreview(ImageView imgView) {
        Context appContext = ApplicationHelper.Companion.getInstance();
        Context context = (appContext != null) ? appContext.getApplicationContext() : null;
        // Without an application context no request is built and the call returns without touching
        // the view.
        if (context == null) {
            return;
        }

        // Loads uploadUrl resized to 70x70 pixels, so the thumbnail reuses whatever setImageView
        // or setUploadUrl stored last.
        RequestBuilder<Drawable> imgReq = (RequestBuilder<Drawable>) Glide.with(context).load(this.uploadUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                // NavigationHelper.connect is called only when Utils reports no internet
                // connection; it receives the current activity, or null when there is no
                // ApplicationHelper instance.
                if (!Utils.INSTANCE.isConnectedToInternet()) {
                    ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                    NavigationHelper.connect(instance != null ? instance.getActivity() : null);
                }
                // Returning false lets Glide carry on with its usual failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide put the loaded drawable on the view itself.
                return false;
            }
        }).override(70, 70);

        // With no view the built request is simply dropped and never started.
        if (imgView == null) {
            return;
        }
        imgReq.into(imgView);
    }

    /**
     * Задать изображение
     */
    public final void setImageView(ImageView imgView, String imageUrl, int imageWidth) {
        // URL and width are stored before the context check, so they are kept even when the load
        // itself is skipped, and a later setImagePreview loads the same image.
        this.uploadUrl = imageUrl;
        this.width = imageWidth;

        Context appContext = ApplicationHelper.Companion.getInstance();
        Context context = (appContext != null) ? appContext.getApplicationContext() : null;

        if (context == null) {
            return;
        }

        RequestBuilder<Drawable> imgReq = Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (!Utils.INSTANCE.isConnectedToInternet()) {
                    ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                    NavigationHelper.connect(instance != null ? instance.getActivity() : null);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });

        // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
        imgReq = (RequestBuilder<Drawable>) imgReq.fitCenter();

        if (imgView == null) {
            return;
        }
        imgReq.into(imgView);
    }

    /**
     * Задать лого
     */
    public final void setUserLogo(ImageView imgView) {
        // The avatar is decoded from R.drawable.user_big and scaled with filtering to 70x70, the
        // same size the request overrides to; it is used both as placeholder and as error image,
        // so the view shows the same bitmap while loading and after a failed load.
        Resources res = imgView.getContext().getResources();
        BitmapDrawable avatar = new BitmapDrawable(
                res,
                Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(res, R.drawable.user_big),
                        70,
                        70,
                        true)
        );

        // Glide is bound to the application context, so the request follows the application's
        // lifecycle rather than an activity's.
        Context context = ApplicationHelper.Companion.getInstance();
        Context applicationContext = context.getApplicationContext();

        ((RequestBuilder<Drawable>) (
                (RequestBuilder<Drawable>) (
                        (RequestBuilder<Drawable>) Glide.with(applicationContext).load(this.userLogoUrl).listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (!Utils.INSTANCE.isConnectedToInternet()) {
                                    ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
                                    NavigationHelper.connect(instance != null ? instance.getActivity() : null);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).placeholder(avatar)
                ).error(avatar)
                ).override(70, 70)
        ).into(imgView);
    }

    /**
     * Получить дату создания
     */
    public final String getDateCreated() {
        return dateCreated;
    }

    public final String getFileName() {
        return fileName;
    }

    public final Integer getId() {
        return id;
    }

    public final String getUploadUrl() {
        return uploadUrl;
    }

    public final String getUrl() {
        return url;
    }

    public final Integer getUserId() {
        return userId;
    }

    public final String getUserLogoUrl() {
        return userLogoUrl;
    }

    public final String getUserName() {
        return userName;
    }

    public final Integer getWidth() {
        return width;
    }

    public final Boolean isNew() {
        return isNew;
    }

    public final Boolean isPlaying() {
        return isPlaying;
    }

    public final void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public final void setPlaying(Boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public final void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setUserId(Integer userId) {
        this.userId = userId;
    }

    public final void setUserLogoUrl(String userLogoUrl) {
        this.userLogoUrl = userLogoUrl;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setWidth(Integer width) {
        this.width = width;
    }
}

/*
 * Caches bitmaps per thumbnail key together with the URL each key points to, plus one standalone
 * image. set records a URL and drops any cached bitmap when that URL changes. get returns a cached
 * bitmap, or on a miss starts an asynchronous download whose result is cached for the next call. A
 * download that yields nothing caches a placeholder drawable instead.
 */
package ru.privalix.app.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import ru.privalix.app.R;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.DownloadImageHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Класс Картинка. Хранит изображения и ссылки на них
 *
 * @property image Bitmap
 * @property urls HashMap<String, String>
 * @property images HashMap<String, Bitmap>
 *
 * @method clearImages()
 * @method get(thumb: String): Bitmap?
 * @method getImagePath(thumb: String): String?
 * @method set(thumb: String, url: String): Upload
 * @method setUpload(value: Bitmap): Upload
 * @method setUpload(thumb: String, image: Bitmap) : Upload
 * @method clearCache(): Upload
 * @method reset(): Upload
 */
public final class Upload {

    private Bitmap image;
    /**
     * urls is final and is only ever cleared, while reset may swap images for a new map.
     */
    private final HashMap<String, String> urls = new HashMap<>();
    private HashMap<String, Bitmap> images = new HashMap<>();

    public final void clearImages() {
        this.image = null;

        this.urls.clear();
        this.images.clear();
    }

    @Override
    public final void finalize() {
        this.clearImages();
    }

    /**
     * On a cache miss with a known URL, this returns null at once. The downloaded bitmap, or the
     * placeholder if the download yields null, reaches images through setUpload only later, so
     * callers must call get again. When the key has no URL either, nothing is started and null is
     * returned.
     */
    public final Bitmap get(final String thumb) {
        Intrinsics.checkNotNullParameter(thumb, "thumb");

        Bitmap bitmap = null;
        if(this.images.containsKey(thumb)) {
            bitmap = this.images.get(thumb);
        } else if(this.urls.containsKey(thumb)) {
            DownloadImageHelper downloader = new DownloadImageHelper(new DownloadImageHelper.DownloadImageResponse() {
                @Override
                public void processFinish(Bitmap output) {
                    if(output != null) {
                        Upload.this.setUpload(thumb, output);
                    } else {
                        // Fall back to the default user picture
                        final Context context = ApplicationHelper.Companion.getInstance();
                        Context applicationContext;
                        Resources resources = null;
                        if(context != null && (applicationContext = context.getApplicationContext()) != null) {
                            resources = applicationContext.getResources();
                        }

                        // The decode result is asserted non-null, so a missing or undecodable
                        // drawable throws instead of caching null.
                        Bitmap placeholder = BitmapFactory.decodeResource(resources, R.drawable.user_big);
                        Intrinsics.checkNotNullExpressionValue(placeholder, "decodeResource(...)");

                        Upload.this.setUpload(thumb, placeholder);
                    }
                }
            });

            downloader.execute(this.urls.get(thumb));
        }

        return bitmap;
    }

    public final String getImagePath(final String thumb) {
        String value = null;

        if(this.urls.containsKey(thumb)) {
            value = this.urls.get(thumb);

            // A value starting with two slashes gains the http: scheme. Other values pass through
            // unchanged, and a key with no URL gives null.
            if(value != null && value.startsWith("//")) {
                value = "http:" + value;
            }
        }

        return value;
    }

    public final Upload set(final String thumb, final String url) {
        Intrinsics.checkNotNullParameter(url, "url");

        // put returns the previous URL, so the cached bitmap is dropped when the key is new or its
        // URL changed, and kept when the same URL is set again.
        if(!url.equals(this.urls.put(thumb, url))) {
            this.images.remove(thumb);
        }

        // Setting the big key also starts loading it at once through get.
        if(thumb != null && thumb.equals("big")) {
            get("big");
        }

        return this;
    }

    public final Upload setUpload(Bitmap bitmap) {
        this.image = bitmap;

        return this;
    }

    public final Upload setUpload(final String thumb, Bitmap image) {
        Intrinsics.checkNotNullParameter(thumb, "thumb");
        Intrinsics.checkNotNullParameter(image, "image");

        this.images.put(thumb, image);

        return this;
    }

    public final Upload clearCache() {
        this.images.clear();

        return this;
    }

    public final Bitmap getImage() {
        return image;
    }

    public final Upload reset() {
        this.images = new HashMap<>();

        return this;
    }

    public final void setImage(Bitmap bitmap) {
        image = bitmap;
    }
}

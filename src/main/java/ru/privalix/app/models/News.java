/*
 * Models a news entry that load fills from a map and data() turns back into string form fields.
 * The image is created lazily and rebuilt on each load from whichever thumbnail map is found.
 */
package ru.privalix.app.models;

import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashMap;

public final class News {
    private Integer id;
    private String name;
    private String annotation;
    private String content;
    private Upload image;

    /**
     * Adds only the non-null fields, with id written as a decimal string. The image is never
     * included.
     */
    public HashMap<String, String> data() {
        HashMap<String, String> newsData = new HashMap<>();

        if (id != null) newsData.put("id", String.valueOf(id));
        if (name != null) newsData.put("name", name);
        if (annotation != null) newsData.put("annotation", annotation);
        if (content != null) newsData.put("content", content);

        return newsData;
    }

    /**
     * Creates an empty Upload on first access, so callers always get an object even when load
     * found no thumbnails.
     */
    public Upload getImage() {
        if (image == null) image = new Upload();
        return image;
    }

    public News load(Map<String, ?> data) {
        Intrinsics.checkNotNullParameter(data, "data");

        Utils utils = Utils.INSTANCE;
        id = utils.getIntItem(data, "id");
        name = Utils.getStringItem(data, "name");
        annotation = Utils.getStringItem(data, "annotation");
        content = Utils.getStringItem(data, "content");
        // Clearing the image drops thumbnails from an earlier load. It is recreated only if some
        // size below has a URL.
        image = null;
        // Starts from an empty map so the size lookups below still run when neither source exists.
        // thumbs_data is used first, and media.img.thumbs replaces it when present; with both
        // present, the media URLs win.
        Map<String, Object> map = new LinkedHashMap<>();
        Map<String, Object> thumbs = utils.getMapItem(data, "thumbs_data");
        if (thumbs != null) map = thumbs;
        Map<String, Object> media = utils.getMapItem(data, "media");
        if (media != null) {
            Map<String, Object> img = utils.getMapItem(media, "img");
            if (img != null) {
                Map<String, Object> imgThumbs = utils.getMapItem(img, "thumbs");
                if (imgThumbs != null) map = imgThumbs;
            }
        }

        String small = Utils.getStringItem(map, "small");
        // Only small, middle and big are copied, and empty URLs are skipped.
        if (!small.isEmpty()) setImage("small", small);

        String middle = Utils.getStringItem(map, "middle");
        if (!middle.isEmpty()) setImage("middle", middle);

        String big = Utils.getStringItem(map, "big");
        if (!big.isEmpty()) setImage("big", big);

        return this;
    }

    /**
     * Creates the Upload if needed and stores the URL under the size name.
     */
    public void setImage(String thumb, String url) {
        Intrinsics.checkNotNullParameter(thumb, "thumb");
        Intrinsics.checkNotNullParameter(url, "url");
        if (image == null) image = new Upload();
        if (image != null) image.set(thumb, url);
    }

    public final  String getAnnotation() {
        return annotation;
    }

    public final String getContent() {
        return content;
    }

    public final Integer getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
}

/*
 * Holds a gallery image's bitmap in memory together with its description, id and permissions
 * value, all exposed through plain getters and setters.
 */
package ru.privalix.app.models;

import android.graphics.Bitmap;

/**
 * Изображение галереи
 */
public final class GalleryImage {
    private Bitmap bitmap;
    private String description;
    private Integer id;
    /**
     * Starts at 4 until setPermissions changes it; nothing in this type reads or interprets the
     * value.
     */
    private Integer permissions = 4;

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap( Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription( String str) {
        this.description = str;
    }

    public final Integer getId() {
        return this.id;
    }

    public final void setId( Integer num) {
        this.id = num;
    }

    public final Integer getPermissions() {
        return this.permissions;
    }

    public final void setPermissions( Integer num) {
        this.permissions = num;
    }
}

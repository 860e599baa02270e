/*
 * Kotlin two-argument callback that GalleryPhoto passes to Media.like; when invoked it redraws the
 * photo's like icon and count from its Media.
 */
package ru.privalix.app.models;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

final class LikeCallback extends Lambda implements Function2 {
    final GalleryPhoto photo;


    LikeCallback(GalleryPhoto photo) {
        super(2);

        this.photo = photo;
    }

    public final void invoke(boolean success, int count) {
        this.photo.setLikes(this.photo.getMedia());
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // Unboxes the Boolean and Number arguments, which the typed invoke ignores, and returns
        // Unit.
        this.invoke(((Boolean) p1).booleanValue(), ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}

package ru.privalix.app.helpers.utils;

import android.app.Activity;
import android.view.View;

/**
 * Base of SystemUiHiderBase: shows and hides the system UI of an activity and tells a listener when
 * the visibility changes.
 */
public abstract class SystemUiHider {

    private final Activity mActivity;
    private final int mFlags;

    /**
     * Null until setOnVisibilityChangeListener is called; subclasses call it on a change.
     */
    protected OnVisibilityChangeListener mOnVisibilityChangeListener;

    /**
     * anchorView is not kept here; subclasses see only the activity and the flags through the
     * getters.
     */
    protected SystemUiHider(Activity activity, View anchorView, int flags) {
        this.mActivity = activity;
        this.mFlags = flags;
    }

    public abstract void setup();

    public abstract boolean isVisible();

    public abstract void hide();

    public abstract void show();

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        this.mOnVisibilityChangeListener = listener;
    }

    public final Activity getMActivity() {
        return mActivity;
    }

    public final int getMFlags() {
        return mFlags;
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}

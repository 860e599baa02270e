/*
 * Shows a zoomable full-screen image whose URL comes from the starting intent's "image_url" extra.
 * onCreate loads it with Glide as a bitmap into the touch image view. A missing or empty URL
 * leaves the view blank. Each resume checks the login state and sends a logged-out user to the
 * login screen. The navigation flags are plain fields with back navigation on and bottom
 * navigation off by default.
 */
package ru.privalix.app.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

import ru.privalix.app.R;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

public final class ImageActivity extends BaseActivity {

    /**
     * Back navigation starts enabled, and bottom navigation keeps the false default.
     */
    private boolean isBackNavigation = true;
    private boolean isBottomNavigation;

    private TouchImageView imageView;

    @Override
    public void close() {
        // The keyboard is hidden before finish() so that it does not stay open over the screen
        // underneath.
        Utils.hideKeyboard(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);
        String imageUrl = getIntent().getStringExtra("image_url");
        // A null or empty URL skips the load entirely and the view stays empty.
        if (imageUrl != null && imageUrl.length() > 0) {
            this.imageView = findViewById(R.id.image);
            if (this.imageView != null) {
                // Load the image as a bitmap and show it once it is ready
                RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap().load(imageUrl).fitCenter().centerInside();
                // A custom target receives the decoded bitmap instead of letting Glide bind the
                // view, so the bitmap is pushed through setImageBitmap.
                builder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The field is read again when the load completes, so a view cleared
                        // through setImageView(null) is not touched.
                        if (imageView != null)
                            imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Nothing to do
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so returning to this screen after logging
        // out also redirects to login.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
        }
    }

    @Override
    public boolean isBackNavigation() {
        return this.isBackNavigation;
    }

    @Override
    public boolean isBottomNavigation() {
        return this.isBottomNavigation;
    }

    @Override
    public void setBackNavigation(boolean backNavigation) {
        this.isBackNavigation = backNavigation;
    }

    @Override
    public void setBottomNavigation(boolean bottomNavigation) {
        this.isBottomNavigation = bottomNavigation;
    }

    public final TouchImageView getImageView() {
        return this.imageView;
    }

    public final void setImageView(TouchImageView imageView) {
        this.imageView = imageView;
    }
}

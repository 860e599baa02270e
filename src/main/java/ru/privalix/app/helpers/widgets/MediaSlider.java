/*
 * Shows a strip of a user's media thumbnails and opens the gallery when one is tapped. load clears
 * the strip, fetches the user's media list through MediaApiClient and calls addImage for each
 * item. The container view v stays hidden from construction until a response reports a positive
 * total. Each thumbnail is an ImageView loaded with Glide, with placeholder drawables for media
 * that is private or has no image. Tapping a thumbnail passes userId, userName and the media id to
 * NavigationHelper.gallery together with the stored launcher.
 */
package ru.privalix.app.helpers.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import ru.privalix.app.R;
import ru.privalix.app.api.MediaApiClient;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.Media;


public final class MediaSlider {

    @NonNull
    private Activity activity;

    /**
     * Container found by R.id.slider_content inside v; thumbnails are added to it.
     */
    private final LinearLayout mLayout;

    /**
     * Total reported by the last successful load that had a positive total; it is not counted from
     * the children.
     */
    private int count;

    private ActivityResultLauncher<Intent> launcher;

    private Integer userId;

    private String userName;

    @NonNull
    private View v;

    public MediaSlider(@NonNull Activity activity,
                       ActivityResultLauncher<Intent> launcher,
                       Integer userId,
                       String userName,
                       @NonNull View v) {
        this.activity = activity;
        this.launcher = launcher;
        this.userId = userId;
        this.userName = userName;
        this.v = v;

        this.mLayout = v.findViewById(R.id.slider_content);
        // Stays hidden until load receives a positive total.
        this.v.setVisibility(View.GONE);
    }

    public final void addImage(@NonNull Media mediaItem) {
        ImageView mImageView = new ImageView(this.mLayout.getContext());

        int size = this.mLayout.getChildCount();
        // Each thumbnail after the first gets 4dp of left padding as a gap.
        mImageView.setPadding(size > 0 ? Utils.dpToPx(4) : 0, 0, 0, 0);

        mImageView.setAdjustViewBounds(true);
        mImageView.setOnClickListener((view) -> {
            this.showGallery(mediaItem);
        });
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        this.mLayout.addView(mImageView);

        // The "great" size path is the default model. It is replaced below when access is denied
        // or the path is null or empty.
        String src = mediaItem.getPhoto().getImagePath("great");

        Object model = src;

        // Glide.with rejects a destroyed activity, so the load is skipped then and the added
        // ImageView stays empty.
        if (!this.activity.isDestroyed()) {
            RequestManager with = Glide.with(activity);

            // Order of choice: the private placeholder when access is denied. Otherwise, with no
            // image path, the video placeholder if the media has an embed and the user placeholder
            // if it does not.
            if (Boolean.TRUE.equals(mediaItem.isNotAccess())) {
                model = R.drawable.private_big;
            }  else if (model == null || !(src.length() > 0)) {
                String mediaEmbed = mediaItem.getEmbed();
                if (mediaEmbed != null && (mediaEmbed.length() > 0)) {
                    model = R.drawable.video_big;
                } else {
                    model = R.drawable.user_big;
                }
            }

            RequestBuilder<Drawable> thumbnail = with.asDrawable()
                    .load(model)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, @NonNull Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                            // On failure the user placeholder is decoded and rounded to 5dp by
                            // hand. Returning true tells Glide the failure is handled, so its own
                            // error drawable is not applied.
                            Resources resources = MediaSlider.this.getActivity().getResources();
                            if (resources == null) return false;
                            Bitmap image = BitmapFactory.decodeResource(MediaSlider.this.getActivity().getResources(), R.drawable.user_big);
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, image);
                            roundedBitmapDrawable.setCornerRadius(Utils.dpToPx(5));
                            mImageView.setImageDrawable(roundedBitmapDrawable);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(@Nullable Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the drawable into the ImageView as
                            // usual.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .placeholder(R.drawable.user_big)
                    .error(R.drawable.user_big);

            // Loads at 200dp square, centre-crops, then rounds the corners to 5dp.
            thumbnail.override(
                    Utils.dpToPx(200),
                    Utils.dpToPx(200))
            .apply(RequestOptions.bitmapTransform(new RoundedCorners(Utils.dpToPx(5))))
            .into(mImageView);
        }
    }

    @Override
    public final void finalize() {
        // Clears the drawables of ImageView children when the object is collected; other child
        // views are left alone.
        int childCount = this.mLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = this.mLayout.getChildAt(i);
            ImageView imageView = (v instanceof ImageView) ? (ImageView) v : null;
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
    }

    public final void load() {
        // Clearing first keeps repeated loads from stacking thumbnails. With a null userId the
        // strip just stays empty.
        this.mLayout.removeAllViews();

        if (this.userId != null) {
            MediaApiClient.list(this.userId, new MediaApiClient.ListResponse() {
                @Override
                public void onSuccess(Media[] media, int total, boolean success) {
                    for (Media item : media) {
                        MediaSlider.this.addImage(item);
                    }
                    // Visibility follows the reported total, not the length of the array.
                    if (total > 0) {
                        MediaSlider.this.setCount(total);
                        MediaSlider.this.getV().setVisibility(View.VISIBLE);
                    } else {
                        MediaSlider.this.getV().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String[] errors) {
                    // Failures go to the interface's default handling.
                    MediaApiClient.ListResponse.DefaultImpls.onFailure(this, errors);
                }
            });
        }
    }

    public final MediaSlider setCount(int count) {
        this.count = count;
        return this;
    }

    public final void setLauncher(ActivityResultLauncher<Intent> launcher) {
        this.launcher = launcher;
    }

    public final void setActivity(@NonNull Activity activity) {
        this.activity = activity;
    }

    public final void setUserName(String str) {
        this.userName = str;
    }

    public final void setV(@NonNull View view) {
        this.v = view;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final int getCount() {
        return this.count;
    }

    public final ActivityResultLauncher<Intent> getLauncher() {
        return this.launcher;
    }

    public final Integer getUserId() {
        return this.userId;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final View getV() {
        return this.v;
    }

    public final void setUserId(Integer num) {
        this.userId = num;
    }

    private void showGallery(Media mediaItem) {
        // Needs both a user id and a media id; otherwise a tap does nothing.
        if (this.userId != null) {
            int userID = this.userId;
            String userName = this.userName;
            Integer mediaID = mediaItem.getId();
            if (mediaID != null) {
                NavigationHelper.gallery(this.launcher, userID, userName, mediaID);
            }
        }
    }

}

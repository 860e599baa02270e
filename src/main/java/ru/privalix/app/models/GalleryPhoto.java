/*
 * Builds one page of a photo gallery inside a ViewFlipper and keeps the views it needs to refresh
 * later. The constructor inflates the gallery_item layout into a new LinearLayout added to the
 * flipper, fills the author and date line, wires the like button and starts a Glide load into the
 * photo view. A click on the heart calls like or unlike on the shared Media, and LikeCallback or
 * UnlikeCallback then call setLikes to redraw the icon and count from that Media. setMode hides or
 * shows the info panel for player mode.
 */
package ru.privalix.app.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;

import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

/**
 * Модель фотографии
 */
public final class GalleryPhoto {

    /**
     * The same Media is read again by setLikes after each like or unlike, so the page shows its
     * state rather than the callback arguments.
     */
    private final Media media;
    private final LinearLayout infoView;
    private final LinearLayout likesBox;
    private final TextView nameView;
    private final TextView likesCountView;
    private final ImageButton likesView;
    private final ImageView mImageView;
    private final ViewStub stub;

    public GalleryPhoto(
            ViewFlipper view,
            String userName,
            boolean noLike,
            Media media,
            int mediaWidth
    ) {
        this.media = media;

        // Each page gets its own container in the flipper, and the ViewStub inside it is inflated
        // at once, replacing the stub with the gallery_item views.
        final LinearLayout mainView = new LinearLayout(view.getContext());
        stub = new ViewStub(view.getContext());
        view.addView(mainView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.stub.setLayoutParams(layoutParams);
        this.stub.setLayoutResource(R.layout.gallery_item);
        mainView.addView(this.stub);
        View galleryItem = this.stub.inflate();
        View photoView = galleryItem.findViewById(R.id.photo);
        this.mImageView = (ImageView) photoView;

        Context context = ApplicationHelper.Companion.getInstance();
        Context appContext = (context != null) ? context.getApplicationContext() : null;
        // The name line is userName, the localized separator and the creation date in MMM dd,yyyy
        // form, run through HtmlCompat.fromHtml; when an application context exists, everything
        // after userName's length is coloured with R.color.text.
        String created = Utils.formatDate(media.getDateCreated(), "MMM dd,yyyy");
        SpannableStringBuilder nameStr = new SpannableStringBuilder(HtmlCompat.fromHtml(userName + LanguagePages.get("separator") + created, 0));
        if (appContext != null) {
            nameStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.text)), userName.length(), nameStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }


        View infoViewTemp = galleryItem.findViewById(R.id.info);
        this.infoView = (LinearLayout) infoViewTemp;


        View nameViewTemp = galleryItem.findViewById(R.id.name);
        this.nameView = (TextView) nameViewTemp;
        this.nameView.setText(nameStr);


        View likesBoxTmp = galleryItem.findViewById(R.id.likesBox);
        this.likesBox = (LinearLayout) likesBoxTmp;

        View likesViewTmp = galleryItem.findViewById(R.id.like);
        this.likesView = (ImageButton) likesViewTmp;

        View likesCountViewTmp = galleryItem.findViewById(R.id.likesCount);
        this.likesCountView = (TextView) likesCountViewTmp;

        this.likesView.setOnClickListener((l) -> {
            onLikeClick(GalleryPhoto.this, l);
        });

        // noLike hides the whole likes box, while the click listener above stays attached.
        if (noLike) {
            this.likesBox.setVisibility(View.GONE);
        }

        this.setLikes(media);

        final String url = media.getFileUrl();
        Object o = url;

        Context context2 = view.getContext();

        RequestManager glide = Glide.with(context2);

        // Chooses what Glide loads: private_big when isNotAccess is true, otherwise the file URL,
        // or, when the URL is null or empty, video_big if the media has an embed and user_big if
        // it has neither; a null isNotAccess counts as false through Objects.equals.
        if (Objects.equals(media.isNotAccess(), true)) {
            o = R.drawable.private_big;
        } else if (url == null || url.length() == 0) {
            String embed = media.getEmbed();

            if (embed != null && embed.length() > 0) {
                o = R.drawable.video_big;
            } else {
                o = R.drawable.user_big;
            }
        }

        // Same failure handling as the other Glide loads here, with false letting Glide show the
        // error drawable; the request built below caches source and resized data on disk, skips
        // the fade-in, shows user_big while loading and on failure, and resizes to a mediaWidth
        // square.
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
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
        };

        ((RequestBuilder) (
                (RequestBuilder) (
                        (RequestBuilder) (
                                (RequestBuilder) (
                                        (RequestBuilder) glide.asDrawable()
                                                .load(o)
                                                .listener(listener)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                ).dontAnimate()
                        ).placeholder(R.drawable.user_big)
                ).error(R.drawable.user_big)
        ).override(mediaWidth, mediaWidth)).into(this.mImageView);
    }

    /**
     * Событие нажатия на лайк
     */
    private static void onLikeClick( GalleryPhoto galeryPhoto, View view) {
        // A null isLikesAdded counts as not liked, so the click sends a like; each call passes a
        // callback that redraws this page through setLikes when invoked.
        if (Objects.equals(galeryPhoto.media.isLikesAdded(), true)) {
            galeryPhoto.media.unlike(new UnlikeCallback(galeryPhoto));
        } else {
            galeryPhoto.media.like(new LikeCallback(galeryPhoto));
        }
    }

    /**
     * Задать количество лайков
     */
    final void setLikes(Media media) {
        // Package-private so LikeCallback and UnlikeCallback can call it; the filled heart shows
        // only when isLikesAdded is true.
        if (Objects.equals(media.isLikesAdded(), true)) {
            this.likesView.setImageResource(R.drawable.ic_heart_fill);
        } else {
            this.likesView.setImageResource(R.drawable.ic_heart_o);
        }

        Integer likesCount = media.getLikesCount();
        int likes = (likesCount != null) ? likesCount : 0;
        // Counts above a thousand are cut by integer division and given a suffix: 1500 shows 1K
        // and 2500000 shows 2M, while exactly 1000 shows 1000 and a null count shows 0.
        if (likes > 1000000) {
            this.likesCountView.setText(new StringBuilder().append((likes / 1000000)).append("M").toString());
        } else if (likes > 1000) {
            this.likesCountView.setText(new StringBuilder().append((likes / 1000)).append("K").toString());
        } else {
            this.likesCountView.setText(String.valueOf(likes));
        }
    }


    public final void setMode(boolean modePlayer) {
        // Player mode hides the info panel; any other value shows it again.
        if (Objects.equals(modePlayer, true)) {
            this.infoView.setVisibility(View.GONE);
        } else {
            this.infoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void finalize() {
        // Drops the photo drawable from the ImageView when this object is finalized.
        this.mImageView.setImageDrawable(null);
    }

    public final LinearLayout getLikesBox() {
        return this.likesBox;
    }

    public final Media getMedia() {
        return this.media;
    }
}

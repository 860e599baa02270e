package ru.privalix.app.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ru.privalix.app.R;
import ru.privalix.app.helpers.LanguagePages;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

/**
 * Builds one user card and adds it as a page of a ViewFlipper. The constructor wraps a ViewStub in
 * a new LinearLayout, adds the layout to the flipper, inflates like_me_item into the stub, and
 * keeps the inflated view. It then fills in a name-and-age label, where everything after the name
 * is colored, and a square photo scaled from the user's "big" icon. When that icon bitmap is null,
 * a nested UserLogo is built instead; it stores the image view and size, and clears the view's
 * drawable when it is finalized.
 */
public final class LikeMeUser {

    public final class UserLogo {

        private final ImageView mImageView;
        private final int mSize;

        public UserLogo(User user, ImageView imageView, int size) {
            this.mImageView = imageView;
            this.mSize = size;
        }

        @Override
        public final void finalize() {
            this.mImageView.setImageDrawable(null);
        }
    }

    private final ViewStub mStub;
    private View mView;
    private final User mUser;
    private final TextView mName;

    public LikeMeUser(ViewFlipper parent, User user, int size) {
        Context context = parent.getContext();
        mUser = user;
        LinearLayout container = new LinearLayout(context);
        mStub = new ViewStub(context);
        String name;
        Spanned nameAge;
        parent.addView(container);
        // The two -1 values are MATCH_PARENT, so the stub fills the whole new container.
        mStub.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mStub.setLayoutResource(R.layout.like_me_item);
        container.addView(mStub);
        View view = mStub.inflate();
        mView = view;
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        name = user.getName();
        // The name, separator and age are joined and then parsed as HTML, so markup or entities in
        // any of them are rendered rather than shown as raw text.
        nameAge = HtmlCompat.fromHtml(name + LanguagePages.get("separator") + user.getAge(), 0);
        SpannableStringBuilder span = new SpannableStringBuilder(nameAge);
        // Everything after the name (separator and age) gets the text color
        int nameEnd = name != null ? Math.min(HtmlCompat.fromHtml(name, 0).length(), span.length()) : 0;
        // The flag 18 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, so text appended at the end of the span
        // would also take the color.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text)), nameEnd, span.length(), 18);
        mName = (TextView) view.findViewById(R.id.name);
        mName.setText(span);
        Bitmap bitmap = user.getIcon().get("big");

        if (bitmap != null) {
            // The bitmap is scaled to size by size pixels without keeping its aspect ratio, with
            // filtering turned on.
            photo.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true));
        } else {

            new UserLogo(user, photo, size);
        }
    }

    /**
     * Returns the inflated card view.
     */
    public final View getView() {
        return mView;
    }

    public final User getUser() {
        return mUser;
    }
}

/*
 * Binds a list of users to small cards. Each card shows the user's name rendered from HTML, a
 * circular avatar loaded with Glide and an online indicator. The whole user list is supplied
 * through setUsers and read by position in onBindViewHolder; the adapter sends no change
 * notifications itself. Each card holder keeps the bound user's id and a reference to its adapter.
 * The click listener, attached once when the holder is created, therefore opens the profile of
 * whichever user the holder currently shows, reaching the activity through the adapter's fragment.
 */
package ru.privalix.app.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.NewMatchesFragment;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;

public final class NewMatchesAdapter extends RecyclerView.Adapter<NewMatchesAdapter.ViewHolder> {
    private NewMatchesFragment fragment;
    /**
     * Read by position during binding. After setUsers it is the very list the caller passed, so
     * clearData and outside changes act on the same object.
     */
    private ArrayList<User> users;
    private int count;

    public NewMatchesAdapter(NewMatchesFragment fragment) {
        super();
        this.fragment = fragment;
        this.users = new ArrayList<>();
    }

    /**
     * Base holder that carries the owning adapter, so card callbacks can reach its fragment.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private NewMatchesAdapter adapter;

        public ViewHolder(View itemView, NewMatchesAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        public final NewMatchesAdapter getAdapter() {
            return adapter;
        }

        public final void setAdapter(NewMatchesAdapter newAdapter) {
            this.adapter = newAdapter;
        }
    }

    public static final class CardViewHolder extends ViewHolder {
        private final TextView nameView;
        private final ImageView avatarImage;
        private FrameLayout avatarLayout;
        private ImageView onlineStatus;
        private final LinearLayout cellLayout;
        /**
         * Id of the user currently bound to this card. It is written on every bind and read on
         * click, and is 0 when the user has no id.
         */
        private int userId;

        public CardViewHolder(View itemView, NewMatchesAdapter adapter) {
            super(itemView, adapter);

            View findViewById = itemView.findViewById(R.id.name);
            this.nameView = (TextView) findViewById;

            View findViewById2 = itemView.findViewById(R.id.avatar);
            this.avatarImage = (ImageView) findViewById2;

            View findViewById3 = itemView.findViewById(R.id.avatar_layout);
            this.avatarLayout = (FrameLayout) findViewById3;

            View findViewById4 = itemView.findViewById(R.id.online_status);
            this.onlineStatus = (ImageView) findViewById4;

            View findViewById5 = itemView.findViewById(R.id.layout);
            this.cellLayout = (LinearLayout) findViewById5;

            // The listener is created once per holder but reads userId and the adapter's fragment
            // only at click time, so it follows rebinding. requireActivity throws
            // IllegalStateException if the fragment is not attached at that moment.
            this.cellLayout.setOnClickListener(v ->
                    NavigationHelper.view(adapter.getFragment().requireActivity(), userId));
        }

        public final ImageView getAvatarImage() {
            return avatarImage;
        }

        public final FrameLayout getAvatarLayout() {
            return avatarLayout;
        }

        public final void setAvatarLayout(FrameLayout avatarLayout) {
            this.avatarLayout = avatarLayout;
        }

        public final LinearLayout getCellLayout() {
            return cellLayout;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final ImageView getOnlineStatus() {
            return onlineStatus;
        }

        public final void setOnlineStatus(ImageView onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public final int getUserId() {
            return userId;
        }

        public final void setUserId(int userId) {
            this.userId = userId;
        }
    }

    public final void setFragment(NewMatchesFragment newFragment) {
        this.fragment = newFragment;
    }

    /**
     * Replaces the list reference without notifying; callers must trigger a notify call so the
     * RecyclerView shows the new items.
     */
    public final void setUsers(ArrayList<User> newUsers) {
        this.users = newUsers;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardViewHolder cardHolder = (CardViewHolder) holder;
        User user = users.get(position);

        Integer userId = user.getId();
        // A user with a null id is bound as 0.
        cardHolder.setUserId(userId != null ? userId : 0);

        String userName = user.getName();
        // Users with no name get the localized guest label.
        if (userName == null) {
            userName = LanguagePages.get("guest");
        }
        // Names are parsed as HTML in legacy mode, so an entity such as &amp; shows as a plain
        // ampersand and tags become text styling.
        cardHolder.getNameView().setText(new SpannableStringBuilder(HtmlCompat.fromHtml(userName, 0)));

        // Requests the big variant of the user's icon, decoded at 200 by 200 pixels and cropped to
        // a circle. The bundled user_big image is the placeholder while it loads.
        Glide.with(fragment)
                .load(user.getIcon().getImagePath("big"))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returns false, leaving the failure to Glide's error drawable, when no
                        // resources are available.
                        Resources res = fragment.requireActivity().getResources();
                        if (res == null) return false;

                        // Fall back to the bundled default avatar
                        Bitmap src = BitmapFactory.decodeResource(fragment.requireActivity().getResources(), R.drawable.user_big);
                        // Wraps the decoded default avatar in a circular drawable, so the fallback
                        // matches the circle-cropped images.
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, src);
                        roundedBitmapDrawable.setCircular(true);

                        cardHolder.getAvatarImage().setImageDrawable(roundedBitmapDrawable);
                        // Returning true marks the failure as handled, so Glide does not replace
                        // this drawable with its own error image.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        return false;
                    }
                })
                .placeholder(R.drawable.user_big)
                .error(R.drawable.user_big)
                .override(200, 200)
                .circleCrop()
                .into(cardHolder.getAvatarImage());

        String onlineStatusCode = user.getOnlineStatusCode();
        // Only the exact code online shows the indicator. Any other value, including null, sets
        // the offline drawable and hides the view; Objects.equals keeps a null code from throwing.
        if (Objects.equals(onlineStatusCode, "online")) {
            cardHolder.getOnlineStatus().setBackground(
                    ContextCompat.getDrawable(cardHolder.getOnlineStatus().getContext(), R.drawable.online)
            );
            cardHolder.getOnlineStatus().setVisibility(View.VISIBLE);
        } else {
            cardHolder.getOnlineStatus().setBackground(
                    ContextCompat.getDrawable(cardHolder.getOnlineStatus().getContext(), R.drawable.offline)
            );
            cardHolder.getOnlineStatus().setVisibility(View.GONE);
        }

        // Cells after the first get a 15 dp left padding, converted to pixels, which spaces them
        // from the previous cell.
        if (position > 0) {
            cardHolder.getCellLayout().setPadding(Utils.dpToPx(15), 0, 0, 0);
        }

        // Each bind sets the cell to wrap its content in width and fill its parent in height.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        cardHolder.getCellLayout().setLayoutParams(layoutParams);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card_small, parent, false);
        return new CardViewHolder(itemView, this);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public final void clearData() {
        this.users.clear();
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final NewMatchesFragment getFragment() {
        return this.fragment;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect what the adapter binds.
     */
    public final ArrayList<User> getUsers() {
        return this.users;
    }
}

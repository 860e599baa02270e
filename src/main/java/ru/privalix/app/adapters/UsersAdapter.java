/*
 * Feeds a RecyclerView with user cards built from a list of User objects, and defines a second row
 * type whose button asks the owning UsersFragment for the next page. onCreateViewHolder inflates
 * either a card or that more row by view type. onBindViewHolder fills a card from the User at its
 * position, loads the avatar with Glide, and switches between a vertical gallery layout and a
 * horizontal list layout according to viewMode. The fragment, the user list, the total count and
 * the view mode are mutable fields the owner can replace through setters. Card clicks and the more
 * button both reach back through the adapter to that fragment.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.activities.UsersFragment;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import kotlin.jvm.internal.Intrinsics;

public final class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {
    /**
     * Total number of users, set through setCount; the more button is shown only while it exceeds
     * the number of loaded users.
     */
    private int count;
    private UsersFragment fragment;
    /**
     * The live list of loaded users. getMDataset hands out this same list and setMDataset replaces
     * it, and list indexes are used directly as adapter positions.
     */
    private ArrayList<User> mDataset;
    /**
     * Layout mode: exactly "gallery" selects the vertical card layout, and any other value,
     * including null, selects the horizontal list layout.
     */
    private String viewMode;

    /**
     * Base holder for both row types; keeps a reference to the adapter that created it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private UsersAdapter adapter;

        public ViewHolder(View view, UsersAdapter usersAdapter) {
            super(view);
            this.adapter = usersAdapter;
        }

        public final UsersAdapter getAdapter() {
            return this.adapter;
        }

        public final void setAdapter(UsersAdapter usersAdapter) {
            this.adapter = usersAdapter;
        }
    }

    /**
     * Holds the views of one card from R.layout.users_card and the id of the user currently bound
     * to it.
     */
    public static final class CardViewHolder extends ViewHolder {
        private final CardView cardView;
        private final View separatorView;
        private final TextView textView;
        /**
         * Set on every bind, and 0 when the User has no id. The click handler reads it at tap
         * time, so a recycled card opens the user it currently shows.
         */
        private int userId;
        private final TextView nameView;
        private TextView dateView;
        private TextView addonDateView;
        private final ImageView avatarImage;
        private FrameLayout avatarLayout;
        private TextView newCount;
        private ImageView onlineStatus;
        private LinearLayout actionsLayout;
        private LinearLayout selectedView;
        private RelativeLayout contentView;
        private ImageView contentImage;
        private final LinearLayout cellLayout;
        private final LinearLayout boxLayout;

        /**
         * Every child view is looked up once at inflation, so binds don't repeat findViewById;
         * each cast throws ClassCastException if the layout's view types change.
         */
        public CardViewHolder(final View view, final UsersAdapter usersAdapter) {
            super(view, usersAdapter);
            View findViewById = view.findViewById(R.id.card);
            this.cardView = (CardView) findViewById;
            View findViewById2 = view.findViewById(R.id.name);
            this.nameView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.text);
            this.textView = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.date);
            this.dateView = (TextView) findViewById4;
            View findViewById5 = view.findViewById(R.id.addon_date);
            this.addonDateView = (TextView) findViewById5;
            View findViewById6 = view.findViewById(R.id.avatar);
            this.avatarImage = (ImageView) findViewById6;
            View findViewById7 = view.findViewById(R.id.avatar_layout);
            this.avatarLayout = (FrameLayout) findViewById7;
            View findViewById8 = view.findViewById(R.id.newCount);
            this.newCount = (TextView) findViewById8;
            View findViewById9 = view.findViewById(R.id.online_status);
            this.onlineStatus = (ImageView) findViewById9;
            View findViewById10 = view.findViewById(R.id.actions);
            this.actionsLayout = (LinearLayout) findViewById10;
            View findViewById11 = view.findViewById(R.id.selected_view);
            this.selectedView = (LinearLayout) findViewById11;
            View findViewById12 = view.findViewById(R.id.content_view);
            this.contentView = (RelativeLayout) findViewById12;
            View findViewById13 = view.findViewById(R.id.content_image);
            this.contentImage = (ImageView) findViewById13;
            View findViewById14 = view.findViewById(R.id.layout);
            this.cellLayout = (LinearLayout) findViewById14;
            View findViewById15 = view.findViewById(R.id.box);
            this.boxLayout = (LinearLayout) findViewById15;
            View findViewById16 = view.findViewById(R.id.separator);
            this.separatorView = findViewById16;
            // Hidden once here; onBindViewHolder never makes it visible again.
            this.addonDateView.setVisibility(View.GONE);
            // Attached once per holder, not per bind. It captures the constructor's adapter
            // argument rather than the holder's adapter field, so a later setAdapter does not
            // change where clicks go.
            this.cardView.setOnClickListener(v -> openUserProfile(usersAdapter, this, v));
        }

        /**
         * Resolves the activity through the adapter's current fragment and passes null when either
         * the adapter or the fragment is null. requireActivity throws IllegalStateException if the
         * fragment is not attached.
         */
        private static void openUserProfile(UsersAdapter usersAdapter, CardViewHolder cardViewHolder, View view) {
            FragmentActivity activity;
            Fragment fragment;
            if (usersAdapter != null && (fragment = usersAdapter.getFragment()) != null) {
                activity = fragment.requireActivity();
            } else {
                activity = null;
            }
            NavigationHelper.view(activity, cardViewHolder.userId);
        }

        public final LinearLayout getActionsLayout() {
            return this.actionsLayout;
        }

        public final TextView getAddonDateView() {
            return this.addonDateView;
        }

        public final ImageView getAvatarImage() {
            return this.avatarImage;
        }

        public final FrameLayout getAvatarLayout() {
            return this.avatarLayout;
        }

        public final LinearLayout getBoxLayout() {
            return this.boxLayout;
        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public final LinearLayout getCellLayout() {
            return this.cellLayout;
        }

        public final ImageView getContentImage() {
            return this.contentImage;
        }

        public final RelativeLayout getContentView() {
            return this.contentView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getNewCount() {
            return this.newCount;
        }

        public final ImageView getOnlineStatus() {
            return this.onlineStatus;
        }

        public final LinearLayout getSelectedView() {
            return this.selectedView;
        }

        public final View getSeparatorView() {
            return this.separatorView;
        }

        public final TextView getTextView() {
            return this.textView;
        }

        public final int getUserId() {
            return this.userId;
        }

        public final void setActionsLayout(LinearLayout linearLayout) {
            this.actionsLayout = linearLayout;
        }

        public final void setAddonDateView(TextView textView) {
            this.addonDateView = textView;
        }

        public final void setAvatarLayout(FrameLayout frameLayout) {
            this.avatarLayout = frameLayout;
        }

        public final void setContentImage(ImageView imageView) {
            this.contentImage = imageView;
        }

        public final void setContentView(RelativeLayout relativeLayout) {
            this.contentView = relativeLayout;
        }

        public final void setDateView(TextView textView) {
            this.dateView = textView;
        }

        public final void setNewCount(TextView textView) {
            this.newCount = textView;
        }

        public final void setOnlineStatus(ImageView imageView) {
            this.onlineStatus = imageView;
        }

        public final void setSelectedView(LinearLayout linearLayout) {
            this.selectedView = linearLayout;
        }

        public final void setUserId(int i) {
            this.userId = i;
        }
    }

    /**
     * Holder for the R.layout.users_more row; its button starts hidden and its visibility is set
     * again on each bind.
     */
    public static final class MoreViewHolder extends ViewHolder {
        private Button mButton;
        private LinearLayout mLayout;

        public MoreViewHolder(View view, final UsersAdapter usersAdapter) {
            super(view, usersAdapter);
            View findViewById = view.findViewById(R.id.btMore);
            this.mButton = (Button) findViewById;
            View findViewById2 = view.findViewById(R.id.layout);
            this.mLayout = (LinearLayout) findViewById2;
            this.mButton.setVisibility(View.GONE);
            // Like the card click, this captures the constructor's adapter argument, not the
            // mutable field.
            this.mButton.setOnClickListener(v -> loadNextPage(usersAdapter, v));
        }

        /**
         * Does nothing when the adapter or its fragment is null.
         */
        private static void loadNextPage(UsersAdapter usersAdapter, View view) {
            UsersFragment fragment;
            if (usersAdapter != null && (fragment = usersAdapter.getFragment()) != null) {
                fragment.nextPage();
            }
        }

        public final Button getMButton() {
            return this.mButton;
        }

        public final LinearLayout getMLayout() {
            return this.mLayout;
        }

        public final void setMButton(Button button) {
            this.mButton = button;
        }

        public final void setMLayout(LinearLayout linearLayout) {
            this.mLayout = linearLayout;
        }
    }

    /**
     * Starts with an empty list, count 0 and the gallery layout.
     */
    public UsersAdapter(UsersFragment usersFragment) {
        this.fragment = usersFragment;
        this.mDataset = new ArrayList<>();
        this.viewMode = "gallery";
    }

    /**
     * Empties the list in place, so any reference obtained from getMDataset sees it empty as well.
     */
    public final void clearData() {
        this.mDataset.clear();
    }

    public final int getCount() {
        return this.count;
    }

    public final UsersFragment getFragment() {
        return this.fragment;
    }

    @Override
    public int getItemCount() {
        // Counts only users; no extra position is added for the more row.
        return this.mDataset.size();
    }

    // The position right after the last user is the "view more" footer (type 1).
    @Override
    public int getItemViewType(int i) {
        return i == this.mDataset.size() ? 1 : 0;
    }

    public final ArrayList<User> getMDataset() {
        return this.mDataset;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    /**
     * Same test as getItemViewType: a position is the more row only when it equals the list size,
     * e.g. 20 when 20 users are loaded.
     */
    public final boolean isFooter(int i) {
        return i == this.mDataset.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (isFooter(i)) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) viewHolder;
            Button mButton = moreViewHolder.getMButton();
            mButton.setText(LanguagePages.get("view_more"));
            // 8 is View.GONE and 0 is View.VISIBLE. With count 45 and 20 users loaded the button
            // shows; with count 20 and 20 loaded it is hidden.
            moreViewHolder.getMButton().setVisibility(this.count <= this.mDataset.size() ? 8 : 0);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the row spans the full width and is as
            // tall as its content.
            moreViewHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            return;
        }
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        final User user = this.mDataset.get(i);
        Integer id = user.getId();
        // Stored so the click handler set up in the constructor opens this user; a null id becomes
        // 0.
        cardViewHolder.setUserId(id != null ? id.intValue() : 0);
        // formatName(true) is parsed as HTML in legacy mode (flags 0), so any markup in it renders
        // as styled text.
        cardViewHolder.getNameView().setText(new SpannableStringBuilder(HtmlCompat.fromHtml(user.formatName(true), 0)));
        // Loads the "big" icon image at 200x200 px with a 10 px corner radius, using user_big as
        // both placeholder and error drawable.
        Glide.with(this.fragment).load(user.getIcon().getImagePath("big")).listener(new RequestListener<Drawable>() {
            // Falls back to the bundled default avatar with rounded corners.
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // When resources are null, returning false leaves the failure to Glide, which
                // shows the error drawable. Returning true after setting the rounded fallback
                // marks the failure as handled, so Glide does not overwrite it.
                Resources resources = UsersAdapter.this.getFragment().requireActivity().getResources();
                if (resources == null) {
                    return false;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(UsersAdapter.this.getFragment().requireActivity().getResources(), R.drawable.user_big);
                RoundedBitmapDrawable roundedAvatar = RoundedBitmapDrawableFactory.create(resources, bitmap);
                // This radius goes through dpToPx, whereas the RoundedCorners(10) transform for
                // loaded images takes its 10 as pixels.
                roundedAvatar.setCornerRadius(Utils.dpToPx(10));
                cardViewHolder.getAvatarImage().setImageDrawable(roundedAvatar);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // False lets Glide put the loaded image into the ImageView as usual.
                return false;
            }
        }).placeholder(R.drawable.user_big).error(R.drawable.user_big).override(200, 200).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(cardViewHolder.getAvatarImage());
        // Gallery mode stacks the full-width avatar block above the name, gives the online dot
        // 10dp margins, and hides location and separator.
        if (Intrinsics.areEqual(this.viewMode, "gallery")) {
            cardViewHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, 0, 0, 0);
            cardViewHolder.getAvatarLayout().setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
            layoutParams2.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
            cardViewHolder.getOnlineStatus().setLayoutParams(layoutParams2);
            cardViewHolder.getTextView().setVisibility(View.GONE);
            cardViewHolder.getSeparatorView().setVisibility(View.GONE);
        } else {
            // List mode places a 75dp square avatar to the left of the text, with a 15dp right
            // margin and a 5dp bottom margin.
            cardViewHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
            layoutParams3.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
            cardViewHolder.getAvatarLayout().setLayoutParams(layoutParams3);
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
            layoutParams4.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
            cardViewHolder.getOnlineStatus().setLayoutParams(layoutParams4);
            String location = user.getLocation();
            // The location line is shown only when the location is non-null and non-empty;
            // otherwise it is removed from the layout.
            if (location != null ? location.length() > 0 : false) {
                cardViewHolder.getTextView().setText(location);
                cardViewHolder.getTextView().setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.getTextView().setVisibility(View.GONE);
            }
            cardViewHolder.getSeparatorView().setVisibility(View.VISIBLE);
        }
        // These parts of the shared card layout are hidden on every bind, so a recycled holder
        // never keeps them visible in this adapter.
        cardViewHolder.getDateView().setVisibility(View.GONE);
        cardViewHolder.getNewCount().setVisibility(View.GONE);
        cardViewHolder.getActionsLayout().setVisibility(View.GONE);
        cardViewHolder.getSelectedView().setVisibility(View.GONE);
        cardViewHolder.getContentView().setVisibility(View.GONE);
        String onlineStatusCode = user.getOnlineStatusCode();
        // Only the exact code "online" shows the dot. Any other value, or null, sets the offline
        // background but hides the view.
        if (Intrinsics.areEqual(onlineStatusCode, "online")) {
            ImageView onlineStatus = cardViewHolder.getOnlineStatus();
            Drawable drawable = ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.online);
            onlineStatus.setBackground(drawable);
            cardViewHolder.getOnlineStatus().setVisibility(View.VISIBLE);
        } else {
            ImageView onlineStatus2 = cardViewHolder.getOnlineStatus();
            Drawable drawable2 = ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.offline);
            onlineStatus2.setBackground(drawable2);
            cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        cardViewHolder.getCellLayout().setLayoutParams(layoutParams5);
        // Bottom spacing under each card: 30dp in gallery mode, 20dp otherwise.
        cardViewHolder.getCellLayout().setPadding(0, 0, 0, Utils.dpToPx(Intrinsics.areEqual(this.viewMode, "gallery") ? 30 : 20));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Type 1 inflates the more row; type 0 and any other value inflate a user card.
        if (i != 0) {
            if (i != 1) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_card, viewGroup, false);
                return new CardViewHolder(view, this);
            }
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_more, viewGroup, false);
            return new MoreViewHolder(view, this);
        }
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_card, viewGroup, false);
        return new CardViewHolder(view, this);
    }

    /**
     * Only takes effect when the more row is next bound, since its button visibility is computed
     * there.
     */
    public final void setCount(int i) {
        this.count = i;
    }

    public final void setFragment(UsersFragment usersFragment) {
        this.fragment = usersFragment;
    }

    /**
     * Replaces the list reference; the adapter no longer reads the previous list after this.
     */
    public final void setMDataset(ArrayList<User> arrayList) {
        this.mDataset = arrayList;
    }

    /**
     * Read on every bind, so cards that are already bound keep their old layout until they are
     * rebound.
     */
    public final void setViewMode(String str) {
        this.viewMode = str;
    }
}

/*
 * Shows a list of users in a RecyclerView card layout, switchable between a "list" and a "gallery"
 * look, with an optional delete mode where each card shows a checkbox. The owning activity
 * supplies users, total count, view mode and delete mode through setters; onBindViewHolder reads
 * that shared state to fill each card. Checkbox changes update mSelectedItems by user id, which
 * getChecked later returns as an array. Tapping a card opens that user through NavigationHelper,
 * and the footer holder's button calls the activity's next(). Setters do not notify the
 * RecyclerView, so callers must request a rebind themselves.
 */
package ru.privalix.app.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.text.StringsKt;

import ru.privalix.app.R;
import ru.privalix.app.activities.LikedMeActivity;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;
import ru.privalix.app.models.UserType;

/**
 * Holds the shared state read on every bind: users, selected ids, delete flag, total count and
 * view mode.
 */
public final class LikedMeAdapter extends RecyclerView.Adapter<LikedMeAdapter.ViewHolder> {
    private ArrayList<User> mUsers;
    private final LikedMeActivity activity;
    /**
     * Stores user ids, not adapter positions, so a selection stays with its user even if rows
     * move.
     */
    private ArrayList<Integer> mSelectedItems;
    private boolean mDeleteMode = false;
    /**
     * Compared with the number of loaded users to decide whether the footer button is visible.
     */
    private int totalCount;
    /**
     * Compared by equality with "gallery"; any other value, including the default "list", gives
     * the list layout.
     */
    private String viewMode;

    public LikedMeAdapter(LikedMeActivity activity) {
        super();
        this.activity = activity;
        mUsers = new ArrayList<>();
        mSelectedItems = new ArrayList<>();
        viewMode = "list";
    }

    /**
     * Leaving or entering delete mode always starts with an empty selection. The adapter itself
     * requests no rebind here.
     */
    public final void setDeleteMode(boolean mode) {
        mSelectedItems.clear();
        mDeleteMode = mode;
    }

    /**
     * Replaces the selection list with the caller's instance, so later checkbox changes write into
     * that same list.
     */
    public final void setMSelectedItems(ArrayList<Integer> mSelectedItems) {
        this.mSelectedItems = mSelectedItems;
    }

    /**
     * Replaces the user list by reference; the caller must notify the RecyclerView after changing
     * it.
     */
    public final void setMUsers(ArrayList<User> mUsers) {
        this.mUsers = mUsers;
    }

    public final void setViewMode(String str) {
        this.viewMode = str;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A position equal to the user count is the footer row; it has no user, so this branch
        // returns before any mUsers lookup.
        if (isFooter(position)) {
            MoreViewHolder moreHolder = (MoreViewHolder) holder;

            // Example: with 20 users loaded and totalCount 45 the button is shown; with totalCount
            // 20 it is hidden.
            if (totalCount > mUsers.size()) {
                moreHolder.getMButton().setVisibility(View.VISIBLE);
            } else {
                moreHolder.getMButton().setVisibility(View.GONE);
            }

            moreHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }

        CardViewHolder cardHolder = (CardViewHolder) holder;

        User user = mUsers.get(position);
        cardHolder.setUser(user);

        // The formatted name is parsed as HTML in legacy mode, so markup returned by formatName is
        // rendered rather than shown as text.
        cardHolder.getNameView().setText(HtmlCompat.fromHtml(user.formatName(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        cardHolder.getTextView().setText(user.getLocation());

        LikedMeActivity context = activity;

        if (context != null) {
            // Loads the "middle" size avatar, scaled to 150 by 150 pixels and center-cropped, with
            // the user_big drawable as placeholder and error image.
            var builder = Glide.with(context).load(user.getIcon().getImagePath("middle"))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Resources resources = activity.getResources();

                        // Without resources no bitmap can be decoded; returning false lets Glide
                        // fall back to its plain error drawable.
                        if (resources == null) return false;

                        Bitmap ic = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_big);
                        final RoundedBitmapDrawable placeholder = RoundedBitmapDrawableFactory.create(resources, ic);

                        placeholder.setCircular(true);

                        cardHolder.getAvatarImage().setImageDrawable(placeholder);

                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable on the target itself.
                        return false;
                    }
                }).placeholder(R.drawable.user_big).error(R.drawable.user_big).override(150, 150).centerCrop();
            builder.into(cardHolder.getAvatarImage());
        }

        // Only the exact status code "online" counts as online; a null user or any other code
        // takes the offline branch.
        if (Objects.equals(cardHolder.getUser() != null ? cardHolder.getUser().getOnlineStatusCode() : null, "online")) {
            cardHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardHolder.getOnlineStatus().getContext(),
                R.drawable.online));
            cardHolder.getOnlineStatus().setVisibility(View.VISIBLE);
        } else {
            cardHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardHolder.getOnlineStatus().getContext(),
                R.drawable.offline));
            // The offline background is set and then hidden, so offline users show no status dot.
            cardHolder.getOnlineStatus().setVisibility(View.GONE);
        }

        // bind selection action
        cardHolder.getSelectedCheckbox().setOnCheckedChangeListener(null);

        if (mDeleteMode) {
            // Ids are boxed Integers, so contains matches by value against the stored selection.
            cardHolder.getSelectedCheckbox().setChecked(mSelectedItems.contains(
                cardHolder.getUser() != null ? cardHolder.getUser().getId() : null));
            cardHolder.getSelectedView().setVisibility(View.VISIBLE);
        } else {
            cardHolder.getSelectedView().setVisibility(View.GONE);
        }
        // The listener is attached only after setChecked, so restoring the checkbox state for a
        // recycled holder does not add or remove ids. Clearing it above matters for the same
        // reason, since the old listener could still fire.
        cardHolder.getSelectedCheckbox().setOnCheckedChangeListener(
            (button, isChecked) -> onSelectedChanged(cardHolder, this, button, isChecked));

        if (Objects.equals(viewMode, "gallery")) {
            // Gallery mode stacks the avatar above the text and lets the avatar take the full card
            // width.
            cardHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            avatarParams.setMargins(0, 0, 0, 0);

            cardHolder.getAvatarLayout().setLayoutParams(avatarParams);

            FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8),
                Utils.dpToPx(8));
            // The status dot is 8 dp square in both modes, inset 10 dp from the avatar edges here
            // and 5 dp in list mode.
            statusParams.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));

            cardHolder.getOnlineStatus().setLayoutParams(statusParams);

            User galleryUser = cardHolder.getUser();
            UserType userType;
            String name;
            // Any missing link (user, user type or type name) falls back to an empty string, so
            // the text view is blank rather than failing.
            if (galleryUser == null || (userType = galleryUser.getUserType()) == null || (name = userType.getName()) == null) {
                name = "";
            }
            cardHolder.getTextView().setText(StringsKt.trim((CharSequence) name).toString());

            cardHolder.getTextView().setVisibility(View.VISIBLE);
            // The separator appears only in list mode.
            cardHolder.getSeparatorView().setVisibility(View.GONE);
        } else {
            // List mode places a fixed 75 dp square avatar to the left of the text, with 15 dp
            // right and 5 dp bottom margins.
            cardHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.dpToPx(75),
                Utils.dpToPx(75));
            avatarParams.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));

            FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8),
                Utils.dpToPx(8));
            statusParams.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));

            cardHolder.getOnlineStatus().setLayoutParams(statusParams);
            cardHolder.getAvatarLayout().setLayoutParams(avatarParams);

            // Builds the type name and location on two lines and trims the result. A null part is
            // concatenated as the text null, for example "null\nMoscow" when the user type is
            // missing.
            cardHolder.getTextView().setText(StringsKt.trim((CharSequence) ((cardHolder.getUser() != null && cardHolder.getUser()
                .getUserType() != null ? cardHolder.getUser()
                .getUserType()
                .getName() : null) + "\n" + (cardHolder.getUser() != null ? cardHolder.getUser()
                .getLocation() : null))).toString());
            cardHolder.getTextView().setVisibility(View.VISIBLE);
            cardHolder.getSeparatorView().setVisibility(View.VISIBLE);
        }

        // These card parts are hidden on every bind, so recycled cards never show stale dates,
        // actions, counters or content.
        cardHolder.getDateView().setVisibility(View.GONE);
        cardHolder.getActionsLayout().setVisibility(View.GONE);
        cardHolder.getNewCount().setVisibility(View.GONE);
        cardHolder.getContentView().setVisibility(View.GONE);

        cardHolder.getCellLayout()
            .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the first row gets top padding; each row gets bottom padding. Example: in list mode
        // position 0 gets 20 dp above and below, position 3 gets 0 dp above and 20 dp below;
        // gallery mode uses 30 dp.
        cardHolder.getCellLayout()
            .setPadding(0,
                position == 0 ? Utils.dpToPx(Objects.equals(viewMode, "gallery") ? 30 : 20) : 0,
                0,
                Utils.dpToPx(Objects.equals(viewMode, "gallery") ? 30 : 20));
    }

    // Keeps the selected user ids in sync with the checkbox state
    private static void onSelectedChanged(CardViewHolder holder, LikedMeAdapter adapter, CompoundButton button,
            boolean isChecked) {
        User user = holder.getUser();
        if (user != null) {
            Integer id = user.getId();
            if (id != null) {
                int intValue = id;
                if (isChecked) {
                    adapter.mSelectedItems.add(intValue);
                } else if (adapter.mSelectedItems.contains(intValue)) {
                    // Removes by index because remove on an Integer list with a boxed value and
                    // with an int resolve to different overloads; indexOf gives the first matching
                    // entry.
                    int index = adapter.mSelectedItems.indexOf(intValue);
                    if (index > -1 && index < adapter.mSelectedItems.size()) {
                        adapter.mSelectedItems.remove(index);
                    }
                }
            }
        }
    }

    /**
     * Ignores the click when no activity was supplied; otherwise it calls the activity's next().
     */
    private static void onMoreClick(LikedMeAdapter adapter, View it) {
        if (adapter.activity != null) {
            adapter.activity.next();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 inflates the footer layout; type 0 and any other value inflate a user card.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false);
            return new CardViewHolder(view, this);
        }

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_more, parent, false);
            return new MoreViewHolder(view, this);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false);
        return new CardViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for the position one past the last user, matching isFooter.
        return position == mUsers.size() ? 1 : 0;
    }

    /**
     * Returns a snapshot array, so later selection changes do not affect it.
     */
    public final Integer[] getChecked() {
        var to = mSelectedItems.toArray(new Integer[0]);
        return to;
    }

    public final boolean getDeleteMode() {
        return mDeleteMode;
    }

    public final ArrayList<Integer> getMSelectedItems() {
        // Returns the live list, not a copy; changes made by the caller change the adapter's
        // selection.
        return mSelectedItems;
    }

    public final ArrayList<User> getMUsers() {
        return mUsers;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    public final String getViewMode() {
        return viewMode;
    }

    public final boolean isFooter(int position) {
        return position == mUsers.size();
    }

    public final void setTotalCount(int i) {
        totalCount = i;
    }

    /**
     * Common base type so one adapter can return both card and footer holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the card's child views once per holder, plus the user bound most recently, which
     * click and checkbox handlers read.
     */
    public static final class CardViewHolder extends ViewHolder {
        private User user;
        private CardView cardView;
        private ImageView avatarImage;
        private FrameLayout avatarLayout;
        private TextView nameView;
        private TextView textView;
        private TextView dateView;
        private TextView addonDateView;
        private TextView newCount;
        private ImageView onlineStatus;
        private LinearLayout actionsLayout;
        private LinearLayout boxLayout;
        private LinearLayout cellLayout;
        private LinearLayout selectedView;
        private CheckBox selectedCheckbox;
        private RelativeLayout contentView;
        private ImageView contentImage;
        private final View separatorView;

        public CardViewHolder(View itemView, LikedMeAdapter adapter) {
            super(itemView);

            View findViewById = itemView.findViewById(R.id.card);
            cardView = (CardView) findViewById;

            View findViewById2 = itemView.findViewById(R.id.avatar);
            avatarImage = (ImageView) findViewById2;

            View findViewById3 = itemView.findViewById(R.id.avatar_layout);
            avatarLayout = (FrameLayout) findViewById3;

            View findViewById4 = itemView.findViewById(R.id.name);
            nameView = (TextView) findViewById4;

            View findViewById5 = itemView.findViewById(R.id.text);
            textView = (TextView) findViewById5;

            View findViewById6 = itemView.findViewById(R.id.date);
            dateView = (TextView) findViewById6;

            View findViewById7 = itemView.findViewById(R.id.addon_date);
            addonDateView = (TextView) findViewById7;

            View findViewById8 = itemView.findViewById(R.id.newCount);
            newCount = (TextView) findViewById8;

            View findViewById9 = itemView.findViewById(R.id.online_status);
            onlineStatus = (ImageView) findViewById9;

            View findViewById10 = itemView.findViewById(R.id.actions);
            actionsLayout = (LinearLayout) findViewById10;

            View findViewById11 = itemView.findViewById(R.id.box);
            boxLayout = (LinearLayout) findViewById11;

            View findViewById12 = itemView.findViewById(R.id.layout);
            cellLayout = (LinearLayout) findViewById12;

            View findViewById13 = itemView.findViewById(R.id.selected_view);
            selectedView = (LinearLayout) findViewById13;

            View findViewById14 = itemView.findViewById(R.id.selected_checkbox);
            selectedCheckbox = (CheckBox) findViewById14;

            View findViewById15 = itemView.findViewById(R.id.content_view);
            contentView = (RelativeLayout) findViewById15;

            View findViewById16 = itemView.findViewById(R.id.content_image);
            contentImage = (ImageView) findViewById16;

            View findViewById17 = itemView.findViewById(R.id.separator);
            separatorView = findViewById17;

            // The extra date line is hidden once at creation and never shown again by this
            // adapter.
            addonDateView.setVisibility(View.GONE);

            // The click reads the holder's current user at click time, so it follows whatever user
            // was bound last.
            cardView.setOnClickListener((View v) -> onCreateViewHolder(adapter, this, v) );
        }

        private static void onCreateViewHolder(LikedMeAdapter adapter, CardViewHolder holder, View it) {
            LikedMeActivity activity = adapter.activity;
            User user = holder.user;

            // Navigation happens only when the bound user has a non-null id.
            if (user != null && user.getId() != null) {
                NavigationHelper.view(activity, user.getId());
            }
        }

        public final LinearLayout getActionsLayout() {
            return actionsLayout;
        }

        public final TextView getAddonDateView() {
            return addonDateView;
        }

        public final ImageView getAvatarImage() {
            return avatarImage;
        }

        public final FrameLayout getAvatarLayout() {
            return avatarLayout;
        }

        public final LinearLayout getBoxLayout() {
            return boxLayout;
        }

        public final CardView getCardView() {
            return cardView;
        }

        public final LinearLayout getCellLayout() {
            return cellLayout;
        }

        public final ImageView getContentImage() {
            return contentImage;
        }

        public final RelativeLayout getContentView() {
            return contentView;
        }

        public final TextView getDateView() {
            return dateView;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getNewCount() {
            return newCount;
        }

        public final ImageView getOnlineStatus() {
            return onlineStatus;
        }

        public final CheckBox getSelectedCheckbox() {
            return selectedCheckbox;
        }

        public final LinearLayout getSelectedView() {
            return selectedView;
        }

        public final View getSeparatorView() {
            return separatorView;
        }

        public final TextView getTextView() {
            return textView;
        }

        public final User getUser() {
            return user;
        }

        public final void setActionsLayout(LinearLayout linearLayout) {
            this.actionsLayout = linearLayout;
        }

        public final void setAddonDateView(TextView textView) {
            this.addonDateView = textView;
        }

        public final void setAvatarImage(ImageView imageView) {
            this.avatarImage = imageView;
        }

        public final void setAvatarLayout(FrameLayout frameLayout) {
            this.avatarLayout = frameLayout;
        }

        public final void setBoxLayout(LinearLayout linearLayout) {
            this.boxLayout = linearLayout;
        }

        public final void setCardView(CardView cardView) {
            this.cardView = cardView;
        }

        public final void setCellLayout(LinearLayout linearLayout) {
            this.cellLayout = linearLayout;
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

        public final void setNameView(TextView textView) {
            this.nameView = textView;
        }

        public final void setNewCount(TextView textView) {
            this.newCount = textView;
        }

        public final void setOnlineStatus(ImageView imageView) {
            this.onlineStatus = imageView;
        }

        public final void setSelectedCheckbox(CheckBox checkBox) {
            this.selectedCheckbox = checkBox;
        }

        public final void setSelectedView(LinearLayout linearLayout) {
            this.selectedView = linearLayout;
        }

        public final void setTextView(TextView textView) {
            this.textView = textView;
        }

        public final void setUser(User user) {
            this.user = user;
        }

        @Override
        public final void finalize() {
            this.avatarImage.setImageDrawable(null);
        }
    }

    public static final class MoreViewHolder extends ViewHolder {
        private final Button mButton;
        private final LinearLayout mLayout;

        /**
         * Starts with the button hidden; onBindViewHolder decides visibility from totalCount.
         */
        public MoreViewHolder(@NonNull View itemView, LikedMeAdapter adapter) {
            super(itemView);

            View findViewById = itemView.findViewById(R.id.btMore);
            mButton = (Button) findViewById;

            View findViewById2 = itemView.findViewById(R.id.layout);
            mLayout = (LinearLayout) findViewById2;

            mButton.setVisibility(View.GONE);

            mButton.setOnClickListener((View v) -> onMoreClick(adapter, v));
        }

        public final Button getMButton() {
            return mButton;
        }

        public final LinearLayout getMLayout() {
            return mLayout;
        }
    }
}

/*
 * Binds a list of users to RecyclerView rows. Each user is shown as a card with a round avatar, a
 * name, an online dot and an optional selection checkbox, and a second row type holds a button
 * that asks the activity for more. onCreateViewHolder picks the row type from getItemViewType.
 * onBindViewHolder fills the row from mUsers, the total count, the view mode and the delete mode.
 * The card holder keeps the bound User so its click and checkbox listeners can read the current
 * row's id. Checkbox changes add or remove ids in mSelectedItems, which setDeleteMode empties and
 * getChecked copies out as an array.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.MatchesActivity;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.ViewHolder> {
    /**
     * Common base so one adapter type parameter covers both the card holder and the footer holder;
     * it adds nothing of its own.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public static final class MoreViewHolder extends ViewHolder {

        private final Button mButton;

        private final LinearLayout mLayout;

        /**
         * Footer button handler: does nothing when the adapter was built with a null activity,
         * otherwise calls the activity's next method.
         */
        private static void onMoreClick(MatchesAdapter matchesAdapter, View view) {
            if (matchesAdapter.activity != null) {
                matchesAdapter.activity.next();
            }
        }

        /**
         * Looks up the button and layout in the users_more layout; the button starts hidden and
         * onBindViewHolder decides whether to show it.
         */
        public MoreViewHolder(View view, final MatchesAdapter adapter) {
            super(view);
            Button button = (Button) view.findViewById(R.id.btMore);
            this.mButton = button;
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout);
            this.mLayout = linearLayout;
            button.setVisibility(View.GONE);
            button.setOnClickListener(clicked -> onMoreClick(adapter, clicked));
        }

        public final Button getMButton() {
            return this.mButton;
        }

        public final LinearLayout getMLayout() {
            return this.mLayout;
        }
    }

    /**
     * Holder for one user card. It looks up every view once at creation so later binds do not
     * search the view tree again, and it keeps the bound User for its listeners.
     */
    public static final class CardViewHolder extends ViewHolder {
        /**
         * Set on every bind and null before the first one, in which case the card click and
         * checkbox listeners do nothing.
         */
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

        /**
         * Expects the users_card layout. The addon date is hidden once here and onBindViewHolder
         * never touches it, so it stays hidden across recycling.
         */
        public CardViewHolder(View view, final MatchesAdapter adapter) {
            super(view);
            CardView cardView = (CardView) view.findViewById(R.id.card);
            this.cardView = cardView;
            ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
            this.avatarImage = imageView;
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.avatar_layout);
            this.avatarLayout = frameLayout;
            TextView textView = (TextView) view.findViewById(R.id.name);
            this.nameView = textView;
            TextView textView2 = (TextView) view.findViewById(R.id.text);
            this.textView = textView2;
            TextView textView3 = (TextView) view.findViewById(R.id.date);
            this.dateView = textView3;
            TextView textView4 = (TextView) view.findViewById(R.id.addon_date);
            this.addonDateView = textView4;
            TextView textView5 = (TextView) view.findViewById(R.id.newCount);
            this.newCount = textView5;
            ImageView imageView2 = (ImageView) view.findViewById(R.id.online_status);
            this.onlineStatus = imageView2;
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.actions);
            this.actionsLayout = linearLayout;
            LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.box);
            this.boxLayout = linearLayout2;
            LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.layout);
            this.cellLayout = linearLayout3;
            LinearLayout linearLayout4 = (LinearLayout) view.findViewById(R.id.selected_view);
            this.selectedView = linearLayout4;
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.selected_checkbox);
            this.selectedCheckbox = checkBox;
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.content_view);
            this.contentView = relativeLayout;
            ImageView imageView3 = (ImageView) view.findViewById(R.id.content_image);
            this.contentImage = imageView3;
            View findViewById = view.findViewById(R.id.separator);
            this.separatorView = findViewById;
            this.addonDateView.setVisibility(View.GONE);
            // The lambda reads the holder's user when the click happens, not at construction, so a
            // recycled card acts on the user bound most recently.
            this.cardView.setOnClickListener(clicked -> onCardClick(adapter, this, clicked));
        }

        /**
         * Navigates only when a user with a non-null id is bound, passing the adapter's activity
         * and that id to NavigationHelper.view.
         */
        private static void onCardClick(MatchesAdapter matchesAdapter, CardViewHolder cardViewHolder, View view) {
            MatchesActivity matchesActivity = matchesAdapter.activity;
            User user = cardViewHolder.user;
            Integer id = user != null ? user.getId() : null;
            if (id != null) {
                NavigationHelper.view(matchesActivity, id);
            }
        }

        /**
         * Runs only when the garbage collector finalizes the holder, not when RecyclerView
         * recycles it; it drops the avatar's drawable reference.
         */
        @Override
        public final void finalize() {
            this.avatarImage.setImageDrawable(null);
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

        public final CheckBox getSelectedCheckbox() {
            return this.selectedCheckbox;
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

        public final User getUser() {
            return this.user;
        }

        public final void setActionsLayout(LinearLayout actionsLayout) {
            this.actionsLayout = actionsLayout;
        }

        public final void setAddonDateView(TextView addonDateView) {
            this.addonDateView = addonDateView;
        }

        public final void setAvatarImage(ImageView avatarImage) {
            this.avatarImage = avatarImage;
        }

        public final void setAvatarLayout(FrameLayout avatarLayout) {
            this.avatarLayout = avatarLayout;
        }

        public final void setBoxLayout(LinearLayout boxLayout) {
            this.boxLayout = boxLayout;
        }

        public final void setCardView(CardView cardView) {
            this.cardView = cardView;
        }

        public final void setCellLayout(LinearLayout cellLayout) {
            this.cellLayout = cellLayout;
        }

        public final void setContentImage(ImageView contentImage) {
            this.contentImage = contentImage;
        }

        public final void setContentView(RelativeLayout contentView) {
            this.contentView = contentView;
        }

        public final void setDateView(TextView dateView) {
            this.dateView = dateView;
        }

        public final void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public final void setNewCount(TextView newCount) {
            this.newCount = newCount;
        }

        public final void setOnlineStatus(ImageView onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public final void setSelectedCheckbox(CheckBox selectedCheckbox) {
            this.selectedCheckbox = selectedCheckbox;
        }

        public final void setSelectedView(LinearLayout selectedView) {
            this.selectedView = selectedView;
        }

        public final void setTextView(TextView textView) {
            this.textView = textView;
        }

        /**
         * Called from onBindViewHolder; the card click and checkbox listeners read this value at
         * the moment they fire.
         */
        public final void setUser(User user) {
            this.user = user;
        }
    }

    /**
     * Host activity passed to Glide, to NavigationHelper and to the footer's next call; binds skip
     * the avatar request when it is null.
     */
    private final MatchesActivity activity;
    /**
     * While true, bound cards show the selection checkbox.
     */
    private boolean mDeleteMode;
    /**
     * Ids of checked users in the order they were checked; unchecking removes the first matching
     * entry.
     */
    private ArrayList<Integer> mSelectedItems;
    private ArrayList<User> mUsers;
    /**
     * Only "gallery" is matched; any other value, including the default "list", gets the list
     * layout.
     */
    private String viewMode;
    /**
     * Total number of users available, set by the caller; the footer shows its button while this
     * exceeds the number loaded.
     */
    private int totalCount;

    public MatchesAdapter(MatchesActivity activity) {
        this.activity = activity;
        this.mUsers = new ArrayList<>();
        this.mSelectedItems = new ArrayList<>();
        this.viewMode = "list";
    }

    /**
     * Body of the checkbox listener. It ignores rows with no user or no id. Checking appends the
     * id, and unchecking removes the first occurrence found by indexOf; for example, with [4, 9],
     * unchecking user 9 leaves [4].
     */
    private static void onSelectedChanged(CardViewHolder cardViewHolder, MatchesAdapter matchesAdapter, CompoundButton compoundButton, boolean isChecked) {
        User user = cardViewHolder.getUser();
        Integer id = user != null ? user.getId() : null;
        if (id == null) {
            return;
        }
        int intValue = id;
        if (isChecked) {
            matchesAdapter.mSelectedItems.add(Integer.valueOf(intValue));
            return;
        }
        if (matchesAdapter.mSelectedItems.contains(Integer.valueOf(intValue))) {
            int indexOf = matchesAdapter.mSelectedItems.indexOf(Integer.valueOf(intValue));
            boolean z2 = false;
            if (indexOf > -1 && indexOf < matchesAdapter.mSelectedItems.size()) {
                z2 = true;
            }
            if (z2) {
                matchesAdapter.mSelectedItems.remove(indexOf);
            }
        }
    }

    /**
     * Clears the selection both when entering and when leaving delete mode, so each session starts
     * empty. It does not rebind rows, so visible checkboxes change only on their next bind.
     */
    public final void setDeleteMode(boolean mDeleteMode) {
        this.mSelectedItems.clear();
        this.mDeleteMode = mDeleteMode;
    }

    /**
     * Replaces the list reference without copying it, so the checkbox listener then writes into
     * the caller's list.
     */
    public final void setMSelectedItems(ArrayList<Integer> mSelectedItems) {
        this.mSelectedItems = mSelectedItems;
    }

    /**
     * Replaces the list reference without sending a change notification; the item count and the
     * footer position follow the new size.
     */
    public final void setMUsers(ArrayList<User> mUsers) {
        this.mUsers = mUsers;
    }

    public final void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Fills either the footer or a card. Card binding sets each view property it touches in both
     * branches of every condition, because a recycled holder still carries the previous row's
     * state.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (isFooter(position)) {
            final MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            // For example, with totalCount 50 and 20 users loaded the button shows; with 20 of 20
            // it hides.
            if (this.totalCount > this.mUsers.size()) {
                moreViewHolder.getMButton().setVisibility(View.VISIBLE);
            } else {
                moreViewHolder.getMButton().setVisibility(View.GONE);
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            moreViewHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            return;
        }
        final CardViewHolder cardViewHolder = (CardViewHolder) holder;
        User user = this.mUsers.get(position);
        User user2 = user;
        cardViewHolder.setUser(user2);
        // The name is parsed as HTML with flag 0, the legacy mode, so markup in formatName is
        // rendered rather than shown as text.
        cardViewHolder.getNameView().setText(HtmlCompat.fromHtml(user2.formatName(), 0));
        cardViewHolder.getTextView().setText(user2.getLocation());
        MatchesActivity matchesActivity = this.activity;
        // Loads the icon's "middle" image path, downscaled to 150 by 150 and circle-cropped, with
        // user_big as both placeholder and error image. With no activity no request is made, and
        // the avatar keeps the drawable the recycled view already had.
        if (matchesActivity != null) {
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder)
                    Glide.with(matchesActivity).load(user2.getIcon().getImagePath("middle")).addListener(new RequestListener<Drawable>() {
                        // On failure it decodes user_big itself, wraps it in a circular
                        // RoundedBitmapDrawable and sets that directly. Returning true tells Glide
                        // the failure is handled, so its own error drawable is not applied.
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Resources resources = MatchesAdapter.this.activity.getResources();
                            // With null resources it returns false, and Glide falls back to the
                            // error(user_big) drawable.
                            if (resources == null) {
                                return false;
                            }
                            Bitmap decodeResource = BitmapFactory.decodeResource(MatchesAdapter.this.activity.getResources(), R.drawable.user_big);
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, decodeResource);
                            drawable.setCircular(true);
                            cardViewHolder.getAvatarImage().setImageDrawable(drawable);
                            return true;
                        }

                        // Returning false lets Glide put the loaded drawable into the avatar view
                        // as usual.
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).placeholder(R.drawable.user_big)).error(R.drawable.user_big)).override(150, 150)).circleCrop()).into(cardViewHolder.getAvatarImage());
        }

        User user3 = cardViewHolder.getUser();
        // Only the exact code "online" shows the dot; a null user or any other code sets the
        // offline background and hides the dot.
        if (Objects.equals(user3 != null ? user3.getOnlineStatusCode() : null, "online")) {
            cardViewHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.online));
            cardViewHolder.getOnlineStatus().setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.offline));
            cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
        }

        // The listener is cleared before setChecked below and set again after it, so restoring the
        // checked state does not run onSelectedChanged.
        cardViewHolder.getSelectedCheckbox().setOnCheckedChangeListener(null);
        // In delete mode the box is checked when the bound user's id is in mSelectedItems. Outside
        // delete mode the checked state is left unchanged and the box is only hidden.
        if (this.mDeleteMode) {
            CheckBox selectedCheckbox = cardViewHolder.getSelectedCheckbox();
            ArrayList<Integer> arrayList = this.mSelectedItems;
            User user4 = cardViewHolder.getUser();
            selectedCheckbox.setChecked(arrayList.contains(user4 != null ? user4.getId() : null));
            cardViewHolder.getSelectedView().setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.getSelectedView().setVisibility(View.GONE);
        }
        cardViewHolder.getSelectedCheckbox().setOnCheckedChangeListener((button, isChecked) -> onSelectedChanged(cardViewHolder, this, button, isChecked));

        // Gallery stacks the avatar at full width above the name, with the 8dp dot inset 10dp. Any
        // other mode places a 75dp avatar beside the name, with 15dp right and 5dp bottom margins
        // and the dot inset 5dp.
        if (Objects.equals(this.viewMode, "gallery")) {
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
            cardViewHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
            layoutParams3.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
            layoutParams4.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
            cardViewHolder.getOnlineStatus().setLayoutParams(layoutParams4);
            cardViewHolder.getAvatarLayout().setLayoutParams(layoutParams3);
            cardViewHolder.getTextView().setVisibility(View.VISIBLE);
            cardViewHolder.getSeparatorView().setVisibility(View.VISIBLE);
        }

        // Runs after the mode branch, so the location text ends up hidden in both modes, along
        // with the date, the actions, the newCount badge and the content area.
        cardViewHolder.getTextView().setVisibility(View.GONE);
        cardViewHolder.getDateView().setVisibility(View.GONE);
        cardViewHolder.getActionsLayout().setVisibility(View.GONE);
        cardViewHolder.getNewCount().setVisibility(View.GONE);
        cardViewHolder.getContentView().setVisibility(View.GONE);

        // Top padding goes only on the first row and bottom padding on every row: 30dp in gallery
        // mode and 20dp otherwise. For example, list mode gives position 0 20dp above and below,
        // and position 3 only 20dp below.
        cardViewHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        cardViewHolder.getCellLayout().setPadding(0, position == 0 ? Utils.dpToPx(Objects.equals(this.viewMode, "gallery") ? 30 : 20) : 0, 0, Utils.dpToPx(Objects.equals(this.viewMode, "gallery") ? 30 : 20));
    }

    /**
     * Type 1 inflates users_more as the footer; type 0 and any other value inflate users_card.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false);
            return new CardViewHolder(itemView, this);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_more, parent, false);
            return new MoreViewHolder(itemView, this);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false);
            return new CardViewHolder(itemView, this);
        }
    }

    /**
     * Returns a new array of the selected ids in list order; later selection changes do not affect
     * it.
     */
    public final Integer[] getChecked() {
        Object[] array = this.mSelectedItems.toArray(new Integer[0]);
        return (Integer[]) array;
    }

    public final boolean getDeleteMode() {
        return this.mDeleteMode;
    }

    @Override
    public int getItemCount() {
        return this.mUsers.size();
    }

    // The position right after the last user is the "more" footer.
    @Override
    public int getItemViewType(int position) {
        return position == this.mUsers.size() ? 1 : 0;
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes are seen by the
     * adapter.
     */
    public final ArrayList<Integer> getMSelectedItems() {
        return this.mSelectedItems;
    }

    public final ArrayList<User> getMUsers() {
        return this.mUsers;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    /**
     * True only for the position equal to the user count, the same test getItemViewType uses for
     * type 1.
     */
    public final boolean isFooter(int i) {
        return i == this.mUsers.size();
    }

    /**
     * Read only when the footer is next bound; setting it does not refresh the button by itself.
     */
    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}

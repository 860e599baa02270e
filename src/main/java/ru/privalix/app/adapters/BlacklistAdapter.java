/*
 * Feeds a RecyclerView with one card per user in the blacklist and treats the position equal to
 * the list size as a "view more" footer. The footer's button asks the owning activity for the next
 * page. The activity supplies blacklist and totalCount, and onBindViewHolder reads them together
 * with viewMode, which switches each card between a stacked gallery layout and a horizontal list
 * layout. In delete mode each card shows a checkbox whose listener keeps mSelectedItems, a list of
 * user ids, in step with what is checked, and getChecked hands those ids back. Tapping a card
 * opens that user through NavigationHelper.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import ru.privalix.app.R;
import ru.privalix.app.activities.BlacklistActivity;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.ViewHolder> {

    /**
     * Owning screen, used for Glide, resources, navigation and paging; binding and the footer
     * click check it for null before use.
     */
    private final BlacklistActivity activity;
    /**
     * Users bound to cards in order; an entry may be null, and such an entry binds as a removed
     * user with a default avatar.
     */
    private ArrayList<User> blacklist;
    /**
     * Count compared against blacklist.size() when binding the footer; the more button shows only
     * while it is larger.
     */
    private int totalCount;
    /**
     * When true, every bound card shows its selection checkbox restored from mSelectedItems.
     */
    private boolean mDeleteMode;
    /**
     * Holds user ids, not adapter positions, so selections survive scrolling and recycling;
     * updateSelection never adds the same id twice.
     */
    private ArrayList<Integer> mSelectedItems;
    /**
     * Starts as "list"; only the exact value "gallery" switches cards to the stacked layout, and
     * any other string binds as the list layout.
     */
    private String viewMode;

    public BlacklistAdapter(BlacklistActivity activity) {
        this.activity = activity;
        this.blacklist = new ArrayList<>();
        this.mSelectedItems = new ArrayList<>();
        this.viewMode = "list";
    }

    public final ArrayList<User> getBlacklist() {
        return this.blacklist;
    }

    /**
     * Swaps the list reference without notifying the adapter, so the caller has to notify the
     * RecyclerView for the new users to appear.
     */
    public final void setBlacklist(ArrayList<User> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.blacklist = arrayList;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotalCount(int i) {
        this.totalCount = i;
    }

    public final boolean getDeleteMode() {
        return this.mDeleteMode;
    }

    public final ArrayList<Integer> getMSelectedItems() {
        return this.mSelectedItems;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    /**
     * Clears the selection on every switch, in either direction, so ids checked in an earlier
     * delete session never carry into a new one; no notify happens here, so checkboxes appear or
     * hide on the next bind.
     */
    public final void setDeleteMode(boolean z) {
        this.mSelectedItems.clear();
        this.mDeleteMode = z;
    }

    public final void setMSelectedItems(ArrayList<Integer> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.mSelectedItems = arrayList;
    }

    public final void setViewMode(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.viewMode = str;
    }

    /**
     * toArray fills a new Integer array, so the caller gets a snapshot of the selected ids that
     * later checkbox changes do not alter.
     */
    public final Integer[] getChecked() {
        Object[] array = this.mSelectedItems.toArray(new Integer[0]);
        Intrinsics.checkNotNullExpressionValue(array, "toArray(...)");
        return (Integer[]) array;
    }

    @Override
    public int getItemCount() {
        return this.blacklist.size();
    }

    @Override
    public int getItemViewType(int i) {
        return i == this.blacklist.size() ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        if (viewType == 1) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_more, parent, false);
            return new MoreViewHolder(inflate, this);
        } else {
            View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false);
            return new CardViewHolder(inflate2, this);
        }
    }

    /**
     * Same test as getItemViewType, used by binding to decide which holder class to cast to.
     */
    public final boolean isFooter(int position) {
        return position == this.blacklist.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (isFooter(i)) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            // The label comes from LanguagePages; with totalCount 45 and 20 users loaded the
            // button is visible, and once all 45 are loaded it is hidden.
            moreViewHolder.getMButton().setText(LanguagePages.get("view_more"));
            moreViewHolder.getMButton().setVisibility(this.totalCount > this.blacklist.size() ? View.VISIBLE : View.GONE);
            // Width match_parent (-1) and height wrap_content (-2).
            moreViewHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            return;
        }
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        // The holder keeps the user so the card click and the checkbox listener can read it later,
        // at tap time.
        cardViewHolder.setUser(blacklist.get(i));
        if (cardViewHolder.getUser() != null) {
            // formatName is parsed as HTML with mode 0, the legacy flag, so markup in it is
            // rendered rather than shown as text.
            cardViewHolder.getNameView().setText(HtmlCompat.fromHtml(cardViewHolder.getUser().formatName(), 0));
            BlacklistActivity blacklistActivity = this.activity;
            // Glide loads the icon's "middle" image path, or null when the user has no icon,
            // decodes it at 150x150 pixels and crops it to a circle; user_big shows while loading.
            if (blacklistActivity != null) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(blacklistActivity).load((cardViewHolder.getUser() == null || cardViewHolder.getUser().getIcon() == null) ? null : cardViewHolder.getUser().getIcon().getImagePath("middle"))
                        .listener(new RequestListener<Drawable>() {
                            // Shows a rounded default avatar when the user's image cannot be loaded
                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Intrinsics.checkNotNullParameter(target, "target");
                                // Returning false here lets Glide fall back to its own error
                                // drawable, user_big, because no rounded bitmap can be built
                                // without resources.
                                Resources resources = BlacklistAdapter.this.activity.getResources();
                                if (resources == null) {
                                    return false;
                                }
                                // The bundled avatar is decoded to a bitmap and made circular to
                                // match the circleCrop applied to images that load successfully.
                                RoundedBitmapDrawable avatarDrawable = RoundedBitmapDrawableFactory.create(resources, BitmapFactory.decodeResource(BlacklistAdapter.this.activity.getResources(), R.drawable.user_big));
                                avatarDrawable.setCircular(true);
                                cardViewHolder.getAvatarImage().setImageDrawable(avatarDrawable);
                                // Returning true tells Glide the failure is handled, so its error
                                // drawable does not replace the circular avatar set just above.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Intrinsics.checkNotNullParameter(model, "model"); Intrinsics.checkNotNullParameter(target, "target"); Intrinsics.checkNotNullParameter(dataSource, "dataSource");
                                // False lets Glide place the loaded image into the avatar view as
                                // usual.
                                return false;
                            }
                        }).placeholder(R.drawable.user_big)).error(R.drawable.user_big)).override(150, 150)).circleCrop()).into(cardViewHolder.getAvatarImage());
            }
            // Only the exact code "online" shows the dot; any other value, null included, hides
            // it, because areEqual tolerates null.
            if (Intrinsics.areEqual(cardViewHolder.getUser().getOnlineStatusCode(), "online")) {
                cardViewHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.online));
                cardViewHolder.getOnlineStatus().setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.offline));
                cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
            }
            // The listener is attached before setChecked, so restoring the state fires
            // updateSelection for this holder's own user. Since the checked value then matches
            // membership, that call adds or removes nothing, and it replaces any listener left by
            // a previous user.
            cardViewHolder.getSelectedCheckbox().setOnCheckedChangeListener((button, checked) -> updateSelection(cardViewHolder, this, button, checked));
            if (this.mDeleteMode) {
                // State comes from id membership, so a recycled holder shows the check belonging
                // to the user it now shows.
                cardViewHolder.getSelectedCheckbox().setChecked(this.mSelectedItems.contains(cardViewHolder.getUser().getId()));
                cardViewHolder.getSelectedView().setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.getSelectedView().setVisibility(View.GONE);
            }
        } else {
            // A null entry shows the localized "removed" label; clearing Glide first cancels any
            // pending load for this recycled view so a late result cannot overwrite the default
            // avatar.
            cardViewHolder.getNameView().setText(LanguagePages.get("removed"));
            Glide.with(cardViewHolder.getAvatarImage()).clear(cardViewHolder.getAvatarImage());
            cardViewHolder.getAvatarImage().setImageResource(R.drawable.user_big);
            cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
        }
        // Gallery stacks the avatar above the name; any other mode places them side by side.
        if (Intrinsics.areEqual(this.viewMode, "gallery")) {
            cardViewHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
            // In gallery the avatar frame takes the full width at wrap_content height with no
            // margins.
            ViewGroup.MarginLayoutParams avatarParams = new LinearLayout.LayoutParams(-1, -2);
            avatarParams.setMargins(0, 0, 0, 0);
            cardViewHolder.getAvatarLayout().setLayoutParams(avatarParams);
            // The status dot is 8dp square in both modes; gallery gives it 10dp margins and list
            // gives it 5dp.
            ViewGroup.MarginLayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
            statusParams.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
            cardViewHolder.getOnlineStatus().setLayoutParams(statusParams);
            cardViewHolder.getTextView().setVisibility(View.GONE);
            cardViewHolder.getSeparatorView().setVisibility(View.GONE);
        } else {
            cardViewHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
            // In list mode the avatar is a 75dp square with a 15dp gap to the text on its right
            // and 5dp below.
            ViewGroup.MarginLayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
            avatarParams.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
            cardViewHolder.getAvatarLayout().setLayoutParams(avatarParams);
            ViewGroup.MarginLayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
            statusParams.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
            cardViewHolder.getOnlineStatus().setLayoutParams(statusParams);
            cardViewHolder.getTextView().setVisibility(View.VISIBLE);
            cardViewHolder.getSeparatorView().setVisibility(View.VISIBLE);
        }
        // These run after the mode branch, so the text view ends up hidden in both modes, and the
        // date, actions, new-count and content views are hidden on every bind.
        cardViewHolder.getTextView().setVisibility(View.GONE);
        cardViewHolder.getDateView().setVisibility(View.GONE);
        cardViewHolder.getActionsLayout().setVisibility(View.GONE);
        cardViewHolder.getNewCount().setVisibility(View.GONE);
        cardViewHolder.getContentView().setVisibility(View.GONE);
        cardViewHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Only position 0 gets top padding and every card gets bottom padding. In gallery,
        // position 0 gets 30dp top and 30dp bottom; in list, position 4 gets 0 top and 20dp
        // bottom. The explicit 0 resets holders that were last bound at position 0.
        cardViewHolder.getCellLayout().setPadding(0, i == 0 ? Utils.dpToPx(Intrinsics.areEqual(this.viewMode, "gallery") ? 30 : 20) : 0, 0, Utils.dpToPx(Intrinsics.areEqual(this.viewMode, "gallery") ? 30 : 20));
    }

    /**
     * Ignores holders with no user or no id. A check adds the id once. An uncheck looks up the
     * id's index and removes by that position, since passing the raw int id to remove would be
     * read as a position instead.
     */
    private static void updateSelection(CardViewHolder cardViewHolder, BlacklistAdapter blacklistAdapter, CompoundButton compoundButton, boolean checked) {
        Intrinsics.checkNotNullParameter(cardViewHolder, "$mHolder");
        Intrinsics.checkNotNullParameter(blacklistAdapter, "this$0");
        User user = cardViewHolder.getUser();
        if (user == null || user.getId() == null) {
            return;
        }
        int intValue = user.getId().intValue();
        if (checked) {
            if (!blacklistAdapter.mSelectedItems.contains(Integer.valueOf(intValue))) {
                blacklistAdapter.mSelectedItems.add(Integer.valueOf(intValue));
            }
        } else if (blacklistAdapter.mSelectedItems.contains(Integer.valueOf(intValue))) {
            int index = blacklistAdapter.mSelectedItems.indexOf(Integer.valueOf(intValue));
            if (index > -1 && index < blacklistAdapter.mSelectedItems.size()) {
                blacklistAdapter.mSelectedItems.remove(index);
            }
        }
    }

    /**
     * Common base so one adapter type can serve both the card holder and the footer holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
    }

    /**
     * Holds the views of one users_card layout plus the user currently bound to it.
     */
    public static final class CardViewHolder extends ViewHolder {
        private LinearLayout actionsLayout;
        private TextView addonDateView;
        private ImageView avatarImage;
        private FrameLayout avatarLayout;
        private LinearLayout boxLayout;
        private CardView cardView;
        private LinearLayout cellLayout;
        private ImageView contentImage;
        private RelativeLayout contentView;
        private TextView dateView;
        private TextView nameView;
        private TextView newCount;
        private ImageView onlineStatus;
        private LinearLayout selectedView;
        private final View separatorView;
        private TextView textView;
        /**
         * Null for removed entries; the card click and the checkbox listener both skip such
         * holders.
         */
        private User user;
        private CheckBox selectedCheckbox;

        /**
         * Each child is looked up once. The Kotlin null checks throw if the inflated layout lacks
         * one of these ids.
         */
        public CardViewHolder(View itemView, final BlacklistAdapter adapter) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            View viewFindViewById = itemView.findViewById(R.id.card);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
            this.cardView = (CardView) viewFindViewById;
            View viewFindViewById2 = itemView.findViewById(R.id.avatar);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
            this.avatarImage = (ImageView) viewFindViewById2;
            View viewFindViewById3 = itemView.findViewById(R.id.avatar_layout);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "findViewById(...)");
            this.avatarLayout = (FrameLayout) viewFindViewById3;
            View viewFindViewById4 = itemView.findViewById(R.id.name);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById4, "findViewById(...)");
            this.nameView = (TextView) viewFindViewById4;
            View viewFindViewById5 = itemView.findViewById(R.id.text);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById5, "findViewById(...)");
            this.textView = (TextView) viewFindViewById5;
            View viewFindViewById6 = itemView.findViewById(R.id.date);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById6, "findViewById(...)");
            this.dateView = (TextView) viewFindViewById6;
            View viewFindViewById7 = itemView.findViewById(R.id.addon_date);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById7, "findViewById(...)");
            this.addonDateView = (TextView) viewFindViewById7;
            View viewFindViewById8 = itemView.findViewById(R.id.newCount);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById8, "findViewById(...)");
            this.newCount = (TextView) viewFindViewById8;
            View viewFindViewById9 = itemView.findViewById(R.id.online_status);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById9, "findViewById(...)");
            this.onlineStatus = (ImageView) viewFindViewById9;
            View viewFindViewById10 = itemView.findViewById(R.id.actions);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById10, "findViewById(...)");
            this.actionsLayout = (LinearLayout) viewFindViewById10;
            View viewFindViewById11 = itemView.findViewById(R.id.box);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById11, "findViewById(...)");
            this.boxLayout = (LinearLayout) viewFindViewById11;
            View viewFindViewById12 = itemView.findViewById(R.id.layout);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById12, "findViewById(...)");
            this.cellLayout = (LinearLayout) viewFindViewById12;
            View viewFindViewById13 = itemView.findViewById(R.id.selected_view);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById13, "findViewById(...)");
            this.selectedView = (LinearLayout) viewFindViewById13;
            View viewFindViewById14 = itemView.findViewById(R.id.selected_checkbox);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById14, "findViewById(...)");
            this.selectedCheckbox = (CheckBox) viewFindViewById14;
            View viewFindViewById15 = itemView.findViewById(R.id.content_view);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById15, "findViewById(...)");
            this.contentView = (RelativeLayout) viewFindViewById15;
            View viewFindViewById16 = itemView.findViewById(R.id.content_image);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById16, "findViewById(...)");
            this.contentImage = (ImageView) viewFindViewById16;
            View viewFindViewById17 = itemView.findViewById(R.id.separator);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById17, "findViewById(...)");
            this.separatorView = viewFindViewById17;
            // Hidden once here; binding never touches it again.
            this.addonDateView.setVisibility(View.GONE);
            // Installed once per holder; onCardClick reads holder.user at tap time, so it always
            // follows the user bound last.
            this.cardView.setOnClickListener(view -> onCardClick(adapter, this, view));
        }

        /**
         * Does nothing for removed entries or users without an id; otherwise it hands the activity
         * and id to NavigationHelper.view.
         */
        private static final void onCardClick(BlacklistAdapter adapter, CardViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "$adapter");
            Intrinsics.checkNotNullParameter(holder, "this$0");
            BlacklistActivity blacklistActivity = adapter.activity;
            if (holder.user == null || holder.user.getId() == null) {
                return;
            }
            NavigationHelper.view(blacklistActivity, holder.user.getId());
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

        public final void setActionsLayout(LinearLayout linearLayout) {
            Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
            this.actionsLayout = linearLayout;
        }

        public final void setAddonDateView(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.addonDateView = textView;
        }

        public final void setAvatarImage(ImageView imageView) {
            Intrinsics.checkNotNullParameter(imageView, "<set-?>");
            this.avatarImage = imageView;
        }

        public final void setAvatarLayout(FrameLayout frameLayout) {
            Intrinsics.checkNotNullParameter(frameLayout, "<set-?>");
            this.avatarLayout = frameLayout;
        }

        public final void setBoxLayout(LinearLayout linearLayout) {
            Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
            this.boxLayout = linearLayout;
        }

        public final void setCardView(CardView cardView) {
            Intrinsics.checkNotNullParameter(cardView, "<set-?>");
            this.cardView = cardView;
        }

        public final void setCellLayout(LinearLayout linearLayout) {
            Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
            this.cellLayout = linearLayout;
        }

        public final void setContentImage(ImageView imageView) {
            Intrinsics.checkNotNullParameter(imageView, "<set-?>");
            this.contentImage = imageView;
        }

        public final void setContentView(RelativeLayout relativeLayout) {
            Intrinsics.checkNotNullParameter(relativeLayout, "<set-?>");
            this.contentView = relativeLayout;
        }

        public final void setDateView(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.dateView = textView;
        }

        public final void setNameView(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.nameView = textView;
        }

        public final void setNewCount(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.newCount = textView;
        }

        public final void setOnlineStatus(ImageView imageView) {
            Intrinsics.checkNotNullParameter(imageView, "<set-?>");
            this.onlineStatus = imageView;
        }

        public final void setSelectedCheckbox(CheckBox checkBox) {
            Intrinsics.checkNotNullParameter(checkBox, "<set-?>");
            this.selectedCheckbox = checkBox;
        }

        public final void setSelectedView(LinearLayout linearLayout) {
            Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
            this.selectedView = linearLayout;
        }

        public final void setTextView(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.textView = textView;
        }

        /**
         * Unlike the other setters this accepts null, which binding passes for removed entries.
         */
        public final void setUser(User user) {
            this.user = user;
        }

        @Override
        public final void finalize() {
            this.avatarImage.setImageDrawable(null);
        }
    }

    /**
     * Footer holder with a single button that triggers loading of further users.
     */
    public static final class MoreViewHolder extends ViewHolder {
        private Button mButton;
        private LinearLayout mLayout;

        public MoreViewHolder(View itemView, final BlacklistAdapter adapter) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            View viewFindViewById = itemView.findViewById(R.id.btMore);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
            this.mButton = (Button) viewFindViewById;
            // Starts hidden; binding shows it only while totalCount exceeds the number of loaded
            // users.
            this.mButton.setVisibility(View.GONE);
            // The lambda captures the adapter rather than the activity, so it reads the adapter's
            // current activity at click time.
            this.mButton.setOnClickListener(view -> onMoreClicked(adapter, view));
            View viewFindViewById2 = itemView.findViewById(R.id.layout);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
            this.mLayout = (LinearLayout) viewFindViewById2;
        }

        // Loads the next page of the blacklist
        private static void onMoreClicked(BlacklistAdapter adapter, View view) {
            Intrinsics.checkNotNullParameter(adapter, "$adapter");
            // The adapter adds no users itself; it only forwards the tap to the activity's next(),
            // and does nothing when there is no activity.
            if (adapter.activity != null) {
                adapter.activity.next();
            }
        }

        public final Button getMButton() {
            return this.mButton;
        }

        /**
         * Binding replaces this layout's parameters with match_parent width and wrap_content
         * height.
         */
        public final LinearLayout getMLayout() {
            return this.mLayout;
        }

        public final void setMButton(Button button) {
            Intrinsics.checkNotNullParameter(button, "<set-?>");
            this.mButton = button;
        }

        public final void setMLayout(LinearLayout linearLayout) {
            Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
            this.mLayout = linearLayout;
        }
    }
}

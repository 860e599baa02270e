/*
 * Binds a list of Favourite entries to RecyclerView cards, each drawn from the entry's User: a
 * formatted name, a circular avatar fetched through Glide, an online dot and the entry's creation
 * date. The holding activity fills mFavourites and totalCount, and each bind reads them. For a
 * position equal to the list size, the adapter picks a separate "more" row whose button calls the
 * activity's next(). In delete mode each card shows a checkbox whose changes add or remove the
 * user id in mSelectedItems; setDeleteMode clears that list and getChecked copies it out. At bind
 * time, viewMode lays each card out either vertically for "gallery" or horizontally for "list".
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

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.activities.FavouritesActivity;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.Favourite;
import ru.privalix.app.models.Upload;
import ru.privalix.app.models.User;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * View type 0 is a card and 1 is the "more" row, and getItemViewType and onCreateViewHolder must
 * agree on these two codes.
 */
public final class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder> {
    /**
     * Avatar loading and the more button both skip their work when this is null; the card click
     * passes it on as is.
     */
    private final FavouritesActivity activity;
    /**
     * Entries shown as cards, indexed by adapter position; setMFavourites replaces the list, or
     * callers can mutate it through the reference that getMFavourites returns.
     */
    private ArrayList<Favourite> mFavourites;
    /**
     * User ids of cards checked in delete mode, in the order they were checked; adding does not
     * test for presence, so a repeated check event stores the same id twice.
     */
    private ArrayList<Integer> mSelectedItems;
    /**
     * Count set by the activity; when it is larger than mFavourites.size() the more row shows its
     * button.
     */
    private int totalCount;
    private boolean mDeleteMode;
    /**
     * Any value other than "gallery" gets the list layout; it starts as "list".
     */
    private String viewMode;

    public FavouritesAdapter(FavouritesActivity activity) {
        this.activity = activity;
        this.mFavourites = new ArrayList<Favourite>();
        this.mSelectedItems = new ArrayList<Integer>();
        this.viewMode = "list";
    }

    /**
     * True for the slot one past the last entry, e.g. position 10 with 10 entries; getItemViewType
     * uses the same test.
     */
    public final boolean isFooter(int position) {
        return position == mFavourites.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it are what the next bind reads.
     */
    public final ArrayList<Favourite> getMFavourites() {
        return this.mFavourites;
    }

    /**
     * Only swaps the reference, and no change notification is issued here; a null argument is
     * rejected by the Kotlin runtime check.
     */
    public final void setMFavourites(ArrayList<Favourite> mFavourites) {
        Intrinsics.checkNotNullParameter(mFavourites, "<set-?>");
        this.mFavourites = mFavourites;
    }

    public final ArrayList<Integer> getMSelectedItems() {
        return this.mSelectedItems;
    }

    /**
     * Replaces the selection list by reference; a null argument is rejected by the runtime check.
     */
    public final void setMSelectedItems(ArrayList<Integer> mSelectedItems) {
        Intrinsics.checkNotNullParameter(mSelectedItems, "<set-?>");
        this.mSelectedItems = mSelectedItems;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Clearing before the switch means both entering and leaving delete mode start with no
     * selection; cards show the change only once they are rebound.
     */
    public final void setDeleteMode(boolean mDeleteMode) {
        this.mSelectedItems.clear();
        this.mDeleteMode = mDeleteMode;
    }

    public final boolean getDeleteMode() {
        return this.mDeleteMode;
    }

    /**
     * Copies the selected ids into a new array sized to the list, e.g. [12, 7] after checking
     * users 12 then 7; later selection changes do not touch the returned array.
     */
    public final Integer[] getChecked() {
        Object[] items = mSelectedItems.toArray(new Integer[0]);
        Intrinsics.checkNotNullExpressionValue(items, "toArray(...)");
        return (Integer[]) items;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    /**
     * Takes effect for each card on its next bind, because onBindViewHolder applies the layout
     * parameters.
     */
    public final void setViewMode(String viewMode) {
        Intrinsics.checkNotNullParameter(viewMode, "<set-?>");
        this.viewMode = viewMode;
    }

    /**
     * Runs on every checkbox change and takes the id from the holder's current user, so a card
     * whose user or id is null changes nothing. Checking appends the id, and unchecking removes
     * the first matching occurrence that indexOf finds.
     */
    private static final void updateSelectedItems(FavouritesAdapter.CardViewHolder $mHolder, FavouritesAdapter this$0, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter($mHolder, "$mHolder");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        User user;
        Integer userId;
        int id;
        if ((user = $mHolder.getUser()) != null && (userId = user.getId()) != null) {
            id = userId;
            if (isChecked) {
                this$0.mSelectedItems.add(id);
            } else if (this$0.mSelectedItems.contains(id)) {
                // The id is boxed, so contains and indexOf compare by equals, while remove is
                // given the primitive index i, which removes by position rather than by object.
                int i = this$0.mSelectedItems.indexOf(id);
                if (i > -1 && i < this$0.mSelectedItems.size()) {
                    this$0.mSelectedItems.remove(i);
                }
            }
        }

    }

    /**
     * Entry point for the checkbox lambda set in onBindViewHolder.
     */
    public static void handleCheckedChange(FavouritesAdapter.CardViewHolder holder, FavouritesAdapter adapter, CompoundButton button, boolean isChecked) {
        updateSelectedItems(holder, adapter, button, isChecked);
    }

    @Override
    public int getItemCount() {
        return this.mFavourites.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the more row and 0 for a card; these must match the codes tested in
        // onCreateViewHolder.
        return position == this.mFavourites.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final FavouritesAdapter.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (this.isFooter(position)) {
            FavouritesAdapter.MoreViewHolder moreHolder = (FavouritesAdapter.MoreViewHolder) holder;

            // Shows the button while more entries exist than are loaded: totalCount 45 with 20
            // loaded shows it, and 20 of 20 hides it.
            if (totalCount > mFavourites.size()) {
                moreHolder.getMButton().setVisibility(View.VISIBLE);
            } else {
                moreHolder.getMButton().setVisibility(View.GONE);
            }

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            moreHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        } else {
            final FavouritesAdapter.CardViewHolder cardHolder = (FavouritesAdapter.CardViewHolder) holder;
            Object item = this.mFavourites.get(position);
            Intrinsics.checkNotNullExpressionValue(item, "get(...)");
            Favourite favourite = (Favourite) item;
            // Stored on the holder so the click and checkbox handlers act on the user bound last,
            // and this happens for removed entries too.
            cardHolder.setUser(favourite.getUser());
            User favouriteUser = favourite.getUser();
            Integer favouriteUserId;
            boolean hasUserId;
            if (favouriteUser != null && (favouriteUserId = favouriteUser.getId()) != null) {
                // Kotlin's compare returns 1 only when the first value is greater, so this tests
                // id > 0: id 5 gives true, while 0 or a negative id is handled like a missing
                // user.
                hasUserId = Intrinsics.compare(favouriteUserId, 0) == 1;
            } else {
                hasUserId = false;
            }

            if (hasUserId) {
                // formatName is rendered as HTML in legacy mode 0.
                cardHolder.getNameView().setText(HtmlCompat.fromHtml(favourite.getUser().formatName(), 0));

                if (activity != null) {

                    RequestManager requestManager = Glide.with(activity);
                    String imagePath = null;
                    if (cardHolder.getUser() != null) {
                        Upload icon = cardHolder.getUser().getIcon();
                        if (icon != null) {
                            // Asks the icon for its "middle" size path; with no user or no icon,
                            // imagePath stays null and Glide receives a null model.
                            imagePath = icon.getImagePath("middle");
                        }
                    }
                    RequestBuilder<Drawable> drawableBuilder = (RequestBuilder<Drawable>) requestManager.load(imagePath);
                    RequestBuilder<Drawable> listenerConfigured = drawableBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(model, "model"); Intrinsics.checkNotNullParameter(target, "target"); Intrinsics.checkNotNullParameter(dataSource, "dataSource");
                            // Returning false lets Glide put the loaded drawable into the target
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(target, "target");

                            // On failure a circular copy of the default avatar is set directly,
                            // and returning true keeps Glide from applying its error drawable over
                            // it. When resources are null, false is returned and error(user_big)
                            // applies instead.
                            Resources resources = activity.getResources();
                            if (resources != null) {
                                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.user_big);
                                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
                                roundedDrawable.setCircular(true);

                                cardHolder.getAvatarImage().setImageDrawable(roundedDrawable);
                                return true;
                            }

                            return false;
                        }
                    });
                    // The placeholder shown while loading and the error drawable are the same
                    // default avatar, and override requests a 150x150 pixel decode.
                    RequestBuilder<Drawable> retryConfigured = (RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) listenerConfigured
                            .placeholder(R.drawable.user_big)).error(R.drawable.user_big)).override(150, 150);
                    // circleCrop makes the loaded image circular, matching the rounded fallback
                    // built in onLoadFailed.
                    RequestBuilder<Drawable> requestBuilder = (RequestBuilder<Drawable>) retryConfigured.circleCrop();
                    requestBuilder.into(cardHolder.getAvatarImage());
                }

                // Only the exact code "online" shows the dot; a null or any other status sets the
                // offline background and then hides the view.
                if ("online".equals(cardHolder.getUser() != null ? cardHolder.getUser().getOnlineStatusCode() : null)) {
                    cardHolder.getOnlineStatus()
                            .setBackground(ContextCompat.getDrawable(cardHolder.getOnlineStatus().getContext(), R.drawable.online));
                    cardHolder.getOnlineStatus().setVisibility(View.VISIBLE);
                } else {
                    cardHolder.getOnlineStatus()
                            .setBackground(ContextCompat.getDrawable(cardHolder.getOnlineStatus().getContext(), R.drawable.offline));
                    cardHolder.getOnlineStatus().setVisibility(View.GONE);
                }

                // The listener is detached first so that setChecked below, run on a recycled
                // holder, does not fire updateSelectedItems and add or drop ids the user never
                // touched.
                cardHolder.getSelectedCheckbox().setOnCheckedChangeListener(null);
                if (mDeleteMode) {
                    // A null id makes contains return false, which leaves the box unchecked.
                    cardHolder.getSelectedCheckbox().setChecked(mSelectedItems.contains(cardHolder.getUser() != null ? cardHolder.getUser().getId() : null));
                    cardHolder.getSelectedView().setVisibility(View.VISIBLE);
                } else {
                    cardHolder.getSelectedView().setVisibility(View.GONE);
                }
                // Reattached after the state is set, so only later toggles reach the selection
                // list.
                cardHolder.getSelectedCheckbox().setOnCheckedChangeListener(
                        (button, isChecked) -> handleCheckedChange(cardHolder, this, button, isChecked));
            } else {
                // Removed entries show the default avatar and skip the selection setup, so the
                // checkbox keeps whatever the recycled holder last showed.
                cardHolder.getNameView().setText(LanguagePages.get("removed"));
                // Clearing the Glide request for this view stops a load started for an earlier
                // user from replacing the default avatar later.
                Glide.with(cardHolder.getAvatarImage()).clear(cardHolder.getAvatarImage());
                cardHolder.getAvatarImage().setImageResource(R.drawable.user_big);
                cardHolder.getOnlineStatus().setVisibility(View.GONE);
            }

            // Gallery stacks the avatar above the text at full width; any other mode puts a 75dp
            // avatar beside the text.
            if (Intrinsics.areEqual(viewMode, "gallery")) {
                cardHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-1, -2);
                avatarParams.setMargins(0, 0, 0, 0);
                cardHolder.getAvatarLayout().setLayoutParams(avatarParams);
                // The dot is 8dp in both modes; only its margin differs, 10dp in gallery and 5dp
                // in list.
                FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                statusParams.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                cardHolder.getOnlineStatus().setLayoutParams(statusParams);
                cardHolder.getTextView().setVisibility(View.GONE);
                cardHolder.getSeparatorView().setVisibility(View.GONE);
            } else {
                cardHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
                // Right margin 15dp and bottom margin 5dp separate the avatar from the name.
                avatarParams.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
                FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                statusParams.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                cardHolder.getOnlineStatus().setLayoutParams(statusParams);
                cardHolder.getAvatarLayout().setLayoutParams(avatarParams);
                cardHolder.getTextView().setVisibility(View.VISIBLE);
                cardHolder.getSeparatorView().setVisibility(View.VISIBLE);
            }

            // This runs after the mode branch, so the text view ends hidden in both modes.
            cardHolder.getTextView().setVisibility(View.GONE);
            // The date shown is the favourite entry's creation date, not a date of the user.
            cardHolder.getDateView().setText(Utils.INSTANCE.formatDateAndTime(favourite.getDateCreated()));
            // The actions, counter and content areas of the shared card layout are hidden for
            // every favourite.
            cardHolder.getActionsLayout().setVisibility(View.GONE);
            cardHolder.getNewCount().setVisibility(View.GONE);
            cardHolder.getContentView().setVisibility(View.GONE);
            cardHolder.getCellLayout()
                    .setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // Top padding goes only to the first card and bottom padding to every card: position 0
            // in gallery gets 30dp top and 30dp bottom, and position 3 in list gets 0 top and 20dp
            // bottom.
            cardHolder.getCellLayout()
                    .setPadding(
                            0,
                            position == 0 ? Utils.dpToPx(Intrinsics.areEqual(viewMode, "gallery") ? 30 : 20) : 0,
                            0,
                            Utils.dpToPx(Intrinsics.areEqual(viewMode, "gallery") ? 30 : 20)
                    );
        }

    }

    @Override
    public FavouritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        FavouritesAdapter.ViewHolder viewHolder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_more, parent, false);
            Intrinsics.checkNotNull(view);
            viewHolder = new FavouritesAdapter.MoreViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false);
            Intrinsics.checkNotNull(view);
            viewHolder = new FavouritesAdapter.CardViewHolder(view, this);
        }

        return viewHolder;
    }

    /**
     * A common base lets one adapter type cover both rows; onBindViewHolder casts to the right
     * subclass based on position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
    }

    /**
     * Footer row holding the more button and its surrounding layout.
     */
    public static final class MoreViewHolder extends FavouritesAdapter.ViewHolder {
        private final Button mButton;
        private final LinearLayout mLayout;

        public MoreViewHolder(View itemView, final FavouritesAdapter adapter) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            View view = itemView.findViewById(R.id.btMore);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.mButton = (Button) view;
            // Hidden until a bind decides from totalCount whether to show it.
            this.mButton.setVisibility(View.GONE);
            this.mButton.setOnClickListener(clicked -> onMoreClick(adapter, clicked));
            view = itemView.findViewById(R.id.layout);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.mLayout = (LinearLayout) view;
        }

        public static final void onMoreClick(FavouritesAdapter adapter, View view) {
            handleMoreClick(adapter, view);
        }

        /**
         * Does nothing when the adapter has no activity; otherwise it calls next() on that
         * activity.
         */
        private static final void handleMoreClick(FavouritesAdapter $adapter, View view) {
            Intrinsics.checkNotNullParameter($adapter, "$adapter");
            if ($adapter.activity != null) {
                FavouritesActivity activity = $adapter.activity;
                activity.next();
            }
        }

        public final Button getMButton() {
            return this.mButton;
        }

        public final LinearLayout getMLayout() {
            return this.mLayout;
        }
    }

    /**
     * Card row for one favourite's user; its views are looked up once in the constructor and
     * reused on every later bind.
     */
    public static final class CardViewHolder extends FavouritesAdapter.ViewHolder {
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
        private Button approveButton;
        private Button declineButton;
        private final View separatorView;
        /**
         * User bound to this holder most recently; null before the first bind or when the entry
         * has no user.
         */
        private User user;

        /**
         * Drops the avatar drawable when the garbage collector finalizes the holder.
         */
        @Override
        public final void finalize() {
            ImageView image = this.avatarImage;
            image.setImageDrawable((Drawable) null);
        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public final void setCardView(CardView cardView) {
            Intrinsics.checkNotNullParameter(cardView, "<set-?>");
            this.cardView = cardView;
        }

        public final ImageView getAvatarImage() {
            return this.avatarImage;
        }

        public final void setAvatarImage(ImageView avatarImage) {
            Intrinsics.checkNotNullParameter(avatarImage, "<set-?>");
            this.avatarImage = avatarImage;
        }

        public final FrameLayout getAvatarLayout() {
            return this.avatarLayout;
        }

        public final void setAvatarLayout(FrameLayout avatarLayout) {
            Intrinsics.checkNotNullParameter(avatarLayout, "<set-?>");
            this.avatarLayout = avatarLayout;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final void setNameView(TextView nameView) {
            Intrinsics.checkNotNullParameter(nameView, "<set-?>");
            this.nameView = nameView;
        }

        public final TextView getTextView() {
            return this.textView;
        }

        public final void setTextView(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.textView = textView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final void setDateView(TextView dateView) {
            Intrinsics.checkNotNullParameter(dateView, "<set-?>");
            this.dateView = dateView;
        }

        public final TextView getAddonDateView() {
            return this.addonDateView;
        }

        public final void setAddonDateView(TextView addonDateView) {
            Intrinsics.checkNotNullParameter(addonDateView, "<set-?>");
            this.addonDateView = addonDateView;
        }

        public final TextView getNewCount() {
            return this.newCount;
        }

        public final void setNewCount(TextView newCount) {
            Intrinsics.checkNotNullParameter(newCount, "<set-?>");
            this.newCount = newCount;
        }

        public final ImageView getOnlineStatus() {
            return this.onlineStatus;
        }

        public final void setOnlineStatus(ImageView onlineStatus) {
            Intrinsics.checkNotNullParameter(onlineStatus, "<set-?>");
            this.onlineStatus = onlineStatus;
        }

        public final LinearLayout getActionsLayout() {
            return this.actionsLayout;
        }

        public final void setActionsLayout(LinearLayout actionsLayout) {
            Intrinsics.checkNotNullParameter(actionsLayout, "<set-?>");
            this.actionsLayout = actionsLayout;
        }

        public final LinearLayout getBoxLayout() {
            return this.boxLayout;
        }

        public final void setBoxLayout(LinearLayout boxLayout) {
            Intrinsics.checkNotNullParameter(boxLayout, "<set-?>");
            this.boxLayout = boxLayout;
        }

        public final LinearLayout getCellLayout() {
            return this.cellLayout;
        }

        public final void setCellLayout(LinearLayout cellLayout) {
            Intrinsics.checkNotNullParameter(cellLayout, "<set-?>");
            this.cellLayout = cellLayout;
        }

        public final LinearLayout getSelectedView() {
            return this.selectedView;
        }

        public final void setSelectedView(LinearLayout selectedView) {
            Intrinsics.checkNotNullParameter(selectedView, "<set-?>");
            this.selectedView = selectedView;
        }

        public final CheckBox getSelectedCheckbox() {
            return this.selectedCheckbox;
        }

        public final void setSelectedCheckbox(CheckBox selectedCheckbox) {
            Intrinsics.checkNotNullParameter(selectedCheckbox, "<set-?>");
            this.selectedCheckbox = selectedCheckbox;
        }

        public final RelativeLayout getContentView() {
            return this.contentView;
        }

        public final void setContentView(RelativeLayout contentView) {
            Intrinsics.checkNotNullParameter(contentView, "<set-?>");
            this.contentView = contentView;
        }

        public final ImageView getContentImage() {
            return this.contentImage;
        }

        public final void setContentImage(ImageView contentImage) {
            Intrinsics.checkNotNullParameter(contentImage, "<set-?>");
            this.contentImage = contentImage;
        }

        public final View getSeparatorView() {
            return this.separatorView;
        }

        public final User getUser() {
            return this.user;
        }

        public final void setUser(User user) {
            this.user = user;
        }

        /**
         * Looks up each view by id, and checkNotNullExpressionValue throws if the inflated layout
         * lacks one.
         */
        public CardViewHolder(View itemView, final FavouritesAdapter adapter) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            Intrinsics.checkNotNullParameter(adapter, "adapter");

            View view = itemView.findViewById(R.id.card);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.cardView = (CardView) view;
            view = itemView.findViewById(R.id.avatar);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.avatarImage = (ImageView) view;
            view = itemView.findViewById(R.id.avatar_layout);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.avatarLayout = (FrameLayout) view;
            view = itemView.findViewById(R.id.name);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.nameView = (TextView) view;
            view = itemView.findViewById(R.id.text);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.textView = (TextView) view;
            view = itemView.findViewById(R.id.date);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.dateView = (TextView) view;
            view = itemView.findViewById(R.id.addon_date);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.addonDateView = (TextView) view;
            view = itemView.findViewById(R.id.newCount);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.newCount = (TextView) view;
            view = itemView.findViewById(R.id.online_status);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.onlineStatus = (ImageView) view;
            view = itemView.findViewById(R.id.actions);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.actionsLayout = (LinearLayout) view;
            view = itemView.findViewById(R.id.box);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.boxLayout = (LinearLayout) view;
            view = itemView.findViewById(R.id.layout);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.cellLayout = (LinearLayout) view;
            view = itemView.findViewById(R.id.selected_view);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.selectedView = (LinearLayout) view;
            view = itemView.findViewById(R.id.selected_checkbox);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.selectedCheckbox = (CheckBox) view;
            view = itemView.findViewById(R.id.content_view);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.contentView = (RelativeLayout) view;
            view = itemView.findViewById(R.id.content_image);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.contentImage = (ImageView) view;
            view = itemView.findViewById(R.id.approve);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.approveButton = (Button) view;
            view = itemView.findViewById(R.id.decline);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.declineButton = (Button) view;
            view = itemView.findViewById(R.id.separator);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.separatorView = view;
            // The addon date and the approve and decline buttons are hidden here, and no bind in
            // this adapter shows them again.
            this.addonDateView.setVisibility(View.GONE);
            this.approveButton.setVisibility(View.GONE);
            this.declineButton.setVisibility(View.GONE);
            // Reads this.user at tap time, so it follows the latest bind; a null user or id does
            // nothing, and otherwise the id is passed to NavigationHelper.view with the activity.
            this.cardView.setOnClickListener(v -> {
                FavouritesActivity activity = adapter.activity;
                User user1 = this.user;
                Integer userId = user1 != null ? user1.getId() : null;

                if (userId != null) {
                    NavigationHelper.view(activity, userId);
                }
            });
        }
    }
}

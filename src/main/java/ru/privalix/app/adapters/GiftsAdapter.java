package ru.privalix.app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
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
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.GiftsFragment;
import ru.privalix.app.api.VirtualGiftsApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.Gift;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

/**
 * Adapter for the gifts list: card rows bound from gifts, plus a "view more" footer row selected
 * when the position equals the list size.
 */
public final class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.ViewHolder> {
    private GiftsFragment fragment;
    private ArrayList<Gift> gifts;
    private int totalCount;
    private String viewMode;

    /**
     * Starts with an empty list and "list" view mode; the fragment is used for image loading,
     * navigation and paging.
     */
    public GiftsAdapter(GiftsFragment fragment) {
        this.fragment = fragment;
        this.gifts = new ArrayList<>();
        this.viewMode = "list";
    }

    /**
     * Stores the caller's list itself, so later changes by the caller or by clearData and decline
     * are shared both ways.
     */
    public final void setGifts(ArrayList<Gift> gifts) {
        this.gifts = gifts;
    }

    public final void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public void onBindViewHolder(GiftsAdapter.ViewHolder holder, int position) {
        if (this.isFooter(position)) {
            GiftsAdapter.MoreViewHolder moreHolder = (GiftsAdapter.MoreViewHolder) holder;
            moreHolder.getMButton().setText(LanguagePages.get("view_more"));
            // The "view more" button shows (0 = VISIBLE) only while the server total exceeds what
            // is loaded; with totalCount 40 and 20 gifts it shows, with 20 of 20 it hides (8 =
            // GONE).
            moreHolder.getMButton().setVisibility(this.totalCount > this.gifts.size() ? 0 : 8);
            moreHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        } else {
            GiftsAdapter.CardViewHolder cardHolder = (GiftsAdapter.CardViewHolder) holder;
            cardHolder.setGift(this.gifts.get(position));
            Gift gift = cardHolder.getGift();
            // A gift with no user name is shown as the localized "removed" label; otherwise the
            // name is parsed as HTML.
            if ((gift != null ? gift.getUserName() : null) != null) {
                TextView nameView = cardHolder.getNameView();
                gift = cardHolder.getGift();
                String userName;
                if (gift == null || (userName = gift.getUserName()) == null) {
                    userName = LanguagePages.get("removed");
                }

                nameView.setText(HtmlCompat.fromHtml(userName, 0));
            } else {
                cardHolder.getNameView().setText(LanguagePages.get("removed"));
            }

            gift = cardHolder.getGift();
            if ((gift != null ? gift.getComment() : null) != null) {
                gift = cardHolder.getGift();
                boolean hasComment = false;
                String comment;
                // An empty comment is treated like a missing one and its view is hidden (8 =
                // GONE), so a recycled row never keeps an old comment.
                if (gift != null && (comment = gift.getComment()) != null && comment.length() > 0) {
                    hasComment = true;
                }

                if (hasComment) {
                    TextView textView = cardHolder.getTextView();
                    gift = cardHolder.getGift();
                    textView.setText(gift != null ? gift.getComment() : null);
                    cardHolder.getTextView().setVisibility(View.VISIBLE);
                } else {
                    cardHolder.getTextView().setVisibility(View.GONE);
                }
            } else {
                cardHolder.getTextView().setVisibility(View.GONE);
            }

            TextView addonDateView = cardHolder.getAddonDateView();
            Utils utils = Utils.INSTANCE;
            gift = cardHolder.getGift();
            addonDateView.setText(utils.formatDateAndTime(gift != null ? gift.getDateCreated() : null));

            gift = cardHolder.getGift();
            // Approve and decline buttons are shown only for a gift whose status is exactly
            // "pending".
            if ((gift != null ? gift.getStatus() : null) != null) {
                gift = cardHolder.getGift();
                if (Objects.equals(gift != null ? gift.getStatus() : null, "pending")) {
                    cardHolder.getActionsLayout().setVisibility(View.VISIBLE);
                } else {
                    cardHolder.getActionsLayout().setVisibility(View.GONE);
                }
            } else {
                cardHolder.getActionsLayout().setVisibility(View.GONE);
            }

            gift = cardHolder.getGift();
            boolean hasUrl = false;
            String userLogoUrl;
            if (gift != null && (userLogoUrl = gift.getUserLogoUrl()) != null && userLogoUrl.length() > 0) {
                hasUrl = true;
            }

            // With no avatar URL no request is made, so a recycled row can keep the previous row's
            // avatar.
            if (hasUrl) {
                GiftsFragment giftsFragment = this.fragment;
                if (giftsFragment != null) {
                    RequestManager requestManager = Glide.with(giftsFragment);
                    gift = cardHolder.getGift();
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
                            .load(gift != null ? gift.getUserLogoUrl() : null)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException exception, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                                    Fragment fragment = GiftsAdapter.this.getFragment();
                                    Resources resources = null;
                                    Context context;
                                    Resources activityResources;
                                    // requireActivity throws when the fragment is detached, so a
                                    // late failed load for a card whose fragment has gone away
                                    // will throw here rather than return false.
                                    if (fragment != null && (context = fragment.requireActivity()) != null) {
                                        activityResources = context.getResources();
                                    } else {
                                        activityResources = null;
                                    }

                                    // Returning false lets the request fall through to its error
                                    // drawable; returning true below means the custom avatar
                                    // replaces it.
                                    if (activityResources == null) {
                                        return false;
                                    }

                                    // Fall back to the default avatar when the user's picture cannot be loaded
                                    Fragment currentFragment = GiftsAdapter.this.getFragment();
                                    if (currentFragment != null) {
                                        Context currentContext = currentFragment.requireActivity();
                                        if (currentContext != null) {
                                            resources = currentContext.getResources();
                                        }
                                    }

                                    // Decode the default avatar bitmap and wrap it in a shaped
                                    // drawable so it matches the transformed look of loaded
                                    // avatars.
                                    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.user_big);
                                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activityResources, bitmap);
                                    drawable.setCircular(true);
                                    cardHolder.getAvatarImage().setImageDrawable(drawable);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                        Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).placeholder(R.drawable.user_big)).error(R.drawable.user_big)).override(200, 200)).circleCrop())
                            .into(cardHolder.getAvatarImage());
                }
            }

            gift = cardHolder.getGift();
            hasUrl = false;
            String userGiftUrl;
            if (gift != null && (userGiftUrl = gift.getUserGiftUrl()) != null && userGiftUrl.length() > 0) {
                hasUrl = true;
            }

            if (hasUrl) {
                GiftsFragment giftsFragment = this.fragment;
                if (giftsFragment != null) {
                    RequestManager requestManager = Glide.with(giftsFragment);
                    gift = cardHolder.getGift();
                    requestManager.load(gift != null ? gift.getUserGiftUrl() : null).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model,
                                Target<Drawable> target, boolean isFirstResource) {
                            // A failed gift image while offline sends the user to the connection
                            // screen; returning false keeps the library's own failure handling.
                            if (!Utils.INSTANCE.isConnectedToInternet()) {
                                Fragment fragment = GiftsAdapter.this.getFragment();
                                NavigationHelper.connect(fragment != null ? fragment.requireActivity() : null);
                            }

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(cardHolder.getContentImage());
                }
            }

            // Gallery mode stacks the card vertically (1 = VERTICAL) with a full-width avatar and
            // no separator; list mode lays it out horizontally (0 = HORIZONTAL) with a 75dp avatar
            // and a visible separator.
            if (Objects.equals(this.viewMode, "gallery")) {
                cardHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-1, -2);
                avatarParams.setMargins(0, 0, 0, 0);
                cardHolder.getAvatarLayout().setLayoutParams(avatarParams);
                FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                statusParams.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                cardHolder.getOnlineStatus().setLayoutParams(statusParams);
                cardHolder.getSeparatorView().setVisibility(View.GONE);
            } else {
                cardHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
                avatarParams.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
                cardHolder.getAvatarLayout().setLayoutParams(avatarParams);
                FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                statusParams.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                cardHolder.getOnlineStatus().setLayoutParams(statusParams);
                cardHolder.getSeparatorView().setVisibility(View.VISIBLE);
            }

            // These indicators are always hidden for gifts; the online status is hidden twice with
            // the same effect.
            cardHolder.getOnlineStatus().setVisibility(View.GONE);
            cardHolder.getNewCount().setVisibility(View.GONE);
            cardHolder.getOnlineStatus().setVisibility(View.GONE);
            cardHolder.getSelectedView().setVisibility(View.GONE);
            cardHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // Top padding of 20dp goes only on the first row in list mode; bottom padding is 30dp
            // in gallery mode and 20dp in list mode.
            cardHolder.getCellLayout()
                .setPadding(
                    0,
                    Objects.equals(this.viewMode, "list") && position == 0 ? Utils.dpToPx(20) : 0,
                    0,
                    Utils.dpToPx(Objects.equals(this.viewMode, "gallery") ? 30 : 20)
                );
        }

    }

    @Override
    public GiftsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        GiftsAdapter.ViewHolder holder;
        switch (viewType) {
            case 0:
            default:
                View cardView = inflater.inflate(R.layout.users_card, parent, false);
                holder = new GiftsAdapter.CardViewHolder(cardView, this);
                break;
            case 1:
                View moreView = inflater.inflate(R.layout.users_more, parent, false);
                holder = new GiftsAdapter.MoreViewHolder(moreView, this);
        }

        return holder;
    }

    /**
     * Clears the shared list in place; the caller must notify the adapter.
     */
    public final void clearData() {
        this.gifts.clear();
    }

    public final GiftsFragment getFragment() {
        return this.fragment;
    }

    public final ArrayList<Gift> getGifts() {
        return this.gifts;
    }

    @Override
    public int getItemCount() {
        return this.gifts.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The footer position equals gifts.size(), but getItemCount returns gifts.size(), so this
        // branch is reached only if the item count is raised to include the footer; as shown,
        // positions run 0..size-1 and every row is a card.
        if (position == this.gifts.size()) {
            viewType = 1;
        } else {
            viewType = 0;
        }

        return viewType;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    /**
     * True only for position == gifts.size(), one past the last gift; onBindViewHolder relies on
     * this to cast the holder to MoreViewHolder, so it must agree with getItemViewType.
     */
    public final boolean isFooter(int position) {
        boolean footer;
        if (position == this.gifts.size()) {
            footer = true;
        } else {
            footer = false;
        }

        return footer;
    }

    public final void setFragment(GiftsFragment fragment) {
        this.fragment = fragment;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public static final class CardViewHolder extends GiftsAdapter.ViewHolder {
        private LinearLayout actionsLayout;
        private TextView addonDateView;
        private Button approveButton;
        private ImageView avatarImage;
        private FrameLayout avatarLayout;
        private LinearLayout boxLayout;
        private CardView cardView;
        private LinearLayout cellLayout;
        private ImageView contentImage;
        private RelativeLayout contentView;
        private TextView dateView;
        private Button declineButton;
        private Gift gift;
        private TextView nameView;
        private TextView newCount;
        private ImageView onlineStatus;
        private LinearLayout selectedView;
        private final View separatorView;
        private TextView textView;

        /**
         * The holder keeps the adapter so its click handlers can reach the fragment and the
         * current list; dateView is always hidden because the date is shown in addonDateView.
         */
        public CardViewHolder(View itemView, GiftsAdapter adapter) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.card);
            this.avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
            this.avatarLayout = (FrameLayout) itemView.findViewById(R.id.avatar_layout);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.textView = (TextView) itemView.findViewById(R.id.text);
            this.dateView = (TextView) itemView.findViewById(R.id.date);
            this.addonDateView = (TextView) itemView.findViewById(R.id.addon_date);
            this.newCount = (TextView) itemView.findViewById(R.id.newCount);
            this.onlineStatus = (ImageView) itemView.findViewById(R.id.online_status);
            this.actionsLayout = (LinearLayout) itemView.findViewById(R.id.actions);
            this.boxLayout = (LinearLayout) itemView.findViewById(R.id.box);
            this.cellLayout = (LinearLayout) itemView.findViewById(R.id.layout);
            this.selectedView = (LinearLayout) itemView.findViewById(R.id.selected_view);
            this.contentView = (RelativeLayout) itemView.findViewById(R.id.content_view);
            this.contentImage = (ImageView) itemView.findViewById(R.id.content_image);
            this.approveButton = (Button) itemView.findViewById(R.id.approve);
            this.declineButton = (Button) itemView.findViewById(R.id.decline);
            this.separatorView = itemView.findViewById(R.id.separator);
            this.cardView.setOnClickListener(view -> onUserClick(this, adapter, view));
            this.dateView.setVisibility(View.GONE);
            this.contentImage.setOnClickListener(view -> onGalleryImageClick(this, adapter, view));
            this.approveButton.setText(LanguagePages.get("btn_approve"));
            this.approveButton.setOnClickListener(view -> onApproveClick(this, adapter, view));
            this.declineButton.setText(LanguagePages.get("decline"));
            this.declineButton.setOnClickListener(view -> onDeclineClick(this, adapter, view));
        }

        /**
         * Does nothing when the bound gift or its id is null; on success the row is updated in
         * place and the server message is shown.
         */
        private static final void onApproveClick(GiftsAdapter.CardViewHolder holder, GiftsAdapter adapter, View view) {
            Gift gift = holder.gift;
            if (gift != null) {
                Integer id = gift.getId();
                if (id != null) {
                    VirtualGiftsApiClient.accept(id, new VirtualGiftsApiClient.StatusResponse() {
                        @Override
                        public void onFailure(ArrayList<String> errors) {
                            NotificationHelper.Companion companion = NotificationHelper.Companion;
                            Fragment fragment;
                            FragmentActivity activity;
                            if (adapter != null && (fragment = adapter.getFragment()) != null) {
                                activity = fragment.getActivity();
                            } else {
                                activity = null;
                            }

                            // The error list is shown as one snackbar in the activity's content
                            // view.
                            companion.snackbar(activity, R.id.content, errors.toArray(new String[0]));
                        }

                        @Override
                        public void onSuccess(String message) {
                            ArrayList<Gift> adapterGifts;
                            int size;
                            // Find the row by gift id rather than by the holder's adapter
                            // position, because the list may have shifted since the request was
                            // sent; if no id matches, nothing is notified but the gift object's
                            // status is still not touched.
                            if (adapter != null && (adapterGifts = adapter.getGifts()) != null) {
                                size = adapterGifts.size();
                            } else {
                                size = 0;
                            }

                            for (int i = 0; i < size; ++i) {
                                ArrayList<Gift> currentGifts;
                                Gift current;
                                Integer currentId;
                                if (adapter != null && (currentGifts = adapter.getGifts()) != null
                                        && (current = currentGifts.get(i)) != null) {
                                    currentId = current.getId();
                                } else {
                                    currentId = null;
                                }

                                Gift holderGift = gift;
                                // Compare ids with Objects.equals so a null id on either side
                                // matches only another null; the first match wins and the loop
                                // stops.
                                if (Objects.equals(currentId, holderGift != null ? holderGift.getId() : null)) {
                                    Gift approvedGift = gift;
                                    if (approvedGift != null) {
                                        // Set the status locally so the rebind hides the approve
                                        // and decline buttons, which show only for "pending".
                                        approvedGift.setStatus("approved");
                                    }

                                    if (adapter != null) {
                                        adapter.notifyItemChanged(i);
                                    }
                                    break;
                                }
                            }

                            NotificationHelper.Companion companion = NotificationHelper.Companion;
                            FragmentActivity activity = null;
                            if (adapter != null) {
                                Fragment fragment = adapter.getFragment();
                                if (fragment != null) {
                                    activity = fragment.getActivity();
                                }
                            }

                            companion.snackbar(activity, R.id.content, message);
                        }
                    });
                }
            }

        }

        /**
         * Does nothing when the bound gift or its id is null; on success the gift is removed from
         * the list.
         */
        private static final void onDeclineClick(GiftsAdapter.CardViewHolder holder, GiftsAdapter adapter, View view) {
            Gift gift = holder.gift;
            if (gift != null) {
                Integer id = gift.getId();
                if (id != null) {
                    VirtualGiftsApiClient.decline(id, new VirtualGiftsApiClient.StatusResponse() {
                        @Override
                        public void onFailure(ArrayList<String> errors) {
                            NotificationHelper.Companion companion = NotificationHelper.Companion;
                            Fragment fragment;
                            FragmentActivity activity;
                            if (adapter != null && (fragment = adapter.getFragment()) != null) {
                                activity = fragment.getActivity();
                            } else {
                                activity = null;
                            }

                            companion.snackbar(activity, R.id.content, errors.toArray(new String[0]));
                        }

                        @Override
                        public void onSuccess(String message) {
                            ArrayList<Gift> adapterGifts;
                            int size;
                            if (adapter != null && (adapterGifts = adapter.getGifts()) != null) {
                                size = adapterGifts.size();
                            } else {
                                size = 0;
                            }

                            // Same id search as on approve; the size is read once before the loop,
                            // which is valid because only one item is removed and the loop breaks
                            // right after.
                            for (int i = 0; i < size; ++i) {
                                ArrayList<Gift> currentGifts;
                                Gift current;
                                Integer currentId;
                                if (adapter != null && (currentGifts = adapter.getGifts()) != null
                                        && (current = currentGifts.get(i)) != null) {
                                    currentId = current.getId();
                                } else {
                                    currentId = null;
                                }

                                Gift holderGift = gift;
                                if (Objects.equals(currentId, holderGift != null ? holderGift.getId() : null)) {
                                    if (adapter != null) {
                                        ArrayList<Gift> remainingGifts = adapter.getGifts();
                                        if (remainingGifts != null) {
                                            // Remove from the backing list before
                                            // notifyItemRemoved so the count the RecyclerView
                                            // reads afterwards already matches.
                                            remainingGifts.remove(i);
                                        }
                                    }

                                    if (adapter != null) {
                                        adapter.notifyItemRemoved(i);
                                    }

                                    // The new first item needs its top padding refreshed
                                    if (i == 0) {
                                        boolean hasItems = false;
                                        if (adapter != null) {
                                            ArrayList<Gift> remainingGifts = adapter.getGifts();
                                            if (remainingGifts != null) {
                                                hasItems = remainingGifts.size() > 0;
                                            }
                                        }

                                        if (hasItems) {
                                            adapter.notifyItemChanged(0);
                                        }
                                    }
                                    break;
                                }
                            }

                            NotificationHelper.Companion companion = NotificationHelper.Companion;
                            FragmentActivity activity = null;
                            if (adapter != null) {
                                Fragment fragment = adapter.getFragment();
                                if (fragment != null) {
                                    activity = fragment.getActivity();
                                }
                            }

                            companion.snackbar(activity, R.id.content, message);
                        }
                    });
                }
            }

        }

        /**
         * Opens the gift image full screen only when its URL is non-empty.
         */
        private static final void onGalleryImageClick(GiftsAdapter.CardViewHolder holder, GiftsAdapter adapter, View view) {
            Fragment fragment;
            FragmentActivity activity;
            if (adapter != null && (fragment = adapter.getFragment()) != null) {
                activity = fragment.requireActivity();
            } else {
                activity = null;
            }

            Gift gift = holder.gift;
            boolean hasUrl = false;
            if (gift != null) {
                String userGiftUrl = gift.getUserGiftUrl();
                if (userGiftUrl != null && userGiftUrl.length() > 0) {
                    hasUrl = true;
                }
            }

            if (hasUrl) {
                Gift currentGift = holder.gift;
                NavigationHelper.image(activity, currentGift != null ? currentGift.getUserGiftUrl() : null, "gallery_image");
            }
        }

        /**
         * Opens the sender's profile only when the gift has a user id.
         */
        private static final void onUserClick(GiftsAdapter.CardViewHolder holder, GiftsAdapter adapter, View view) {
            Fragment fragment;
            if (adapter != null) {
                fragment = adapter.getFragment();
            } else {
                fragment = null;
            }

            FragmentActivity activity;
            if (fragment != null) {
                activity = fragment.requireActivity();
            } else {
                activity = null;
            }

            Gift gift = holder.gift;
            if (gift != null) {
                Integer userId = gift.getUserId();
                if (userId != null) {
                    NavigationHelper.view(activity, userId);
                }
            }

        }

        /**
         * Runs only when the holder is garbage collected, so it does not release the image at
         * recycle time.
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

        public final LinearLayout getCellLayout() {
            return this.cellLayout;
        }

        public final CardView getCardView() {
            return this.cardView;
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

        public final Gift getGift() {
            return this.gift;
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

        public final void setGift(Gift gift) {
            this.gift = gift;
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

        public final void setSelectedView(LinearLayout selectedView) {
            this.selectedView = selectedView;
        }

        public final void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

    public static final class MoreViewHolder extends GiftsAdapter.ViewHolder {
        private final Button mButton;
        private final LinearLayout mLayout;

        /**
         * The button starts hidden (8 = GONE) until binding compares the loaded count with the
         * total.
         */
        public MoreViewHolder(View itemView, GiftsAdapter adapter) {
            super(itemView);
            this.mButton = (Button) itemView.findViewById(R.id.btMore);
            this.mLayout = (LinearLayout) itemView.findViewById(R.id.layout);
            this.mButton.setVisibility(View.GONE);
            this.mButton.setOnClickListener(view -> onMoreClick(adapter, view));
        }

        /**
         * Asks the fragment for the next page; nothing happens without an adapter or fragment.
         */
        private static final void onMoreClick(GiftsAdapter adapter, View view) {
            if (adapter != null) {
                GiftsFragment fragment = adapter.getFragment();
                if (fragment != null) {
                    fragment.next();
                }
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
     * Common base so one adapter can hold both card and footer holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

package ru.privalix.app.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import ru.privalix.app.R;
import ru.privalix.app.activities.FriendsFragment;
import ru.privalix.app.activities.PrivatePermissionsFragment;
import ru.privalix.app.api.MediaApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.PrivatePermission;
import ru.privalix.app.models.Upload;
import ru.privalix.app.models.User;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class PrivatePermissionsAdapter extends RecyclerView.Adapter<PrivatePermissionsAdapter.ViewHolder> {
    private @Nullable PrivatePermissionsFragment fragment;

    private @NotNull ArrayList<PrivatePermission> requests;
    private int totalCount;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * Footer row with a load-more button. The button starts hidden and is shown on bind only while
     * more items remain on the server.
     */
    public static final class MoreViewHolder extends ViewHolder {
        private final @NonNull Button mButton;
        private final @NonNull LinearLayout mLayout;
        /**
         * The button asks the adapter's fragment for the next page; a null adapter or fragment
         * makes the click do nothing.
         */
        public MoreViewHolder(@NonNull View itemView, final FriendsAdapter adapter) {
            super(itemView);

            mButton = itemView.findViewById(R.id.btMore);
            mLayout = itemView.findViewById(R.id.layout);
            mButton.setVisibility(View.GONE);

            mButton.setOnClickListener(v -> {
                if (adapter != null) {
                    FriendsFragment fragment = adapter.getFragment();
                    if (fragment != null) {
                        fragment.next();
                    }
                }
            });
        }

        public final @NonNull Button getMButton() {
            return mButton;
        }

        public final @NonNull LinearLayout getMLayout() {
            return mLayout;
        }
    }


    /**
     * One permission request row with avatar, name, status text, date and approve or decline
     * actions. The bound request is held so click handlers read the current row's data rather than
     * a captured copy.
     */
    public static final class CardViewHolder extends ViewHolder {
        private @NotNull CardView cardView;

        private @NotNull ImageView avatarImage;
        private @NotNull FrameLayout avatarLayout;
        private @NotNull TextView nameView;
        private @NotNull TextView textView;
        private @NotNull TextView dateView;
        private @NotNull TextView addonDateView;
        private @NotNull TextView newCount;
        private @NotNull ImageView onlineStatus;

        private @NotNull LinearLayout actionsLayout;
        private @NotNull LinearLayout boxLayout;
        private @NotNull LinearLayout cellLayout;
        private @NotNull LinearLayout selectedView;

        private @NotNull CheckBox selectedCheckbox;
        private @NotNull RelativeLayout contentView;
        private @NotNull ImageView contentImage;

        private @NotNull Button approveButton;
        private @NotNull Button declineButton;

        private final @NotNull View separatorView;

        private @Nullable PrivatePermission request;


        public CardViewHolder(@NonNull final View itemView, final @Nullable PrivatePermissionsAdapter adapter) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card);
            avatarImage = itemView.findViewById(R.id.avatar);
            avatarLayout = itemView.findViewById(R.id.avatar_layout);
            nameView = itemView.findViewById(R.id.name);
            textView = itemView.findViewById(R.id.text);
            dateView = itemView.findViewById(R.id.date);
            addonDateView = itemView.findViewById(R.id.addon_date);
            newCount = itemView.findViewById(R.id.newCount);
            onlineStatus = itemView.findViewById(R.id.online_status);
            actionsLayout = itemView.findViewById(R.id.actions);
            boxLayout = itemView.findViewById(R.id.box);
            cellLayout = itemView.findViewById(R.id.layout);
            selectedView = itemView.findViewById(R.id.selected_view);
            selectedCheckbox = itemView.findViewById(R.id.selected_checkbox);
            contentView = itemView.findViewById(R.id.content_view);
            contentImage = itemView.findViewById(R.id.content_image);
            approveButton = itemView.findViewById(R.id.approve);
            declineButton = itemView.findViewById(R.id.decline);
            separatorView = itemView.findViewById(R.id.separator);

            // The secondary date field is never used by this adapter.
            addonDateView.setVisibility(View.GONE);

            // Tapping the card opens the profile of the request's user. Nothing happens when the
            // request, user or user id is null.
            cardView.setOnClickListener(v -> {
                Fragment fragment = adapter != null ? adapter.getFragment() : null;
                FragmentActivity activity = fragment != null ? fragment.getActivity() : null;
                User user = request != null ? request.getUser() : null;
                Integer userId = user != null ? user.getId() : null;
                if (userId != null) {
                    NavigationHelper.view(activity, userId);
                }
            });


            approveButton.setText(LanguagePages.get("btn_approve"));
            approveButton.setOnClickListener(v -> {
                if (adapter == null) { return; }
                PrivatePermissionsFragment fragment = adapter.getFragment();
                if (fragment == null) { return; }
                Integer id = request != null ? request.getId() : null;
                // Ids of zero or below are not sent to the server; the click then does nothing.
                if (id == null || id <= 0) { return; }

                MediaApiClient.acceptPrivatePermissions(id, new MediaApiClient.AcceptPrivatePermissionsResponse() {
                    @Override
                    public void onFailure(final String[] errors) {
                        Fragment currentFragment = adapter.getFragment();
                        // The fragment is fetched again when the response arrives, since the one
                        // seen at click time may have been replaced or cleared.
                        NotificationHelper.Companion.snackbar(currentFragment != null ? currentFragment.getActivity() : null, R.id.content, errors);
                    }

                    @Override
                    public void onSuccess(final String[] messages) {
                        // The size is read when the response arrives, not when the button was
                        // pressed, so this reflects whatever list the adapter holds at that
                        // moment.
                        int length = adapter.getRequests().size();

                        for (int i = 0; i < length; i++) {
                            final PrivatePermission request = adapter.getRequests().get(i);
                            // Matches by request id rather than by the clicked position, because
                            // the list may have shifted while the network call was pending. Only
                            // the first match is updated.
                            if (Intrinsics.areEqual(request.getId(), id)) {
                                request.setStatus("approved");
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                });
            });

            declineButton.setText(LanguagePages.get("decline"));
            declineButton.setOnClickListener(v -> {
                Integer id = request != null ? request.getId() : null;
                // Same guard as approve: only positive ids reach the server. Unlike approve, this
                // does not require the adapter or its fragment to exist before sending.
                if (id != null && id > 0) {
                    MediaApiClient.deletePrivatePermissions(id, new MediaApiClient.DeletePrivatePermissionsResponse() {
                        @Override
                        public void onFailure(final String[] errors) {
                            NotificationHelper.Companion.snackbar(adapter != null && adapter.getFragment() != null ? adapter.getFragment().getActivity() : null, R.id.content, errors);
                        }

                        @Override
                        public void onSuccess(final String[] messages) {
                            int length = adapter != null && adapter.getRequests() != null ? adapter.getRequests().size() : 0;

                            outer:
                            for (int i = 0; i < length; i++) {
                                if (adapter != null && adapter.getRequests() != null) {
                                    final PrivatePermission request = adapter.getRequests().get(i);
                                    if (request != null) {
                                        Integer requestId = request.getId();
                                        // Compares unboxed values so two distinct Integer objects
                                        // with the same id still match. Here id is known to be
                                        // non-null and positive from the guard above.
                                        if (requestId != null && requestId.intValue() == id.intValue()) {
                                            request.setStatus("declined");
                                            adapter.notifyItemChanged(i);
                                            break outer;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }

        @Override
        public final void finalize() {
            avatarImage.setImageDrawable(null);
        }

        public final @Nullable PrivatePermission getRequest() {
            return this.request;
        }
        public final void setRequest(@Nullable PrivatePermission request) {
            this.request = request;
        }

        public final @NotNull CardView getCardView() {
            return this.cardView;
        }
        public final void setCardView(@NotNull CardView cardView) {
            this.cardView = cardView;
        }

        public final @NotNull ImageView getAvatarImage() {
            return this.avatarImage;
        }
        public final void setAvatarImage(@NotNull ImageView avatarImage) {
            this.avatarImage = avatarImage;
        }

        public final @NotNull FrameLayout getAvatarLayout() {
            return this.avatarLayout;
        }
        public final void setAvatarLayout(@NotNull FrameLayout avatarLayout) {
            this.avatarLayout = avatarLayout;
        }

        public final @NotNull TextView getNameView() {
            return this.nameView;
        }
        public final void setNameView(@NotNull TextView nameView) {
            this.nameView = nameView;
        }

        public final @NotNull TextView getTextView() {
            return this.textView;
        }
        public final void setTextView(@NotNull TextView textView) {
            this.textView = textView;
        }

        public final @NotNull TextView getDateView() {
            return this.dateView;
        }
        public final void setDateView(@NotNull TextView dateView) {
            this.dateView = dateView;
        }

        public final @NotNull TextView getAddonDateView() {
            return this.addonDateView;
        }
        public final void setAddonDateView(@NotNull TextView addonDateView) {
            this.addonDateView = addonDateView;
        }

        public final @NotNull TextView getNewCount() {
            return this.newCount;
        }
        public final void setNewCount(@NotNull TextView newCount) {
            this.newCount = newCount;
        }

        public final @NotNull ImageView getOnlineStatus() {
            return this.onlineStatus;
        }
        public final void setOnlineStatus(@NotNull ImageView onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public final @NotNull LinearLayout getActionsLayout() {
            return this.actionsLayout;
        }
        public final void setActionsLayout(@NotNull LinearLayout actionsLayout) {
            this.actionsLayout = actionsLayout;
        }

        public final @NotNull LinearLayout getBoxLayout() {
            return this.boxLayout;
        }
        public final void setBoxLayout(@NotNull LinearLayout boxLayout) {
            this.boxLayout = boxLayout;
        }

        public final @NotNull LinearLayout getCellLayout() {
            return this.cellLayout;
        }
        public final void setCellLayout(@NotNull LinearLayout cellLayout) {
            this.cellLayout = cellLayout;
        }

        public final @NotNull LinearLayout getSelectedView() {
            return this.selectedView;
        }
        public final void setSelectedView(@NotNull LinearLayout selectedView) {
            this.selectedView = selectedView;
        }

        public final @NotNull CheckBox getSelectedCheckbox() {
            return this.selectedCheckbox;
        }
        public final void setSelectedCheckbox(@NotNull CheckBox selectedCheckbox) {
            this.selectedCheckbox = selectedCheckbox;
        }

        public final @NotNull RelativeLayout getContentView() {
            return this.contentView;
        }
        public final void setContentView(@NotNull RelativeLayout contentView) {
            this.contentView = contentView;
        }

        public final @NotNull ImageView getContentImage() {
            return this.contentImage;
        }
        public final void setContentImage(@NotNull ImageView contentImage) {
            this.contentImage = contentImage;
        }

        public final @NotNull Button getApproveButton() {
            return this.approveButton;
        }
        public final void setApproveButton(@NotNull Button approveButton) {
            this.approveButton = approveButton;
        }

        public final @NotNull Button getDeclineButton() {
            return this.declineButton;
        }
        public final void setDeclineButton(@NotNull Button declineButton) {
            this.declineButton = declineButton;
        }

        public final @NotNull View getSeparatorView() {
            return this.separatorView;
        }
    }


    private @NotNull ArrayList<Integer> mSelectedItems;
    private boolean mDeleteMode;
    private @NotNull String viewMode;

    public PrivatePermissionsAdapter(final @Nullable PrivatePermissionsFragment fragment) {
        this.fragment = fragment;
        this.requests = new ArrayList<PrivatePermission>();
        this.mSelectedItems = new ArrayList<Integer>();
        this.viewMode = "list";
    }


    /**
     * Changing the mode always empties the current selection.
     */
    public final void setDeleteMode(boolean selected) {
        this.mSelectedItems.clear();
        this.mDeleteMode = selected;
    }

    /**
     * Returns the selected user ids in the order they were checked.
     */
    public final Integer[] getChecked() {
        Integer array[] = new Integer[0];
        array = this.mSelectedItems.toArray(array);
        return array;
    }


    @Override
    public final int getItemViewType(int position) {
        // View type 1 marks the footer, 0 a request row.
        return this.isFooter(position) ? 1 : 0;
    }

    /**
     * A position equal to the list size is the slot after the last request.
     */
    public final boolean isFooter(int position) {
        return position == this.requests.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Every view type is inflated as a request row.
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.private_permission_item, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (this.isFooter(position)) {
            MoreViewHolder moreHolder = (MoreViewHolder) holder;
            // The more button shows only while the server total exceeds the loaded count, for
            // example total 25 with 20 loaded.
            if (this.totalCount > this.requests.size()) {
                moreHolder.getMButton().setVisibility(View.VISIBLE);
            } else {
                moreHolder.getMButton().setVisibility(View.GONE);
            }

            moreHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            final CardViewHolder mHolder = (CardViewHolder) holder;
            mHolder.setRequest(this.requests.get(position));

            final PrivatePermissionsAdapter adapter = this;

            if (mHolder.getRequest() != null && mHolder.getRequest().getUser() != null) {
                User user = mHolder.getRequest().getUser();
                Spanned spannedName = HtmlCompat.fromHtml(user.formatName(true), HtmlCompat.FROM_HTML_MODE_LEGACY);
                SpannableStringBuilder builder = new SpannableStringBuilder(spannedName);

                mHolder.getNameView().setText(builder);

                final Fragment fragment = this.fragment;
                // requireActivity throws if the fragment is not attached, so avatar loading
                // assumes the fragment is attached whenever a fragment is set.
                final FragmentActivity activity = fragment != null ? fragment.requireActivity() : null;
                if (activity != null) {
                    final RequestManager requestManager = Glide.with(activity);
                    final User u = mHolder.getRequest() != null ? mHolder.getRequest().getUser() : null;
                    final Upload icon = u != null ? u.getIcon() : null;
                    final String imagePath = icon != null ? icon.getImagePath("big") : null;
                    requestManager
                        .load(imagePath)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, @org.jetbrains.annotations.NotNull Object model, @org.jetbrains.annotations.NotNull Target<Drawable> target, boolean isFirstResource) {
                                Resources res = activity.getResources();
                                if (res != null) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_big);
                                    RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(res, bitmap);
                                    roundedBitmap.setCircular(true);
                                    mHolder.getAvatarImage().setImageDrawable((Drawable)roundedBitmap);
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, @org.jetbrains.annotations.NotNull Object model, @org.jetbrains.annotations.NotNull Target<Drawable> target, @org.jetbrains.annotations.NotNull DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets the loaded image go into the target as
                                // usual.
                                return false;
                            }
                        })
                        .placeholder(R.drawable.user_big)
                        .error(R.drawable.user_big)
                        .override(200, 200)
                        .circleCrop()
                        .into(mHolder.getAvatarImage());
                }

                String onlineStatus = mHolder.getRequest() != null && mHolder.getRequest().getUser() != null ? mHolder.getRequest().getUser().getOnlineStatusCode() : null;
                // Only the exact code "online" shows the indicator; any other value, including
                // null, hides it.
                if (Intrinsics.areEqual(onlineStatus, "online")) {
                    mHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(mHolder.getOnlineStatus().getContext(), R.drawable.online));
                    mHolder.getOnlineStatus().setVisibility(View.VISIBLE);
                } else {
                    mHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(mHolder.getOnlineStatus().getContext(), R.drawable.offline));
                    mHolder.getOnlineStatus().setVisibility(View.GONE);
                }

                // The listener is set again on every bind before setChecked runs below. Because of
                // that order, restoring the checked state of a recycled row also passes through
                // this listener and updates the selection list.
                mHolder.getSelectedCheckbox().setOnCheckedChangeListener((buttonView, selected) -> {
                    PrivatePermission request = mHolder.getRequest();
                    User u = request != null ? request.getUser() : null;
                    // Selection is keyed by the user's id, not the request id, so getChecked
                    // returns user ids.
                    Integer cId = u != null ? u.getId() : null;
                    if (cId != null) {
                        int id = cId;
                        if (selected) {
                            // Adding skips an id that is already selected, so rebinding a checked
                            // row keeps a single entry.
                            if (!adapter.mSelectedItems.contains(id)) {
                                adapter.mSelectedItems.add(id);
                            }
                        } else if (adapter.mSelectedItems.contains(id)) {
                            // Removes by index because remove(Integer) and remove(int) would
                            // otherwise be confused with an int argument.
                            final int pos = adapter.mSelectedItems.indexOf(id);
                            if (pos > -1 && pos < adapter.mSelectedItems.size()) {
                                adapter.mSelectedItems.remove(pos);
                            }
                        }
                    }
                });

                if (adapter.mDeleteMode) {
                    // In delete mode the checkbox reflects whether this row's user id is already
                    // selected. A null user id yields false.
                    mHolder.getSelectedCheckbox().setChecked(adapter.mSelectedItems.contains(mHolder.getRequest() != null && mHolder.getRequest().getUser() != null ? mHolder.getRequest().getUser().getId() : null));
                    mHolder.getSelectedView().setVisibility(View.VISIBLE);
                } else {
                    mHolder.getSelectedView().setVisibility(View.GONE);
                }
            } else {
                // A request without a user, or a null request, is shown as removed with no actions
                // and no status dot.
                mHolder.getNameView().setText(LanguagePages.get("removed"));
                Glide.with(mHolder.getAvatarImage()).clear(mHolder.getAvatarImage());
                mHolder.getAvatarImage().setImageResource(R.drawable.user_big);
                mHolder.getActionsLayout().setVisibility(View.GONE);
                mHolder.getOnlineStatus().setVisibility(View.GONE);
            }

            // The status string picks the localized key, for example status "approved" reads key
            // "private_permission_approved"; a null request or null status falls back to
            // "private_permission_pending".
            mHolder.getTextView().setText(LanguagePages.get("private_permission_" + (mHolder.getRequest() != null && mHolder.getRequest().getStatus() != null ? mHolder.getRequest().getStatus() : "pending")));
            // Approve and decline are shown only while the status is exactly "pending", so once a
            // callback sets "approved" or "declined" and the row is rebound, the buttons
            // disappear.
            mHolder.getActionsLayout().setVisibility(Intrinsics.areEqual(mHolder.getRequest() != null ? mHolder.getRequest().getStatus() : null, "pending") ? View.VISIBLE : View.GONE);

            // Any view mode other than "gallery" uses the list layout.
            if (Intrinsics.areEqual(adapter.viewMode, "gallery")) {
                mHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
                // Gallery mode stacks the avatar above the text at full width with no margins, and
                // hides the text and separator.
                ViewGroup.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams)avatarLayoutParams).setMargins(0, 0, 0, 0);
                mHolder.getAvatarLayout().setLayoutParams(avatarLayoutParams);

                ViewGroup.LayoutParams onlineStatusLayoutParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                ((ViewGroup.MarginLayoutParams)onlineStatusLayoutParams).setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                mHolder.getOnlineStatus().setLayoutParams(onlineStatusLayoutParams);

                mHolder.getTextView().setVisibility(View.GONE);
                mHolder.getSeparatorView().setVisibility(View.GONE);
            } else {
                mHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
                // List mode places a 75 by 75 dp avatar beside the text with 15 dp space to its
                // right and 5 dp below.
                ViewGroup.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
                ((LinearLayout.LayoutParams)avatarLayoutParams).setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
                mHolder.getAvatarLayout().setLayoutParams(avatarLayoutParams);

                ViewGroup.LayoutParams onlineStatusLayoutParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                ((ViewGroup.MarginLayoutParams)onlineStatusLayoutParams).setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                mHolder.getOnlineStatus().setLayoutParams(onlineStatusLayoutParams);

                mHolder.getTextView().setVisibility(View.VISIBLE);
                mHolder.getSeparatorView().setVisibility(View.VISIBLE);
            }

            mHolder.getDateView().setText(Utils.INSTANCE.formatDateAndTime(mHolder.getRequest() != null ? mHolder.getRequest().getCreated() : null));
            mHolder.getNewCount().setVisibility(View.GONE);
            mHolder.getContentView().setVisibility(View.GONE);

            // Layout params are reset on every bind so a recycled row does not keep sizes from a
            // previous mode.
            mHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Bottom padding is 30 dp in gallery mode and 20 dp in list mode.
            mHolder.getCellLayout().setPadding(0, 0, 0, Utils.dpToPx(Intrinsics.areEqual(adapter.viewMode, "gallery") ? 30 : 20));
        }
    }


    public final @Nullable PrivatePermissionsFragment getFragment() {
        return this.fragment;
    }
    public final void setFragment(final @Nullable PrivatePermissionsFragment fragment) {
        this.fragment = fragment;
    }

    public final @NotNull ArrayList<PrivatePermission> getRequests() {
        // Returns the live list; changes made through it are seen by the adapter and its
        // callbacks.
        return this.requests;
    }
    public final void setRequests(@NotNull ArrayList<PrivatePermission> requests) {
        // Replaces the list without notifying the view; callers must refresh it themselves.
        this.requests = requests;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }
    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final @NotNull ArrayList<Integer> getMSelectedItems() {
        return this.mSelectedItems;
    }
    public final void setMSelectedItems(@NotNull ArrayList<Integer> mSelectedItems) {
        // Replaces the selection list in place of the one the checkbox listeners write to.
        this.mSelectedItems = mSelectedItems;
    }

    @Override
    public final int getItemCount() {
        return this.requests.size();
    }

    public final boolean getDeleteMode() {
        return this.mDeleteMode;
    }

    public final @NotNull String getViewMode() {
        return this.viewMode;
    }
    public final void setViewMode(@NotNull String viewMode) {
        this.viewMode = viewMode;
    }
}

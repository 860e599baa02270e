/*
 * Shows chat contacts in a RecyclerView as cards with avatar, name, online dot, unread badge,
 * last-message preview and date, arranged as list rows or gallery tiles according to viewMode. The
 * adapter holds the contact list, the total count reported for paging, and a delete-mode selection
 * of user ids; onBindViewHolder reads this state and the card holders write back to it. Each
 * CardViewHolder keeps the bound contact's User, and its click handlers use it to open the dialog
 * screen or to delete the conversation through ChatboxApiClient. After a delete the adapter drops
 * the row and, shortly after, the stored database record. A position equal to the contact count is
 * treated as a footer whose button asks the fragment to populate more contacts.
 */
package ru.privalix.app.adapters;

import android.content.Context;
import android.content.res.Resources;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.privalix.app.R;
import ru.privalix.app.activities.ChatboxFragment;
import ru.privalix.app.api.ChatboxApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.database.ChatboxContactsDatabaseHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.ChatboxContact;
import ru.privalix.app.models.ChatboxMessage;
import ru.privalix.app.models.Upload;
import ru.privalix.app.models.User;

import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * View type 0 is a contact card and view type 1 is the footer, and every holder type extends the
 * nested ViewHolder, so onBindViewHolder casts on the position and relies on onCreateViewHolder
 * having built the matching holder.
 */
public final class ChatboxAdapter extends RecyclerView.Adapter<ChatboxAdapter.ViewHolder> {

    /**
     * Backing list for the cards; getContacts hands out this same instance, so removals made in
     * deleteChatbox change what the adapter binds.
     */
    private ArrayList<ChatboxContact> contacts;
    /**
     * Used as the Glide lifecycle owner and as the source of the activity for navigation,
     * snackbars and resources; when it is null, avatars are not loaded and those calls get a null
     * activity.
     */
    private ChatboxFragment fragment;
    /**
     * When true, each bound card shows its selection checkbox, ticked from mSelectedItems.
     */
    private boolean mDeleteMode;
    /**
     * User ids ticked in delete mode; toggleSelection fills it and setDeleteMode empties it.
     */
    private ArrayList<Integer> mSelectedItems;
    /**
     * Count reported for all contacts, including ones not yet loaded; the footer compares it with
     * contacts.size() to decide whether the more button shows.
     */
    private int totalCount;
    /**
     * Compared with "gallery" in onBindViewHolder; any other value, including the initial "list",
     * gets the list layout.
     */
    private String viewMode;

    public ChatboxAdapter(ChatboxFragment fragment) {
        this.fragment = fragment;
        this.contacts = new ArrayList<>();
        this.mSelectedItems = new ArrayList<>();
        this.viewMode = "list";
    }

    /**
     * Index i is the footer exactly when it is one past the last contact, for example i = 20 with
     * 20 contacts.
     */
    public final boolean isFooter(int i) {
        return i == this.contacts.size();
    }

    /**
     * Copies the selection into a new array, so changes to the array do not touch mSelectedItems;
     * the cast holds because toArray was given an Integer[] to fill.
     */
    public final Integer[] getChecked() {
        Object[] array = this.mSelectedItems.toArray(new Integer[0]);
        return (Integer[]) array;
    }

    public final ArrayList<ChatboxContact> getContacts() {
        return this.contacts;
    }

    public final boolean getDeleteMode() {
        return this.mDeleteMode;
    }

    public final ChatboxFragment getFragment() {
        return this.fragment;
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();
    }

    /**
     * Returns 1 for the footer position (contacts.size()) and 0 for every contact card;
     * onCreateViewHolder uses this value to pick the layout.
     */
    @Override
    public int getItemViewType(int i) {
        if (i == this.contacts.size()) {
            return 1;
        }
        return 0;
    }

    public final ArrayList<Integer> getMSelectedItems() {
        return this.mSelectedItems;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    /**
     * Only swaps the reference; nothing is redrawn until the caller notifies the adapter.
     */
    public final void setContacts(ArrayList<ChatboxContact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Clears the current selection before switching, so entering or leaving delete mode always
     * starts with nothing ticked; the new mode shows on rebound cards.
     */
    public final void setDeleteMode(boolean mDeleteMode) {
        this.mSelectedItems.clear();
        this.mDeleteMode = mDeleteMode;
    }

    public final void setFragment(ChatboxFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces the list that toggleSelection and onBindViewHolder use; a later setDeleteMode
     * clears this new list.
     */
    public final void setMSelectedItems(ArrayList<Integer> mSelectedItems) {
        this.mSelectedItems = mSelectedItems;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Holder for one contact card; it caches all child views once in the constructor and keeps the
     * bound User so its click handlers know whom they act on.
     */
    public static final class CardViewHolder extends ViewHolder {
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
        private Button deleteButton;
        private LinearLayout boxLayout;
        private LinearLayout cellLayout;
        private LinearLayout selectedView;
        private CheckBox selectedCheckbox;
        private RelativeLayout contentView;
        private ImageView contentImage;
        private final View separatorView;

        /**
         * Set on each bind from the contact; it stays null for a removed contact, which turns both
         * click handlers into no-ops.
         */
        private User user;

        public CardViewHolder(View itemView, ChatboxAdapter adapter) {
            super(itemView);
            View foundView;

            // The view ids come from the chatbox_card layout inflated in onCreateViewHolder; each
            // cast assumes the widget type that layout uses.
            View foundCard = itemView.findViewById(ru.privalix.app.R.id.card);
            this.cardView = (CardView) foundCard;

            View foundAvatar = itemView.findViewById(ru.privalix.app.R.id.avatar);
            this.avatarImage = (ImageView) foundAvatar;

            View foundAvatarLayout = itemView.findViewById(ru.privalix.app.R.id.avatar_layout);
            this.avatarLayout = (FrameLayout) foundAvatarLayout;

            View foundName = itemView.findViewById(ru.privalix.app.R.id.name);
            this.nameView = (TextView) foundName;

            View foundText = itemView.findViewById(ru.privalix.app.R.id.text);
            this.textView = (TextView) foundText;

            View foundDate = itemView.findViewById(ru.privalix.app.R.id.date);
            this.dateView = (TextView) foundDate;

            View foundAddonDate = itemView.findViewById(ru.privalix.app.R.id.addon_date);
            this.addonDateView = (TextView) foundAddonDate;

            View foundNewCount = itemView.findViewById(ru.privalix.app.R.id.newCount);
            this.newCount = (TextView) foundNewCount;

            View foundOnlineStatus = itemView.findViewById(ru.privalix.app.R.id.online_status);
            this.onlineStatus = (ImageView) foundOnlineStatus;

            View foundActions = itemView.findViewById(ru.privalix.app.R.id.actions);
            this.actionsLayout = (LinearLayout) foundActions;

            View foundDelete = itemView.findViewById(ru.privalix.app.R.id.delete);
            this.deleteButton = (Button) foundDelete;

            View foundBox = itemView.findViewById(ru.privalix.app.R.id.box);
            this.boxLayout = (LinearLayout) foundBox;

            View foundLayout = itemView.findViewById(ru.privalix.app.R.id.layout);
            this.cellLayout = (LinearLayout) foundLayout;

            View foundSelectedView = itemView.findViewById(ru.privalix.app.R.id.selected_view);
            this.selectedView = (LinearLayout) foundSelectedView;

            foundView = itemView.findViewById(ru.privalix.app.R.id.selected_checkbox);

            this.selectedCheckbox = (CheckBox) foundView;

            foundView = itemView.findViewById(ru.privalix.app.R.id.content_view);

            this.contentView = (RelativeLayout) foundView;

            foundView = itemView.findViewById(ru.privalix.app.R.id.content_image);

            this.contentImage = (ImageView) foundView;

            foundView = itemView.findViewById(ru.privalix.app.R.id.separator);

            this.separatorView = foundView;

            // The addon date is hidden once here and no bind step shows it again.
            this.addonDateView.setVisibility(View.GONE);

            // Both listeners are set once per holder and read holder.user when clicked, so a
            // recycled holder acts on whatever contact was bound to it last.
            this.deleteButton.setOnClickListener(
                clicked -> deleteChatbox(this, adapter, clicked)
            );
            this.cardView.setOnClickListener(
                clicked -> openChatboxDialog(this, adapter, clicked)
            );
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

        public final void setDeleteButton(Button deleteButton) {
            this.deleteButton = deleteButton;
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
         * Clears the avatar drawable when the holder is finalized.
         */
        @Override
        public final void finalize() throws Throwable {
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

        public final Button getDeleteButton() {
            return this.deleteButton;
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

        public final void setUser(User user) {
            this.user = user;
        }

        /**
         * Opens the conversation with the bound user, passing id, name and the "big" icon path, or
         * null when the user has no icon. Nothing happens without a user or id. requireActivity
         * throws if the fragment is not attached, and a null fragment passes a null activity.
         */
        private static void openChatboxDialog(CardViewHolder holder, ChatboxAdapter adapter, View parentView) {
            FragmentActivity activity = null;
            Fragment fragment = adapter.getFragment();
            if (fragment != null) {
                activity = fragment.requireActivity();
            }

            if(holder.user != null && holder.user.getId() != null)
                NavigationHelper.chatboxDialog(
                    activity,
                    holder.user.getId(),
                    holder.user.getName(),
                    holder.user.getIcon() != null
                        ? holder.user.getIcon().getImagePath("big")
                        : null
                );
        }

        /**
         * Deletes the conversation with the bound user on the server; on failure it shows the
         * returned errors in a snackbar on R.id.content, and on success it removes matching rows
         * locally.
         */
        private static void deleteChatbox(CardViewHolder holder, ChatboxAdapter adapter, View view) {
            Integer userId = holder.user != null ? holder.user.getId() : null;
            if (userId != null) {
                ChatboxApiClient.deleteDialog(
                    userId,
                    new ChatboxApiClient.DeleteDialogResponse() {
                        @Override
                        public void onFailure(String[] errors) {
                            NotificationHelper.Companion.snackbar(
                                adapter.getFragment() != null ? adapter.getFragment().getActivity() : null,
                                R.id.content,
                                errors
                            );
                        }

                        @Override
                        public void onSuccess() {
                            // The size is read before the loop, and the i < size() check on each
                            // pass keeps get(i) within the list as rows are removed.
                            int size = adapter.getContacts().size();
                            for (int i = 0; i < size; i++) {
                                // Matches rows by the contact's contactId against the user id; the
                                // row's own id is a separate value kept in recordId for the
                                // database delete.
                                if (i < adapter.getContacts().size() && Objects.equals(adapter.getContacts().get(i).getContactId(), userId)) {
                                    Integer recordId = adapter.getContacts().get(i).getId();

                                    // The list is changed and notifyItemRemoved sent for the same
                                    // index, so the RecyclerView's item count stays consistent
                                    // with getItemCount.
                                    adapter.getContacts().remove(i);
                                    adapter.notifyItemRemoved(i);

                                    // Drop the stored contact shortly after the list has been updated
                                    if(recordId != null) {
                                        // A new single-thread executor runs the database delete
                                        // 100 ms later, off the UI thread; shutdown right after
                                        // scheduling still lets that delayed task run, because the
                                        // default shutdown policy of a scheduled executor keeps
                                        // pending delayed tasks, and then the thread ends.
                                        ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
                                        scheduledExecutor.schedule(
                                            () -> ChatboxContactsDatabaseHelper.delete(recordId),
                                            100L,
                                            TimeUnit.MILLISECONDS
                                        );
                                        scheduledExecutor.shutdown();
                                    }
                                }
                            }
                        }
                    }
                );
            }
        }
    }

    /**
     * Holds only its inflated view; it has no bound fields and no listeners.
     */
    public static final class MenuViewHolder extends ViewHolder {
        public MenuViewHolder(View itemView, ChatboxAdapter adapter) {
            super(itemView);
        }
    }

    /**
     * Footer holder; its button starts hidden and onBindViewHolder shows it only when more
     * contacts remain than are loaded.
     */
    public static final class MoreViewHolder extends ViewHolder {
        private Button mButton;
        private LinearLayout mLayout;

        public MoreViewHolder(View itemView, ChatboxAdapter adapter) {
            super(itemView);
            View foundButton = itemView.findViewById(ru.privalix.app.R.id.btMore);
            this.mButton = (Button) foundButton;
            this.mButton.setVisibility(View.GONE);
            // Clicking asks the fragment to populate more contacts; with no fragment the click
            // does nothing.
            this.mButton.setOnClickListener(clicked -> {
                ChatboxFragment fragment = adapter.getFragment();
                if (fragment != null) {
                    fragment.populate();
                }
            });

            View foundLayout = itemView.findViewById(ru.privalix.app.R.id.layout);
            this.mLayout = (LinearLayout) foundLayout;
        }

        public final void setMButton(Button mButton) {
            this.mButton = mButton;
        }

        public final void setMLayout(LinearLayout mLayout) {
            this.mLayout = mLayout;
        }

        public final Button getMButton() {
            return this.mButton;
        }

        public final LinearLayout getMLayout() {
            return this.mLayout;
        }
    }

    /**
     * Holds only the layout found in its view, with no bind step in this adapter.
     */
    public static final class NewMatchesViewHolder extends ViewHolder {
        private LinearLayout mLayout;

        public NewMatchesViewHolder(View itemView, ChatboxAdapter adapter) {
            super(itemView);
            View foundLayout = itemView.findViewById(ru.privalix.app.R.id.layout);
            this.mLayout = (LinearLayout) foundLayout;
        }

        public final void setMLayout(LinearLayout mLayout) {
            this.mLayout = mLayout;
        }

        public final LinearLayout getMLayout() {
            return this.mLayout;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps mSelectedItems in step with a card's checkbox, keyed by the bound user's id; users
     * without an id are ignored. Checking appends the id even if it is already listed, and
     * unchecking removes only the first occurrence found.
     */
    private static void toggleSelection(ChatboxAdapter.CardViewHolder holder, ChatboxAdapter adapter, CompoundButton button, boolean z) {
        Integer userId;

        User user = holder.getUser();

        if (user != null) {
            userId = user.getId();
            if (userId != null) {
                int intValue = userId;
                if (z) {
                    adapter.getMSelectedItems().add(Integer.valueOf(intValue));
                } else if (adapter.getMSelectedItems().contains(Integer.valueOf(intValue))) {
                    // Removing by index selects remove(int); passing the boxed id would call
                    // remove(Object) instead, so looking up indexOf first makes the position-based
                    // call explicit.
                    int indexOf = adapter.getMSelectedItems().indexOf(Integer.valueOf(intValue));
                    if (indexOf > -1 && indexOf < adapter.getMSelectedItems().size()) {
                        adapter.getMSelectedItems().remove(indexOf);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Footer rows are bound here and return early; everything below assumes a CardViewHolder.
        if (isFooter(position)) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            // Shows the button while contacts are still missing, for example totalCount 45 with 20
            // loaded; with 20 of 20 it is hidden.
            if (totalCount > contacts.size()) {
                moreViewHolder.getMButton().setVisibility(View.VISIBLE);
            } else {
                moreViewHolder.getMButton().setVisibility(View.GONE);
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
            moreViewHolder.getMLayout().setLayoutParams(
                new LinearLayout.LayoutParams(
                    -1,
                    -2
                )
            );
            return;
        }

        CardViewHolder cardViewHolder = (CardViewHolder) holder;

        ChatboxContact chatboxContact = contacts.get(position);
        Integer countNew = chatboxContact.getCountNew();
        // A null unread count is treated as zero, which hides the badge.
        int newMessages = countNew != null ? countNew : 0;
        if (newMessages > 0) {
            cardViewHolder.getNewCount().setVisibility(View.VISIBLE);

            String countText;
            // Counts of 1 to 99 show as the number; from 100 up the badge reads "99+", so 150
            // shows "99+".
            if (newMessages < 100) {
                countText = Convert.stringValue(newMessages);
            } else {
                countText = "99+";
            }
            cardViewHolder.getNewCount().setText(countText);
        } else {
            cardViewHolder.getNewCount().setVisibility(View.GONE);
        }

        ChatboxMessage lastMessage = chatboxContact.getLastMessage();
        String message = lastMessage != null ? lastMessage.getMessage() : null;
        int length = message != null ? message.length() : 0;
        boolean showMessage = true;
        // A message that is null or empty hides the preview; a non-empty one is escaped and then
        // parsed as HTML, and a null result from escapeMessage is shown as empty text.
        boolean hasMessage = length > 0;
        if (hasMessage) {
            ChatboxMessage lastMessage2 = chatboxContact.getLastMessage();
            String escapedMessage = Utils.escapeMessage(lastMessage2 != null ? lastMessage2.getMessage() : null);
            if (escapedMessage == null) {
                escapedMessage = "";
            }

            String textStr = escapedMessage;
            // Flag 0 is the legacy HTML mode, so markup left after escaping is rendered as styled
            // text.
            cardViewHolder.getTextView().setText(HtmlCompat.fromHtml(textStr, 0));
            cardViewHolder.getTextView().setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.getTextView().setVisibility(View.GONE);
        }

        cardViewHolder.getDateView().setText(Utils.INSTANCE.formatDateAndTime(chatboxContact.getUpdated()));
        // Stores the contact's User on the holder; the click handlers and toggleSelection read it
        // from there later.
        cardViewHolder.setUser(chatboxContact.getContact());
        if (cardViewHolder.getUser() != null) {

            TextView nameView = cardViewHolder.getNameView();
            User user = cardViewHolder.getUser();
            nameView.setText(HtmlCompat.fromHtml(user.formatName(), 0));
            User user2 = cardViewHolder.getUser();
            // Only the code "online" shows the dot; any other code, including null, sets the
            // offline background and hides the dot.
            if (Objects.equals(user2 != null ? user2.getOnlineStatusCode() : null, "online")) {
                cardViewHolder.getOnlineStatus().setBackgroundResource(R.drawable.online);
                cardViewHolder.getOnlineStatus().setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.getOnlineStatus().setBackgroundResource(R.drawable.offline);
                cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
            }
            if (this.fragment != null) {
                User avatarUser = cardViewHolder.getUser();
                Upload icon = avatarUser != null ? avatarUser.getIcon() : null;
                // The "middle" icon size is used for the card; the dialog screen opened on click
                // gets "big".
                String imagePath = icon != null ? icon.getImagePath("middle") : null;

                // On a failed load the listener builds a circular bitmap of user_big itself and
                // returns true, so Glide does not apply its own error drawable; with no fragment
                // or activity it returns false and the error drawable set below is used.
                RequestBuilder request = Glide.with(this.fragment).load(imagePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Fragment fragment = ChatboxAdapter.this.getFragment();
                        Resources resources = null;
                        Context activity;
                        Resources appResources = (fragment == null || (activity = fragment.requireActivity()) == null) ? null : activity.getResources();
                        if (appResources == null) {
                            return false;
                        }
                        Fragment currentFragment = ChatboxAdapter.this.getFragment();
                        Context currentActivity;
                        if (currentFragment != null && (currentActivity = currentFragment.requireActivity()) != null) {
                            resources = currentActivity.getResources();
                        }

                        RoundedBitmapDrawable avatarDrawable = RoundedBitmapDrawableFactory.create(
                            appResources,
                            BitmapFactory.decodeResource(resources, R.drawable.user_big)
                        );

                        avatarDrawable.setCircular(true);
                        cardViewHolder.getAvatarImage().setImageDrawable(avatarDrawable);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object result, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });

                // user_big is both the placeholder shown while loading and the error image, and
                // the result is scaled to 150 by 150 and cropped to a circle.
                Integer resourceId = R.drawable.user_big;
                RequestBuilder placeholderRequest = (RequestBuilder) request.placeholder(resourceId);
                RequestBuilder avatarRequest = (RequestBuilder) placeholderRequest.error(resourceId);

                ((RequestBuilder) ((RequestBuilder) avatarRequest.override(150, 150)).circleCrop()).into(cardViewHolder.getAvatarImage());
            }
            // The listener is removed before setChecked so that restoring a recycled checkbox's
            // state does not run toggleSelection and change the selection for the wrong reason.
            cardViewHolder.getSelectedCheckbox().setOnCheckedChangeListener(null);
            if (this.mDeleteMode) {
                CompoundButton selectedCheckbox = cardViewHolder.getSelectedCheckbox();
                ArrayList<Integer> selectedItems = this.mSelectedItems;
                User user3 = cardViewHolder.getUser();
                // The box is ticked when the bound user's id is in the selection, so ticks survive
                // scrolling and rebinding.
                selectedCheckbox.setChecked(selectedItems.contains(user3 != null ? user3.getId() : null));
                cardViewHolder.getSelectedView().setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.getSelectedView().setVisibility(View.GONE);
            }
            // The listener is reattached after the state is set, so only user taps from here on
            // update mSelectedItems.
            cardViewHolder.getSelectedCheckbox().setOnCheckedChangeListener(
                (button, checked) -> toggleSelection(cardViewHolder, this, button, checked)
            );
        } else {
            // A contact without a User is shown as removed, with the localized label, no online
            // dot, the default avatar and no selection checkbox.
            cardViewHolder.getNameView().setText(LanguagePages.get("removed"));
            cardViewHolder.getOnlineStatus().setBackgroundResource(R.drawable.offline);
            cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
            if (this.fragment != null) {
                RequestManager requestManager = Glide.with(this.fragment);
                Integer resourceId = R.drawable.user_big;
                // Load the default avatar resource as a drawable
                RequestBuilder removedRequest = requestManager
                        .load(resourceId).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Fragment fragment = ChatboxAdapter.this.getFragment();
                        Resources resources = null;
                        Context activity;
                        Resources appResources = (fragment == null || (activity = fragment.requireActivity()) == null) ? null : activity.getResources();
                        if (appResources == null) {
                            return false;
                        }
                        Fragment currentFragment = ChatboxAdapter.this.getFragment();
                        Context currentActivity;
                        if (currentFragment != null && (currentActivity = currentFragment.requireActivity()) != null) {
                            resources = currentActivity.getResources();
                        }

                        RoundedBitmapDrawable avatarDrawable = RoundedBitmapDrawableFactory.create(
                            appResources,
                            BitmapFactory.decodeResource(resources, R.drawable.user_big)
                        );
                        avatarDrawable.setCircular(true);
                        cardViewHolder.getAvatarImage().setImageDrawable(avatarDrawable);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object result, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });

                RequestBuilder sizedRequest = (RequestBuilder) removedRequest.override(150, 150);

                ((RequestBuilder) sizedRequest.circleCrop()).into(cardViewHolder.getAvatarImage());
            }
            cardViewHolder.getSelectedView().setVisibility(View.GONE);
        }
        // Gallery mode stacks avatar over text, stretches the avatar to full width, pushes the 8
        // dp dot 10 dp in from the edges and hides the preview and separator.
        if (Objects.equals(this.viewMode, "gallery")) {
            cardViewHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1,
                -2
            );
            layoutParams.setMargins(
                0,
                0,
                0,
                0
            );
            cardViewHolder.getAvatarLayout().setLayoutParams(layoutParams);

            FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8) , Utils.dpToPx(8));
            statusParams.setMargins(
                Utils.dpToPx(10),
                Utils.dpToPx(10),
                Utils.dpToPx(10),
                Utils.dpToPx(10)
            );
            cardViewHolder.getOnlineStatus().setLayoutParams(statusParams);

            cardViewHolder.getTextView().setVisibility(View.GONE);
            cardViewHolder.getSeparatorView().setVisibility(View.GONE);
        } else {
            // List mode sets every property gallery mode changes back to the list values, because
            // a holder recycled from gallery mode would otherwise keep them.
            cardViewHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);

            // A 75 dp square avatar with 15 dp to its right and 5 dp below.
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
            avatarParams.setMargins(
                0,
                0,
                Utils.dpToPx(15),
                Utils.dpToPx(5)
            );
            cardViewHolder.getAvatarLayout().setLayoutParams(avatarParams);

            FrameLayout.LayoutParams listStatusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
            listStatusParams.setMargins(
                Utils.dpToPx(5),
                Utils.dpToPx(5),
                Utils.dpToPx(5),
                Utils.dpToPx(5)
            );
            cardViewHolder.getOnlineStatus().setLayoutParams(listStatusParams);

            ChatboxMessage lastMessage3 = chatboxContact.getLastMessage();
            String message2 = lastMessage3 != null ? lastMessage3.getMessage() : null;
            int length2 = message2 != null ? message2.length() : 0;
            // showMessage ends up true only when the last message has at least one character; an
            // empty or null message turns it false.
            if (!(length2 > 0 ? showMessage : false)) {
                showMessage = false;
            }
            // The preview is set again here because gallery mode hides the text view and a
            // recycled holder would otherwise stay hidden.
            if (showMessage) {
                ChatboxMessage lastMessage4 = chatboxContact.getLastMessage();
                String escapedMessage2 = Utils.escapeMessage(lastMessage4 != null ? lastMessage4.getMessage() : null);
                if (escapedMessage2 == null) {
                    escapedMessage2 = "";
                }
                String textStr = escapedMessage2;
                cardViewHolder.getTextView().setText(HtmlCompat.fromHtml(textStr, 0));
                cardViewHolder.getTextView().setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.getTextView().setVisibility(View.GONE);
            }

            cardViewHolder.getSeparatorView().setVisibility(View.VISIBLE);
        }
        // Every card gets the localized delete label and a visible actions row, while the content
        // area stays hidden.
        cardViewHolder.getDeleteButton().setText(LanguagePages.get("delete"));
        cardViewHolder.getActionsLayout().setVisibility(View.VISIBLE);
        cardViewHolder.getContentView().setVisibility(View.GONE);
        cardViewHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(
            -1,
            -2
        ));

        LinearLayout cellLayout = cardViewHolder.getCellLayout();
        // Only the first card gets top padding, so the list starts away from the top edge. For
        // example, in list mode position 0 gets 20 dp top and 20 dp bottom, and position 3 gets 0
        // dp top and 20 dp bottom; gallery mode uses 30 dp instead.
        int topPadding = position == 0 ? Utils.dpToPx(Objects.equals(this.viewMode, "gallery") ? 30 : 20) : 0;
        int bottomPadding = Utils.dpToPx(Objects.equals(this.viewMode, "gallery") ? 30 : 20);

        cellLayout.setPadding(0, topPadding, 0, bottomPadding);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (viewType == 1) {//MORE
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_more, parent, false);

            viewHolder = new MoreViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(ru.privalix.app.R.layout.chatbox_card, parent, false);

            viewHolder = new CardViewHolder(view, this);
        }

        return viewHolder;
    }

}

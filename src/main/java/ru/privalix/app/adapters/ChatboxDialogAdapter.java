/*
 * Binds a list of chat messages to RecyclerView rows, picking an incoming or outgoing layout per
 * message and filling in the time, a day header, the text as HTML, and the first attachment
 * (image, audio player controls or video preview). Touch handlers on each row start a HoldTimer. A
 * quick tap on media opens it, while a press held for the full second clears the holder's show
 * flags and opens a popup with delete actions. Those actions call ChatboxApiClient, drop the row
 * from the local database and from the shared message list. The owning ChatboxDialogActivity
 * supplies audio playback and reports progress back through onChangeDuration and onStop, which
 * rebind the affected row.
 */
package ru.privalix.app.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ru.privalix.app.R;
import ru.privalix.app.activities.ChatboxDialogActivity;
import ru.privalix.app.api.ChatboxApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.database.ChatboxMessagesDatabaseHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.ChatboxMessage;
import ru.privalix.app.models.ChatboxMessageAttach;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import kotlin.jvm.internal.Intrinsics;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.RequestBuilder;
import androidx.core.content.ContextCompat;

/**
 * Keeps messages in display order in one list. Each method that changes the list follows the
 * change with the matching notify call, so the RecyclerView stays in step with it.
 */
public final class ChatboxDialogAdapter extends RecyclerView.Adapter<ChatboxDialogAdapter.ViewHolder> {

    /**
     * The live backing list. Holders' delete callbacks also reach it through getMessages, so any
     * change made there must be followed by a notify call just as in this class.
     */
    private final ArrayList<ChatboxMessage> messages = new ArrayList<>();

    /**
     * Used as the Glide context, as the source of playback state, for navigation and snackbars,
     * and to show popups on the UI thread. Bind reads it when a row is bound, so replacing it
     * affects later binds only.
     */
    private ChatboxDialogActivity activity;

    public ChatboxDialogAdapter(ChatboxDialogActivity activity) {
        this.activity = activity;

    }

    /**
     * An empty base type. onCreateViewHolder returns a MessageViewHolder in every case, and
     * onBindViewHolder casts to it for INPUT and OUTPUT messages.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Caches one row's views along with per-row state. messageId and messageType are overwritten
     * on each bind, so the popup menu, built once per holder, acts on whichever message is bound
     * at the time an item is picked.
     */
    public static final class MessageViewHolder extends ViewHolder {
        private final ChatboxDialogAdapter adapter;

        /**
         * Set from the message id on bind, or 0 when the id is null. The delete callbacks read it
         * when the server replies.
         */
        private int messageId;
        private ChatboxMessage.Type messageType;
        private TextView mDate;
        private TextView mDuration;
        private TextView mAudioDuration;
        private ImageView mImage;
        private FrameLayout mVideoLayout;
        private TextView mText;
        private TextView mDay;
        private LinearLayout mDayLayout;
        private LinearLayout containerLayout;
        private LinearLayout mLayout;

        /**
         * Holds the most recent HoldTimer. Each touch-down replaces it and each release or cancel
         * stops it, so a quick tap never reaches onFinish.
         */
        private HoldTimer timer;

        /**
         * The three show flags are set to true on touch-down for media views. HoldTimer clears
         * them once the press has lasted 500 ms. The release handlers open video only while the
         * matching flag is still true, so a long press does not also open the player.
         */
        private boolean showPicture = true;
        private boolean showVideo = true;
        private boolean showAudio = true;

        /**
         * Anchored to containerLayout. Its items are cleared and rebuilt in HoldTimer.onFinish
         * each time a long press completes.
         */
        private PopupMenu popupMenu;

        private ChatboxDialogAdapter mAdapter;

        /**
         * The holder is created for both the input and the output layout. Each id looked up below
         * must therefore exist in both layouts with the view type the cast expects. A missing id
         * leaves the field null, and bind later fails on it.
         */
        public MessageViewHolder(View itemView, ChatboxDialogAdapter adapter) {
            super(itemView);

            this.adapter = adapter;

            View findViewById = itemView.findViewById(R.id.date);
            this.mDate = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.duration);
            this.mDuration = (TextView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.audio_duration);
            this.mAudioDuration = (TextView) findViewById3;
            View findViewById4 = itemView.findViewById(R.id.image);
            this.mImage = (ImageView) findViewById4;
            View findViewById5 = itemView.findViewById(R.id.video_box);
            this.mVideoLayout = (FrameLayout) findViewById5;
            View findViewById6 = itemView.findViewById(R.id.text);
            this.mText = (TextView) findViewById6;
            View findViewById7 = itemView.findViewById(R.id.day);
            this.mDay = (TextView) findViewById7;
            View findViewById8 = itemView.findViewById(R.id.dayLayout);
            this.mDayLayout = (LinearLayout) findViewById8;
            View findViewById9 = itemView.findViewById(R.id.container);
            this.containerLayout = (LinearLayout) findViewById9;
            View findViewById10 = itemView.findViewById(R.id.layout);
            this.mLayout = (LinearLayout) findViewById10;

            this.showPicture = true;
            this.showVideo = true;
            this.showAudio = true;

            this.mAdapter = adapter;

            // Lets links inside the HTML-rendered message text respond to taps.
            this.mText.setMovementMethod(LinkMovementMethod.getInstance());

            // One popup per holder, anchored to the bubble container. It starts empty until
            // onFinish adds its items.
            final PopupMenu menu = new PopupMenu(itemView.getContext(), this.containerLayout);
            this.popupMenu = menu;

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Item id 0 is "delete for me" and id 1 is "delete for everyone", both added
                    // in HoldTimer.onFinish. The boolean passed to deleteMessage is true for id 1
                    // and false for id 0. Any other id does nothing.
                    final int itemId = menuItem.getItemId();
                    if (itemId != 0) {
                        if (itemId == 1) {
                            ChatboxApiClient.deleteMessage(messageId, true, new ChatboxApiClient.DeleteMessageResponse() {
                                @Override
                                public void onFailure(String[] errors) {
                                    // Server errors are shown as a snackbar inside the activity's
                                    // R.id.content view, and the row stays in place.
                                    NotificationHelper.Companion.snackbar(mAdapter.getActivity(), R.id.content, errors);
                                }

                                @Override
                                public void onSuccess() {
                                    // Removes the stored copy first, then scans the adapter list
                                    // for the first message with this id. It removes that message
                                    // and notifies only its position, so only that row is animated
                                    // out. If no message matches, the list is left as it is.
                                    ChatboxMessagesDatabaseHelper.delete(messageId);
                                    int size = mAdapter.getMessages().size();
                                    for (int position = 0; position < size; position++) {
                                        Integer id = mAdapter.getMessages().get(position).getId();
                                        if (id != null && messageId == id.intValue()) {
                                            mAdapter.getMessages().remove(position);
                                            mAdapter.notifyItemRemoved(position);
                                            return;
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // This branch handles item id 0. It passes false to deleteMessage and
                        // otherwise handles the response exactly like the id 1 branch.
                        ChatboxApiClient.deleteMessage(messageId, false, new ChatboxApiClient.DeleteMessageResponse() {
                            @Override
                            public void onFailure(String[] errors) {
                                NotificationHelper.Companion.snackbar(mAdapter.getActivity(), R.id.content, errors);
                            }

                            @Override
                            public void onSuccess() {
                                ChatboxMessagesDatabaseHelper.delete(messageId);
                                int size = mAdapter.getMessages().size();
                                for (int position = 0; position < size; position++) {
                                    Integer id = mAdapter.getMessages().get(position).getId();
                                    if (id != null && messageId == id.intValue()) {
                                        mAdapter.getMessages().remove(position);
                                        mAdapter.notifyItemRemoved(position);
                                        return;
                                    }
                                }
                            }
                        });
                    }
                    // Returns false for every item, including the ones handled above.
                    return false;
                }
            });

        }

        public final int getMessageId() {
            return this.messageId;
        }

        public final ChatboxDialogAdapter getAdapter() {
            return this.adapter;
        }

        public final TextView getMDate() {
            return this.mDate;
        }

        public final TextView getMDuration() {
            return this.mDuration;
        }

        public final TextView getMAudioDuration() {
            return this.mAudioDuration;
        }

        public final ImageView getMImage() {
            return this.mImage;
        }

        public final FrameLayout getMVideoLayout() {
            return this.mVideoLayout;
        }

        public final TextView getMText() {
            return this.mText;
        }

        public final TextView getMDay() {
            return this.mDay;
        }

        public final LinearLayout getMDayLayout() {
            return this.mDayLayout;
        }

        public final LinearLayout getContainerLayout() {
            return this.containerLayout;
        }

        public final LinearLayout getMLayout() {
            return this.mLayout;
        }

        public final HoldTimer getTimer() {
            return this.timer;
        }

        public final boolean getShowPicture() {
            return this.showPicture;
        }

        public final boolean getShowVideo() {
            return this.showVideo;
        }

        public final boolean getShowAudio() {
            return this.showAudio;
        }

        public final PopupMenu getPopupMenu() {
            return this.popupMenu;
        }

        public final ChatboxDialogAdapter getMAdapter() {
            return this.mAdapter;
        }

        public final ChatboxMessage.Type getMessageType() {
            return this.messageType;
        }

        /**
         * Called from onBindViewHolder with the bound message's id, or 0 for a null id.
         */
        public final void setMessageId(int i) {
            this.messageId = i;
        }

        /**
         * Decides in HoldTimer.onFinish whether "delete for everyone" is offered. That item
         * appears for OUTPUT messages only.
         */
        public final void setMessageType(ChatboxMessage.Type type) {
            this.messageType = type;
        }

        public final void setMDate(TextView textView) {
            this.mDate = textView;
        }

        public final void setMDuration(TextView textView) {
            this.mDuration = textView;
        }

        public final void setMAudioDuration(TextView textView) {
            this.mAudioDuration = textView;
        }

        public final void setMImage(ImageView imageView) {
            this.mImage = imageView;
        }

        public final void setMVideoLayout(FrameLayout frameLayout) {
            this.mVideoLayout = frameLayout;
        }

        public final void setMText(TextView textView) {
            this.mText = textView;
        }

        public final void setMDay(TextView textView) {
            this.mDay = textView;
        }

        public final void setMDayLayout(LinearLayout linearLayout) {
            this.mDayLayout = linearLayout;
        }

        public final void setContainerLayout(LinearLayout linearLayout) {
            this.containerLayout = linearLayout;
        }

        public final void setMLayout(LinearLayout linearLayout) {
            this.mLayout = linearLayout;
        }

        /**
         * Replaces the stored timer reference without stopping the one it replaces.
         */
        public final void setTimer(HoldTimer timer) {
            this.timer = timer;
        }

        public final void setShowPicture(boolean z) {
            this.showPicture = z;
        }

        public final void setShowVideo(boolean z) {
            this.showVideo = z;
        }

        public final void setShowAudio(boolean z) {
            this.showAudio = z;
        }

        public final void setPopupMenu(PopupMenu popupMenu) {
            this.popupMenu = popupMenu;
        }

        public final void setMAdapter(ChatboxDialogAdapter chatboxDialogAdapter) {
            this.mAdapter = chatboxDialogAdapter;
        }

    }

    /**
     * Maps INPUT to 0 and OUTPUT to 1. A null or any other type falls through to 0, the incoming
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = messages.get(position);
        ChatboxMessage m = (ChatboxMessage) obj;

        if(m.getType()==ChatboxMessage.Type.INPUT)
            return 0;
        else if(m.getType()==ChatboxMessage.Type.OUTPUT)
            return 1;

        return 0;
    }

    /**
     * A view type of 1 inflates the outgoing bubble layout, and any other value inflates the
     * incoming one. The views are inflated without being attached, as RecyclerView requires.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if( viewType == 1 ) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatbox_output, parent, false), this);
        } else if( viewType == 9) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatbox_input, parent, false), this);
        }

        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatbox_input, parent, false), this);
    }

    /**
     * Times a long press. Bind creates it with a 1000 ms total and a 500 ms tick interval. Ticks
     * clear the holder's show flags once the press has lasted 500 ms, and onFinish builds and
     * shows the delete popup. A release before the second is up cancels it, so onFinish does not
     * run.
     */
    public static final class HoldTimer extends CountDownTimer {

        /**
         * A copy of the total time, kept so onTick can compute elapsed time as millisInFuture
         * minus millisUntilFinished.
         */
        private long millisInFuture;
        private ChatboxDialogActivity activity;
        private MessageViewHolder holder;

        public HoldTimer(long millisInFuture, long countDownInterval, ChatboxDialogActivity activity, MessageViewHolder holder) {
            super(millisInFuture, countDownInterval);

            this.millisInFuture = millisInFuture;
            this.activity = activity;
            this.holder = holder;
        }

        @Override
        public void onFinish() {
            this.holder.setShowPicture(false);
            this.holder.setShowVideo(false);
            this.holder.setShowAudio(false);

            // The menu is cleared before items are added, so repeated long presses on the same
            // holder do not pile up duplicate entries.
            PopupMenu popupMenu = this.holder.getPopupMenu();
            if (popupMenu != null) {
                Menu menu = popupMenu.getMenu();
                if (menu != null) {
                    menu.clear();
                }
            }

            PopupMenu popupMenu2 = this.holder.getPopupMenu();
            if (popupMenu2 != null) {
                Menu menu = popupMenu2.getMenu();
                if (menu != null) {
                    // Item id 0 at order 0, matched by the else branch of the holder's click
                    // listener.
                    menu.add(0, 0, 0, LanguagePages.get("delete_for_me"));
                }
            }

            // Only outgoing messages get the second item. Incoming ones show just "delete for me".
            if (this.holder.getMessageType() != null && this.holder.getMessageType() == ChatboxMessage.Type.OUTPUT) {
                PopupMenu popupMenu3 = this.holder.getPopupMenu();
                if (popupMenu3 != null) {
                    Menu m = popupMenu3.getMenu();
                    if (m != null) {
                        // Item id 1 at order 1, which leads to deleteMessage with true.
                        m.add(0, 1, 1, LanguagePages.get("delete_for_everyone"));
                    }
                }
            }

            // The popup is shown through runOnUiThread so it is always displayed from the
            // activity's main thread.
            this.activity.runOnUiThread(() -> showPopupMenu(this));
        }

        // Shows the holder's popup menu at its anchor; fails if the menu has no anchor view.
        private static void showPopupMenu(HoldTimer htimer) {
            PopupMenu popupMenu = htimer.holder.getPopupMenu();
            if (popupMenu != null) {
                popupMenu.show();
            }
        }

        /**
         * Worked example with the values used in bind (1000 ms total, 500 ms interval). The first
         * tick arrives with about 1000 ms left, giving an elapsed time of 0, so nothing changes. A
         * tick with about 500 ms left gives 500 or more, which clears all three flags. After that,
         * a release opens nothing.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (this.millisInFuture - millisUntilFinished >= 500) {
                this.holder.setShowPicture(false);
                this.holder.setShowVideo(false);
                this.holder.setShowAudio(false);
            }
        }

        public final void setActivity(ChatboxDialogActivity chatboxDialogActivity) {
            this.activity = chatboxDialogActivity;
        }

        public final void setHolder(MessageViewHolder messageViewHolder) {
            this.holder = messageViewHolder;
        }

        public final ChatboxDialogActivity getActivity() {
            return this.activity;
        }

        public final MessageViewHolder getHolder() {
            return this.holder;
        }

        public final long getMillisInFuture() {
            return this.millisInFuture;
        }

        public final void setMillisInFuture(long millisInFuture) {
            this.millisInFuture = millisInFuture;
        }

    }

    // Toggles playback of an audio attachment and swaps the play/pause icon.
    private void togglePlaying(ChatboxMessageAttach attach, View view) {
        // Whether this URL is playing is asked of the activity, not stored here. The icon and the
        // player therefore stay consistent even after rows are rebound.
        boolean playing = this.activity.isPlaying(attach.getUrl());
        ImageView imageView = null;
        if (playing) {
            if (view instanceof ImageView) {
                imageView = (ImageView) view;
            }
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_play);
            }
            this.activity.stopPlaying();
        } else {
            if (view instanceof ImageView) {
                imageView = (ImageView) view;
            }
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_pause);
            }
            String url = attach.getUrl();
            // A null URL is passed on as an empty string rather than null.
            this.activity.startPlaying(url == null ? "" : url);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object m = messages.get(position);
        final ChatboxMessage message = (ChatboxMessage) m;

        if( message.getType() ==ChatboxMessage.Type.INPUT ||
            message.getType() ==ChatboxMessage.Type.OUTPUT) {

            final MessageViewHolder messageHolder = (MessageViewHolder) holder;

            // A null id is stored as 0. The same null-to-0 rule decides between showing the time
            // and showing "sending" below.
            Integer id = message.getId();
            messageHolder.setMessageId(id != null ? id.intValue() : 0);
            messageHolder.setMessageType(message.getType());

            id = message.getId();
            // A positive id shows the creation time as H:mm, for example 9:05. An id of zero or
            // below, as local messages not yet confirmed carry, shows the localized "sending"
            // label instead.
            if ((id != null ? id.intValue() : 0) > 0) {
                messageHolder.getMDate().setText(Utils.formatDate(message.getCreated(), "H:mm"));
            } else {
                messageHolder.getMDate().setText(LanguagePages.get("sending"));
            }
            // The day header is shown only when this message's day string is non-empty and differs
            // from the previous message's. For example, two consecutive messages from today both
            // give "today", so the second hides its header. A null creation date gives "" and
            // hides the header.
            String formatDay = formatDay(message.getCreated());
            if (!(formatDay.length() > 0) || (position > 0 && Intrinsics.areEqual(formatDay(messages.get(position - 1).getCreated()), formatDay))) {
                messageHolder.getMDayLayout().setVisibility(View.GONE);
            } else {
                messageHolder.getMDay().setText(formatDay);
                messageHolder.getMDayLayout().setVisibility(View.VISIBLE);
            }

            // Holders are recycled, so every attachment view, touch listener and image tag is
            // reset first. Otherwise a previous message's image or duration could show on this
            // row.
            messageHolder.getMImage().setVisibility(View.GONE);
            messageHolder.getMVideoLayout().setVisibility(View.GONE);
            messageHolder.getMDuration().setVisibility(View.GONE);
            messageHolder.getMAudioDuration().setVisibility(View.GONE);
            messageHolder.getMImage().setOnTouchListener(null);
            messageHolder.getMImage().setTag(R.id.image, null);
            // Only the first attachment of a message is rendered. Any others are ignored here.
            if (message.getAttaches().size() > 0) {
                final ChatboxMessageAttach attach = message.getAttaches().get(0);

                // Any attachment that is neither audio nor video is shown as an image
                if (!Intrinsics.areEqual(attach.getType(), "audio") && !Intrinsics.areEqual(attach.getType(), "video")) {
                    // With a null or empty URL, the image view stays hidden from the reset above.
                    if (attach.getUrl() != null && attach.getUrl().length() > 0) {
                        messageHolder.getMImage().setVisibility(View.VISIBLE);
                        messageHolder.getMImage().setOnClickListener(view -> NavigationHelper.galleryImage(activity, attach.getUrl(), "gallery_image"));
                        messageHolder.getMImage().setImageDrawable(null);
                        // The attachment is stored as the view's tag so the Glide callback can
                        // compare identities. If the holder is rebound before the bitmap arrives,
                        // the tag no longer matches and the stale bitmap is dropped.
                        messageHolder.getMImage().setTag(R.id.image, attach);
                        // Loads as a Bitmap and rounds the corners with a 16-pixel radius before
                        // delivery.
                        RequestBuilder<Bitmap> load = Glide.with(activity).asBitmap().load(attach.getUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(16)));

                        load.into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (messageHolder.getMImage().getTag(R.id.image) == attach) {
                                    messageHolder.getMImage().setImageBitmap(bitmap);
                                }
                            }

                            // Nothing is done when Glide releases the resource. The view keeps
                            // whatever bitmap it last received.
                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }
                        });
                    }

                } else if (Intrinsics.areEqual(attach.getType(), "audio")) {

                    // Audio plays inline when its MIME type is one of the four listed or when
                    // conversion has reached "end". Anything else falls to the status text branch
                    // below.
                    if (Intrinsics.areEqual(attach.getMimeType(), "audio/mpeg") ||
                            Intrinsics.areEqual(attach.getMimeType(), "audio/aac") ||
                            Intrinsics.areEqual(attach.getMimeType(), "audio/x-hx-aac-adts") ||
                            Intrinsics.areEqual(attach.getMimeType(), "audio/x-aac") ||
                            Intrinsics.areEqual(attach.getConvertingStatus(), "end")) {
                        messageHolder.getMImage().setVisibility(View.VISIBLE);
                        // The icon reflects the activity's current playback state.
                        // onChangeDuration and onStop rebind the row through notifyItemChanged, so
                        // the icon is refreshed on each progress update.
                        if (activity.isPlaying(attach.getUrl())) {
                            messageHolder.getMImage().setImageResource(R.drawable.ic_pause);
                        } else {
                            messageHolder.getMImage().setImageResource(R.drawable.ic_play);
                        }
                        // Adds 5 dp of padding on every side of the play/pause icon.
                        messageHolder.getMImage().setPadding(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                        messageHolder.getMImage().setOnClickListener(view -> togglePlaying(attach, view));

                        // A null duration or a null current position each count as 0. The format
                        // below treats both values as seconds.
                        Integer duration = attach.getDuration();
                        int intValue = duration != null ? duration : 0;
                        Long currentDuration = attach.getCurrentDuration();
                        long longValue = currentDuration != null ? currentDuration : 0L;

                        TextView audioDuration = messageHolder.getMAudioDuration();
                        // Hours appear only when the total is at least 3600, and then both sides
                        // use HH:MM:SS. For example, current 75 and total 3725 give
                        // "00:01:15/01:02:05". With current 75 and total 200, the result is
                        // "01:15/03:20".
                        audioDuration.setText(intValue / 3600 > 0 ?
                                String.format("%02d:%02d:%02d", longValue / 3600, (longValue % 3600) / 60, longValue % 60) +
                                        "/" +
                                        String.format("%02d:%02d:%02d", intValue / 3600, (intValue % 3600) / 60, intValue % 60) :

                                String.format("%02d:%02d", (longValue % 3600) / 60, longValue % 60) +
                                        "/" +
                                        String.format("%02d:%02d", (intValue % 3600) / 60, intValue % 60));

                        messageHolder.getMAudioDuration().setVisibility(View.VISIBLE);
                    } else {
                        // Builds the status text from the filename and a line break (when there is
                        // a filename), then the localized "status" label, then the localized
                        // string for key "converting_status_" plus the status. When both parts are
                        // null, the text is empty.
                        String str = "";
                        if (attach.getFilename() != null) {
                            str = str + attach.getFilename() + "\n";
                        }
                        if (attach.getConvertingStatus() != null) {
                            str = str + LanguagePages.get("status") + ": " + LanguagePages.get("converting_status_" + attach.getConvertingStatus());
                        }
                        messageHolder.getMAudioDuration().setText(str);
                        messageHolder.getMAudioDuration().setVisibility(View.VISIBLE);
                        messageHolder.getMAudioDuration().setTextColor(ContextCompat.getColor(activity, R.color.main));
                        if (attach.getUrl() != null && attach.getUrl().length() > 0) {
                            messageHolder.getMAudioDuration().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.parse(attach.getUrl()), "audio/*");
                                    activity.startActivity(Intent.createChooser(intent, ""));
                                }
                            });
                        }
                    }
                } else if (Intrinsics.areEqual(attach.getType(), "video")) {
                    // The video preview is shown when the MIME type is video/mp4 or
                    // video/quicktime, or when conversion has reached "end". Every other case
                    // shows the conversion status text instead.
                    if ((attach.getMimeType() == null || !attach.getMimeType().equals("video/mp4")) && ((attach.getMimeType() == null || !attach.getMimeType().equals("video/quicktime")) && (attach.getConvertingStatus() == null || !attach.getConvertingStatus().equals("end")))) {
                        // A null converting status is shown as the "start" status.
                        String convertingStatus = attach.getConvertingStatus() == null ? "start" : attach.getConvertingStatus();
                        TextView audioDuration2 = messageHolder.getMAudioDuration();
                        Object[] formatArgs = {attach.getFilename() != null ? attach.getFilename() + "\n" : "", LanguagePages.get("status"), LanguagePages.get("converting_status_".concat(convertingStatus))};
                        // Yields the filename and a line break (or nothing), then the status
                        // label, a colon, and the localized status.
                        audioDuration2.setText(String.format("%s%s: %s", Arrays.copyOf(formatArgs, formatArgs.length)));
                        messageHolder.getMAudioDuration().setVisibility(View.VISIBLE);
                        messageHolder.getMAudioDuration().setTextColor(ContextCompat.getColor(activity, R.color.main));
                        // This listener is set on the status text. The showAudio flag stands for
                        // "open on release" here, even though the attachment is a video. A quick
                        // tap opens the video player, while a full hold shows the delete popup
                        // instead.
                        messageHolder.getMAudioDuration().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                boolean isUp = true;
                                // Action 0 is ACTION_DOWN and action 1 is ACTION_UP. Every other
                                // action, including a move or a cancel, returns false and leaves
                                // the timer running.
                                boolean isDown = event != null && event.getAction() == 0;
                                if (isDown) {
                                    messageHolder.setShowAudio(true);
                                    ChatboxDialogAdapter.MessageViewHolder holder = messageHolder;
                                    ChatboxDialogAdapter adapter = ChatboxDialogAdapter.this;
                                    holder.setTimer(new HoldTimer(1000, 500, adapter.getActivity(), messageHolder));
                                    CountDownTimer timer = messageHolder.getTimer();
                                    if (timer != null) {
                                        timer.start();
                                    }
                                    return true;
                                }
                                if (event == null || event.getAction() != 1) {
                                    isUp = false;
                                }
                                if (!isUp) {
                                    return false;
                                }

                                CountDownTimer timer = messageHolder.getTimer();
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (messageHolder.getShowAudio()) {
                                    NavigationHelper.video(ChatboxDialogAdapter.this.getActivity(), attach.getUrl());
                                }
                                return true;
                            }
                        });
                    } else {
                        // In the preview branch, the image view is made visible even when the URL
                        // is empty. In that case it shows no bitmap.
                        messageHolder.getMImage().setVisibility(View.VISIBLE);
                        if (attach.getUrl() != null && attach.getUrl().length() > 0) {
                            try {
                                final RequestBuilder<Bitmap> load2 = Glide.with(activity).asBitmap();
                                try {
                                    // With no filename, a bundled default video drawable is loaded
                                    // instead of a preview image.
                                    if (attach.getFilename() == null) {
                                        load2.load(R.drawable.media_default_video);
                                    } else {
                                        // Removes every occurrence of the filename from the URL,
                                        // which leaves its directory part. For "media/clip.mp4"
                                        // with filename "clip.mp4", the preview becomes "media/"
                                        // plus "clip" plus ".jpg", giving "media/clip.jpg". A null
                                        // URL leaves just "clip.jpg".
                                        String previewUrl = "";
                                        String url = attach.getUrl();
                                        String filename = attach.getFilename();
                                        if (url != null) {
                                            previewUrl = url.replace(filename, previewUrl);
                                        }
                                        // The preview image sits next to the video, named after it with a .jpg extension
                                        if (filename.contains(".")) {
                                            previewUrl = previewUrl + filename.substring(0, filename.lastIndexOf(".")) + ".jpg";
                                        } else {
                                            previewUrl = previewUrl + filename + ".jpg";
                                        }
                                        load2.load(previewUrl);
                                    }
                                    // Sets media_dummy as both the placeholder and the error
                                    // drawable for the request.
                                    load2.placeholder(R.drawable.media_dummy).error(R.drawable.media_dummy);
                                    messageHolder.getMImage().setImageDrawable(null);
                                    // The same tag identity check as for images keeps a slow
                                    // preview from landing on a recycled row.
                                    messageHolder.getMImage().setTag(R.id.image, attach);
                                    load2.into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            if (messageHolder.getMImage().getTag(R.id.image) == attach) {
                                                // The accepted preview passes through
                                                // Utils.getResizedBitmap with a 100 dp size before
                                                // it is shown.
                                                messageHolder.getMImage().setImageBitmap(Utils.getResizedBitmap(bitmap, Utils.dpToPx(100)));
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });
                                } catch (Exception ignored) {
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Uses the same tap-or-hold pattern as the status text, with the showVideo
                        // flag. Down consumes the touch and starts a fresh timer. Up stops the
                        // timer and opens the player only if the press ended before the 500 ms
                        // mark.
                        messageHolder.getMImage().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean isDown = event != null && event.getAction() == 0;
                                if (isDown) {
                                    messageHolder.setShowVideo(true);
                                    ChatboxDialogAdapter.MessageViewHolder holder = messageHolder;
                                    ChatboxDialogAdapter adapter = ChatboxDialogAdapter.this;
                                    holder.setTimer(new HoldTimer(1000, 500, adapter.getActivity(), messageHolder));
                                    CountDownTimer timer = messageHolder.getTimer();
                                    if (timer != null) {
                                        timer.start();
                                    }
                                    return true;
                                }
                                if (event != null && event.getAction() == 1) {
                                    CountDownTimer timer = messageHolder.getTimer();
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    if (messageHolder.getShowVideo()) {
                                        NavigationHelper.video(ChatboxDialogAdapter.this.getActivity(), attach.getUrl());
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });

                        // Uses the same null-to-0 defaults and MM:SS or HH:MM:SS rule as the audio
                        // case, but writes into the video duration view.
                        Integer duration = attach.getDuration();
                        int intValue2 = duration != null ? duration : 0;
                        Long currentDuration2 = attach.getCurrentDuration();
                        long longValue2 = currentDuration2 != null ? currentDuration2 : 0L;
                        TextView duration5 = messageHolder.getMDuration();
                        duration5.setText(intValue2 / 3600 > 0 ?
                                String.format("%02d:%02d:%02d", longValue2 / 3600, (longValue2 % 3600) / 60, longValue2 % 60) +
                                        "/" +
                                        String.format("%02d:%02d:%02d", intValue2 / 3600, (intValue2 % 3600) / 60, intValue2 % 60) :

                                String.format("%02d:%02d", (longValue2 % 3600) / 60, longValue2 % 60) +
                                        "/" +
                                        String.format("%02d:%02d", (intValue2 % 3600) / 60, intValue2 % 60));

                        messageHolder.getMDuration().setVisibility(View.VISIBLE);
                    }
                }
            }

            // A null or empty message hides the text view. Otherwise newlines become <br> before
            // escaping and HTML parsing, because the HTML parser would otherwise fold plain
            // newlines into spaces.
            if (message.getMessage() == null || message.getMessage().length() == 0) {
                messageHolder.getMText().setVisibility(View.GONE);
            } else {
                // API 24 and above use the overload that takes flags, here 0. Older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    messageHolder.getMText().setText(Html.fromHtml(Utils.escapeMessage(message.getMessage().replace("\n", "<br>")), 0));
                } else {
                    messageHolder.getMText().setText(Html.fromHtml(Utils.escapeMessage(message.getMessage().replace("\n", "<br>"))));
                }
                messageHolder.getMText().setVisibility(View.VISIBLE);
            }

            // Down starts a new hold timer and consumes the event. Up (1) or cancel (3) stops the
            // timer but returns false, so the event still reaches the view's own handling.
            messageHolder.getMText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == 0) {
                        messageHolder.setTimer(new HoldTimer(1000, 500, activity, messageHolder));
                        CountDownTimer timer = messageHolder.getTimer();
                        if (timer != null) {
                            timer.start();
                        }
                        return true;
                    } else if (event.getAction() == 1 || event.getAction() == 3) {
                        CountDownTimer timer = messageHolder.getTimer();
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    return false;
                }
            });

            // Works like the text listener, except that up and cancel are consumed here as well. A
            // long press anywhere on the bubble therefore opens the delete popup.
            messageHolder.getContainerLayout().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == 0) {
                        messageHolder.setTimer(new HoldTimer(1000, 500, activity, messageHolder));
                        CountDownTimer timer = messageHolder.getTimer();
                        if (timer != null) {
                            timer.start();
                        }
                        return true;
                    } else if (event.getAction() == 1 || event.getAction() == 3) {
                        CountDownTimer timer = messageHolder.getTimer();
                        if (timer != null) {
                            timer.cancel();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Width MATCH_PARENT (-1) and height WRAP_CONTENT (-2). The params are reapplied on
            // each bind so the row stretches across the list.
            messageHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Returns the live list itself. Code that changes it must send the notify calls itself.
     */
    public final ArrayList<ChatboxMessage> getMessages() {
        return this.messages;
    }

    /**
     * Replaces the whole list only when the new array is non-empty. An empty array leaves the
     * current messages and rows untouched. For example, with 5 old and 3 new messages, this
     * notifies removed(0, 5) and then inserted(0, 3).
     */
    public final void updateData(ChatboxMessage[] messages) {
        int length = messages.length;
        if (length > 0) {
            int oldSize = this.messages.size();
            this.messages.clear();
            notifyItemRangeRemoved(0, oldSize);
        }
        int length2 = messages.length;
        if (length2 > 0) {
            for (ChatboxMessage message : messages) {
                this.messages.add(message);
            }
            notifyItemRangeInserted(0, length2);
        }
    }

    /**
     * The insert position is the old count, that is, the index the new message ends up at.
     */
    public final void addMessage(ChatboxMessage message) {
        int itemCount = getItemCount();
        this.messages.add(message);
        notifyItemInserted(itemCount);
    }

    /**
     * Local messages with negative ids are removed first, and then the batch is appended. For
     * example, 10 rows with one local row become 9, and appending 3 gives 12 rows with inserted(9,
     * 3).
     */
    public final void addMessages(ChatboxMessage[] messageArr) {
        removeLocalMessage();
        int length = messageArr.length;
        if (length > 0) {
            for (ChatboxMessage message : messageArr) {
                this.messages.add(message);
            }
            notifyItemRangeInserted(this.messages.size() - length, length);
        }
    }

    /**
     * Removes only the first message with a matching id. A message with a null id never matches,
     * and an unknown id changes nothing.
     */
    public final void deleteById(int messageId) {
        int size = this.messages.size();
        for (int position = 0; position < size; position++) {
            Integer id = this.messages.get(position).getId();
            if (id != null && messageId == id.intValue()) {
                this.messages.remove(this.messages.get(position));
                notifyItemRemoved(position);
                return;
            }
        }
    }

    /**
     * Finds the first message whose first attachment URL equals the given one. It stores the new
     * position and rebinds that row so the duration text and icon refresh. Once the position
     * passes the total (null counts as 0), for example total 30 and position 31, playback is
     * stopped through the activity.
     */
    public final void onChangeDuration(String str, long j) {
        int size = this.messages.size();
        for (int i = 0; i < size; i++) {
            if (this.messages.get(i).getAttaches().size() > 0 && Intrinsics.areEqual(this.messages.get(i).getAttaches().get(0).getUrl(), str)) {
                this.messages.get(i).getAttaches().get(0).setCurrentDuration(Long.valueOf(j));
                notifyItemChanged(i);
                Integer duration = this.messages.get(i).getAttaches().get(0).getDuration();
                if ((duration != null ? duration.intValue() : 0) < j) {
                    this.activity.stopPlaying();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Resets the first matching attachment's position to 0 and rebinds its row. The duration text
     * then reads 00:00 and the icon returns to play once the activity no longer reports the URL as
     * playing.
     */
    public final void onStop(String str) {
        int size = this.messages.size();
        for (int i = 0; i < size; i++) {
            if (this.messages.get(i).getAttaches().size() > 0 && Intrinsics.areEqual(this.messages.get(i).getAttaches().get(0).getUrl(), str)) {
                this.messages.get(i).getAttaches().get(0).setCurrentDuration(0L);
                notifyItemChanged(i);
                return;
            }
        }
    }

    // Removes messages that are still only local (negative id), one at a time.
    private boolean removeLocalMessage() {
        // Each pass removes at most one message and then recurses, because the removal shifts
        // later indices and would break the saved size. A null id counts as 0 and is kept. The
        // recursion goes as deep as the number of local messages, and the top call returns true if
        // anything was removed.
        int size = this.messages.size();
        boolean z = false;
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            Integer id = this.messages.get(i).getId();
            if ((id != null ? id.intValue() : 0) < 0) {
                this.messages.remove(this.messages.get(i));
                notifyItemRemoved(i);
                z = true;
                break;
            }
            i++;
        }
        if (z) {
            removeLocalMessage();
        }
        return z;
    }

    /**
     * Returns "" for a null date, the localized "today" for today, and otherwise a "d MMM, yyyy"
     * string. onBindViewHolder compares these strings, so two dates on the same day give equal
     * results.
     */
    public final String formatDay(Date date) {
        if (date == null) {
            return "";
        }
        if (DateUtils.isToday(date.getTime())) {
            return LanguagePages.get("today");
        }
        return Utils.formatDate(date, "d MMM, yyyy");
    }

    public final ChatboxDialogActivity getActivity() {
        return this.activity;
    }

    /**
     * Replaces the activity for later binds and callbacks. HoldTimers already created keep the
     * activity they were given.
     */
    public final void setActivity(ChatboxDialogActivity chatboxDialogActivity) {
        this.activity = chatboxDialogActivity;
    }

}

/*
 * Shows the requests the user made for other users' private media. The rows come from a list the
 * adapter owns, and each row is a CardViewHolder. Binding stores the request in its holder, and a
 * card click reads it back to open that user's profile through the adapter's fragment. Avatars
 * load with Glide and fall back to the bundled default picture when loading fails. The status line
 * comes from a LanguagePages key built from the request status. totalCount is only stored and
 * returned here.
 */
package ru.privalix.app.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import ru.privalix.app.R;
import ru.privalix.app.activities.PrivateRequestsFragment;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.PrivatePermission;
import ru.privalix.app.models.Upload;
import ru.privalix.app.models.User;

/**
 * My requests for other users' private media (/media/private_permissions, type=requests): the
 * owner asked, the request status and its date. The twin of PrivatePermissionsAdapter without the
 * approve / decline actions, which belong to the owner.
 */
public final class PrivateRequestsAdapter extends RecyclerView.Adapter<PrivateRequestsAdapter.ViewHolder> {
    /**
     * Supplies the activity used for Glide loading and profile navigation; without a fragment,
     * bind skips the avatar load.
     */
    private @Nullable PrivateRequestsFragment fragment;

    private @NotNull ArrayList<PrivatePermission> requests;
    /**
     * Set by the fragment; nothing in this adapter uses it to count rows.
     */
    private int totalCount;

    /**
     * Common base type returned by onCreateViewHolder; only CardViewHolder instances are created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * One request row with the owner's avatar, name, status text and date.
     */
    public static final class CardViewHolder extends ViewHolder {
        private final @NotNull CardView cardView;
        private final @NotNull ImageView avatarImage;
        private final @NotNull TextView nameView;
        private final @NotNull TextView textView;
        private final @NotNull TextView dateView;
        private final @NotNull ImageView onlineStatus;
        private final @NotNull LinearLayout actionsLayout;
        private final @NotNull LinearLayout cellLayout;

        /**
         * Replaced on every bind, so a recycled holder always refers to the request it currently
         * shows.
         */
        private @Nullable PrivatePermission request;

        public CardViewHolder(@NonNull final View itemView, final @Nullable PrivateRequestsAdapter adapter) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card);
            avatarImage = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            textView = itemView.findViewById(R.id.text);
            dateView = itemView.findViewById(R.id.date);
            onlineStatus = itemView.findViewById(R.id.online_status);
            actionsLayout = itemView.findViewById(R.id.actions);
            cellLayout = itemView.findViewById(R.id.layout);

            // Approving or declining is the owner's part, so this list shows no actions.
            actionsLayout.setVisibility(View.GONE);

            // One listener per holder. It reads holder.request when clicked, so it follows
            // rebinding.
            cardView.setOnClickListener(v -> openProfile(this, adapter, v));
        }

        /**
         * Opens the profile of the request's user. Nothing happens when the request, user or user
         * id is null.
         */
        public static final void openProfile(CardViewHolder holder, PrivateRequestsAdapter adapter, View view) {
            // Each step stays null if the one before it is null.
            Fragment fragment = adapter != null ? adapter.getFragment() : null;
            FragmentActivity activity = fragment != null ? fragment.getActivity() : null;
            User user = holder.request != null ? holder.request.getUser() : null;
            Integer userId = user != null ? user.getId() : null;
            if (userId != null) {
                NavigationHelper.view(activity, userId);
            }
        }

        public final @Nullable PrivatePermission getRequest() {
            return this.request;
        }

        public final void setRequest(@Nullable PrivatePermission request) {
            this.request = request;
        }
    }

    public PrivateRequestsAdapter(final @Nullable PrivateRequestsFragment fragment) {
        this.fragment = fragment;
        this.requests = new ArrayList<PrivatePermission>();
    }

    @Override
    public final int getItemViewType(int position) {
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
        // viewType is ignored; every row is a request card.
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.private_request_item, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CardViewHolder mHolder = (CardViewHolder) holder;
        // Positions index the request list directly.
        final PrivatePermission request = this.requests.get(position);
        mHolder.setRequest(request);

        final User user = request.getUser();
        if (user != null) {
            // The name string is rendered as HTML.
            mHolder.nameView.setText(HtmlCompat.fromHtml(user.formatName(true), HtmlCompat.FROM_HTML_MODE_LEGACY));

            final FragmentActivity activity = this.fragment != null ? this.fragment.requireActivity() : null;
            if (activity != null) {
                final Upload icon = user.getIcon();
                Glide.with(activity)
                    .load(icon != null ? icon.getImagePath("big") : null)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Resources res = activity.getResources();
                            if (res != null) {
                                // show the bundled default avatar instead
                                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.user_big);
                                RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(res, bitmap);
                                roundedBitmap.setCircular(true);
                                mHolder.avatarImage.setImageDrawable(roundedBitmap);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded image itself.
                            return false;
                        }
                    })
                    .placeholder(R.drawable.user_big)
                    .error(R.drawable.user_big)
                    .override(200, 200)
                    .circleCrop()
                    .into(mHolder.avatarImage);
            }

            // Null-safe equality: only an exact "online" code counts as online.
            boolean online = Intrinsics.areEqual(user.getOnlineStatusCode(), "online");
            mHolder.onlineStatus.setBackground(ContextCompat.getDrawable(mHolder.onlineStatus.getContext(), online ? R.drawable.online : R.drawable.offline));
            mHolder.onlineStatus.setVisibility(online ? View.VISIBLE : View.GONE);
        } else {
            mHolder.nameView.setText(LanguagePages.get("removed"));
            // Clears any pending load from the holder's previous row, so a late result cannot
            // replace the default avatar.
            Glide.with(mHolder.avatarImage).clear(mHolder.avatarImage);
            mHolder.avatarImage.setImageResource(R.drawable.user_big);
            mHolder.onlineStatus.setVisibility(View.GONE);
        }

        // For example status "approved" reads key "private_permission_approved"; no status reads
        // "private_permission_pending".
        mHolder.textView.setText(LanguagePages.get("private_permission_" + (request.getStatus() != null ? request.getStatus() : "pending")));
        mHolder.dateView.setText(Utils.INSTANCE.formatDateAndTime(request.getCreated()));

        // Layout params and a 20 dp bottom padding are set again on every bind, so recycled rows
        // keep one look.
        mHolder.cellLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHolder.cellLayout.setPadding(0, 0, 0, Utils.dpToPx(20));
    }

    public final @Nullable PrivateRequestsFragment getFragment() {
        return this.fragment;
    }

    public final @NotNull ArrayList<PrivatePermission> getRequests() {
        // Returns the live list; the fragment appends pages to it and notifies the adapter.
        return this.requests;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public final int getItemCount() {
        // Exactly one row per request.
        return this.requests.size();
    }
}

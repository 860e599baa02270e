/*
 * Binds a list of User rows into RecyclerView cards, and has a second view type for a "view more"
 * footer. The owning fragment supplies the guest list, a map from user id to date text, a total
 * count and a view mode through setters, and onBindViewHolder reads all of them again each time a
 * row is bound. Card rows load the avatar through Glide tied to the fragment, show a date only
 * when the map holds the user's id, and switch between a horizontal list form and a vertical
 * "gallery" form. The footer button calls the fragment's next() and shows only while totalCount
 * exceeds the number of loaded guests.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.activities.GuestsFragment;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import androidx.core.text.HtmlCompat;
import java.util.LinkedHashMap;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GuestsAdapter extends RecyclerView.Adapter<GuestsAdapter.ViewHolder> {
    /**
     * The owning fragment is the Glide lifecycle owner, the source of the activity for resources
     * and navigation, and the receiver of next() from the footer; most uses check it for null
     * first.
     */
    private final GuestsFragment fragment;
    /**
     * setGuests replaces the list reference outright, and nothing in this adapter calls a notify
     * method, so the caller must refresh the RecyclerView after changing it.
     */
    private ArrayList<User> guests;
    /**
     * Only the exact value "gallery" selects the vertical layout; "list" and any other string give
     * the horizontal layout.
     */
    private String viewMode;
    /**
     * Keyed by user id; a card shows date text only when its user's id is a key here. The default
     * LinkedHashMap keeps keys in insertion order.
     */
    private Map<Integer,String> viewsDates;
    /**
     * Compared with guests.size() to decide the footer button; for example totalCount 40 with 20
     * loaded guests shows it, and 20 with 20 hides it.
     */
    private int totalCount;

    public GuestsAdapter(GuestsFragment fragment) {
        this.fragment = fragment;
        this.guests = new ArrayList<User>();
        this.viewsDates = new LinkedHashMap<Integer, String>();
        this.viewMode = "list";
    }

    public final ArrayList<User> getGuests() {
        return this.guests;
    }

    public final void setGuests(ArrayList<User> guests) {
        Intrinsics.checkNotNullParameter(guests, "<set-?>");
        this.guests = guests;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    public final void setViewMode(String viewMode) {
        Intrinsics.checkNotNullParameter(viewMode, "<set-?>");
        this.viewMode = viewMode;
    }

    public final Map<Integer, String> getViewsDates() {
        return this.viewsDates;
    }

    public final void setViewsDates(Map<Integer, String> viewsDates) {
        Intrinsics.checkNotNullParameter(viewsDates, "<set-?>");
        this.viewsDates = viewsDates;
    }

    @Override
    public int getItemCount() {
        return this.guests.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // viewType 1 inflates the footer layout; type 0 and any unexpected type inflate a user
        // card.
        if (viewType == 0) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false), this);
        }
        if (viewType != 1) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false), this);
        }
        return new MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_more, parent, false), this);
    }

    @Override
    public int getItemViewType(int position) {
        // The slot at index guests.size() is the footer (type 1), and every index inside the list
        // is a card (type 0); with 5 guests, positions 0 to 4 are cards and position 5 would be
        // the footer.
        return position == this.guests.size() ? 1 : 0;
    }

    /**
     * Uses the same test as getItemViewType, so onBindViewHolder casts to the holder type that
     * onCreateViewHolder built for this position.
     */
    public final boolean isFooter(int position) {
        return position == this.guests.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (!isFooter(position)) {

            // This cast relies on getItemViewType having given type 0 for this position; a footer
            // holder here would throw ClassCastException.
            final CardViewHolder cardViewHolder = (CardViewHolder) holder;

            Object obj = this.guests.get(position);
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            final User user = (User) obj;
            // Stored on the holder because holders are recycled, and the click listener and the
            // lookups below must use the user bound most recently.
            cardViewHolder.setUser(user);

            // A null id marks a user whose card is drawn as removed in the else branch.
            if (user.getId() != null) {

                // formatName output is parsed as HTML in legacy mode (flag 0), so markup in it is
                // rendered rather than shown as text.
                cardViewHolder.getNameView().setText(HtmlCompat.fromHtml(user.formatName(), 0));

                GuestsFragment guestsFragment = this.fragment;
                String str = null;
                if (guestsFragment != null) {

                    // Glide is bound to the fragment's lifecycle so requests stop with it; the
                    // chain asks for the "small" icon path, or null if the user has no icon,
                    // resized to 150x150 and center-cropped, with user_big as placeholder.
                    RequestBuilder<Drawable> load = Glide.with(guestsFragment).load(user.getIcon() != null ? user.getIcon().getImagePath("small") : null);
                    load.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(target, "target");
                            // On failure the bundled user_big bitmap is decoded, made circular and
                            // set on the avatar directly; returning true tells Glide the listener
                            // has handled the failure.
                            Resources resources = GuestsAdapter.this.fragment.requireActivity().getResources();
                            if (resources == null) {
                                return false;
                            }

                            Bitmap bitmap = BitmapFactory.decodeResource(GuestsAdapter.this.fragment.requireActivity().getResources(), R.drawable.user_big);
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
                            circularBitmapDrawable.setCircular(true);
                            cardViewHolder.getAvatarImage().setImageDrawable(circularBitmapDrawable);

                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(model, "model"); Intrinsics.checkNotNullParameter(target, "target"); Intrinsics.checkNotNullParameter(dataSource, "dataSource");
                            // Returning false lets Glide put the loaded drawable into the avatar
                            // view as usual.
                            return false;
                        }

                    }).placeholder(R.drawable.user_big).override(150, 150).centerCrop().into(cardViewHolder.getAvatarImage());
                }

                // The lookup uses the user set on the holder just above; when the id is absent the
                // text is cleared and hidden so a recycled card does not keep the previous user's
                // date.
                if (this.viewsDates.containsKey(cardViewHolder.getUser() != null ? cardViewHolder.getUser().getId() : null)) {
                    cardViewHolder.getDateView().setText(this.viewsDates.get((cardViewHolder.getUser() != null ? cardViewHolder.getUser().getId() : null)));
                    cardViewHolder.getDateView().setVisibility(View.VISIBLE);
                } else {
                    cardViewHolder.getDateView().setText("");
                    cardViewHolder.getDateView().setVisibility(View.GONE);
                }

                // Only the exact code "online" shows the green indicator; any other value or null
                // sets the offline drawable and hides the view.
                if (Intrinsics.areEqual((cardViewHolder.getUser() != null ? cardViewHolder.getUser().getOnlineStatusCode() : str), "online")) {
                    cardViewHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.online));
                    cardViewHolder.getOnlineStatus().setVisibility(View.VISIBLE);
                } else {
                    cardViewHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(cardViewHolder.getOnlineStatus().getContext(), R.drawable.offline));
                    cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
                }

            }else{
                // Removed-user path: the pending Glide request on the avatar is cleared first so a
                // late load for the view's earlier user cannot replace the default image set next.
                cardViewHolder.getNameView().setText(LanguagePages.get("removed"));
                if (this.fragment != null) {
                    Glide.with(this.fragment).clear(cardViewHolder.getAvatarImage());
                }
                cardViewHolder.getAvatarImage().setImageResource(R.drawable.user_big);

                cardViewHolder.getDateView().setText("");
                cardViewHolder.getDateView().setVisibility(View.GONE);
                cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
            }

            // Gallery form: vertical box, full-width avatar with wrapped height (-1 is
            // MATCH_PARENT, -2 is WRAP_CONTENT), an 8dp status dot with 10dp margins, and text and
            // separator hidden.
            if (Intrinsics.areEqual(this.viewMode, "gallery")) {

                cardViewHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams1.setMargins(0, 0, 0, 0);
                cardViewHolder.getAvatarLayout().setLayoutParams(layoutParams1);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                layoutParams2.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                cardViewHolder.getOnlineStatus().setLayoutParams(layoutParams2);
                cardViewHolder.getTextView().setVisibility(View.GONE);

                cardViewHolder.getSeparatorView().setVisibility(View.GONE);
            } else {
                // List form: horizontal box, a 75dp square avatar with 15dp right and 5dp bottom
                // margins, and an 8dp status dot with 5dp margins.
                cardViewHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
                layoutParams3.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
                cardViewHolder.getAvatarLayout().setLayoutParams(layoutParams3);
                FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                layoutParams4.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                cardViewHolder.getOnlineStatus().setLayoutParams(layoutParams4);
                cardViewHolder.getTextView().setVisibility(View.VISIBLE);

                cardViewHolder.getSeparatorView().setVisibility(View.VISIBLE);
            }

            // These hides run after the mode branch for every card in both modes, so they override
            // any visibility that branch set for the same views.
            cardViewHolder.getNewCount().setVisibility(View.GONE);
            cardViewHolder.getTextView().setVisibility(View.GONE);
            cardViewHolder.getActionsLayout().setVisibility(View.GONE);
            cardViewHolder.getSelectedView().setVisibility(View.GONE);
            cardViewHolder.getContentView().setVisibility(View.GONE);
            // Cell params are reset each bind so padding from an earlier position does not carry
            // over to a recycled view.
            cardViewHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            LinearLayout cellLayout = cardViewHolder.getCellLayout();
            // Only the first row gets top padding, and every row gets bottom padding; for example
            // row 0 in gallery mode gets 30dp on both sides, and row 3 in list mode gets 0dp top
            // and 20dp bottom.
            int topPadding = position == 0 ? Utils.dpToPx(Intrinsics.areEqual(this.viewMode, "gallery") ? 30 : 20) : 0;
            cellLayout.setPadding(0, topPadding, 0, Utils.dpToPx(Intrinsics.areEqual(this.viewMode, "gallery") ? 30 : 20));
            return;
        }

        // Footer path: the label is set again on every bind and visibility follows the counts.
        MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
        moreViewHolder.getMButton().setText(LanguagePages.get("view_more"));
        // The button stays visible while totalCount is greater than the loaded guest count and
        // hides once they are equal, or if fewer are reported than loaded.
        if (this.totalCount > this.guests.size()) {
            moreViewHolder.getMButton().setVisibility(View.VISIBLE);
        } else {
            moreViewHolder.getMButton().setVisibility(View.GONE);
        }

    }

    /**
     * A common base type lets the adapter return both footer and card holders from one generic
     * signature.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }
    }

    public static final class MoreViewHolder extends ViewHolder {
        private Button mButton;
        public final Button getMButton() {
            return this.mButton;
        }

        public final void setMButton(Button mButton) {
            this.mButton = mButton;
        }

        public MoreViewHolder(View view, GuestsAdapter guestsAdapter) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            Intrinsics.checkNotNullParameter(guestsAdapter, "adapter");
            // The button starts hidden; onBindViewHolder decides its visibility from totalCount.
            this.mButton = (Button) view.findViewById(R.id.btMore);
            this.mButton.setVisibility(View.GONE);
            // A tap calls the owning fragment's next(); without a fragment the tap does nothing.
            this.mButton.setOnClickListener(v -> {
                if (guestsAdapter.fragment != null) {
                    guestsAdapter.fragment.next();
                }
            });
        }
    }

    /**
     * Looks up every card subview once at creation, hides the parts guest rows never use, and
     * opens the bound user's page on a card tap.
     */
    public static final class CardViewHolder extends ViewHolder {

        private TextView nameView;
        private TextView newCount;
        private TextView dateView;
        private TextView addonDateView;
        private TextView textView;
        private ImageView onlineStatus;
        private LinearLayout actionsLayout;
        private LinearLayout boxLayout;
        private LinearLayout cellLayout;
        private LinearLayout selectedView;
        private RelativeLayout contentView;
        private ImageView contentImage;
        private Button approveButton;
        private Button declineButton;

        /**
         * Reassigned on each bind; the click listener reads it at tap time, not at creation.
         */
        private User user;
        private ImageView avatarImage;
        private CardView cardView;
        private FrameLayout avatarLayout;

        public final LinearLayout getCellLayout() {
            return this.cellLayout;
        }

        public final RelativeLayout getContentView() {
            return this.contentView;
        }

        public final ImageView getAvatarImage() {
            return this.avatarImage;
        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public final void setCardView(final CardView cardView) {
            Intrinsics.checkNotNullParameter(cardView, "<set-?>");
            this.cardView = cardView;
        }


        public final void setAvatarImage(final ImageView avatarImage) {
            Intrinsics.checkNotNullParameter(avatarImage, "<set-?>");
            this.avatarImage = avatarImage;
        }



        public final User getUser() {
            return this.user;
        }

        public final void setUser(User user) {
            this.user = user;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public final TextView getNewCount() {
            return this.newCount;
        }

        public final void setNewCount(TextView newCount) {
            this.newCount = newCount;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final void setDateView(TextView dateView) {
            this.dateView = dateView;
        }

        public final TextView getAddonDateView() {
            return this.addonDateView;
        }

        public final void setAddonDateView(TextView addonDateView) {
            this.addonDateView = addonDateView;
        }

        public final TextView getTextView() {
            return this.textView;
        }

        public final void setTextView(TextView textView) {
            this.textView = textView;
        }

        public final LinearLayout getActionsLayout() {
            return this.actionsLayout;
        }

        public final void setActionsLayout(LinearLayout actionsLayout) {
            this.actionsLayout = actionsLayout;
        }

        public final LinearLayout getBoxLayout() {
            return this.boxLayout;
        }

        public final void setBoxLayout(LinearLayout boxLayout) {
            this.boxLayout = boxLayout;
        }

        public final LinearLayout getSelectedView() {
            return this.selectedView;
        }

        public final void setSelectedView(LinearLayout selectedView) {
            this.selectedView = selectedView;
        }

        /**
         * Final and assigned only in the constructor, so it has no setter, unlike the other views.
         */
        private final View separatorView;

        public final View getSeparatorView() {
            return this.separatorView;
        }

        public final ImageView getContentImage() {
            return this.contentImage;
        }

        public final void setContentImage(ImageView contentImage) {
            this.contentImage = contentImage;
        }

        public final void setContentView(RelativeLayout contentView) {
            this.contentView = contentView;
        }

        public final FrameLayout getAvatarLayout() {
            return this.avatarLayout;
        }

        public final void setAvatarLayout(FrameLayout avatarLayout) {
            this.avatarLayout = avatarLayout;
        }

        public final ImageView getOnlineStatus() {
            return this.onlineStatus;
        }

        public final void setOnlineStatus(ImageView onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public final void setCellLayout(LinearLayout cellLayout) {
            this.cellLayout = cellLayout;
        }

        public CardViewHolder(View view, GuestsAdapter guestsAdapter) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            Intrinsics.checkNotNullParameter(guestsAdapter, "adapter");

            this.cardView = (CardView) view.findViewById(R.id.card);
            this.avatarImage = (ImageView) view.findViewById(R.id.avatar);
            this.avatarLayout = (FrameLayout) view.findViewById(R.id.avatar_layout);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.textView = (TextView) view.findViewById(R.id.text);
            this.dateView = (TextView) view.findViewById(R.id.date);
            this.addonDateView = (TextView) view.findViewById(R.id.addon_date);
            this.newCount = (TextView) view.findViewById(R.id.newCount);
            this.onlineStatus = (ImageView) view.findViewById(R.id.online_status);
            this.actionsLayout = (LinearLayout) view.findViewById(R.id.actions);
            this.boxLayout = (LinearLayout) view.findViewById(R.id.box);
            this.cellLayout =  (LinearLayout) view.findViewById(R.id.layout);
            this.selectedView = (LinearLayout) view.findViewById(R.id.selected_view);
            this.contentView = (RelativeLayout) view.findViewById(R.id.content_view);
            this.contentImage = (ImageView) view.findViewById(R.id.content_image);
            this.approveButton = (Button) view.findViewById(R.id.approve);
            this.declineButton = (Button) view.findViewById(R.id.decline);

            this.separatorView = view.findViewById(R.id.separator);

            // These controls are hidden once here, and onBindViewHolder never shows them again.
            this.addonDateView.setVisibility(View.GONE);
            this.approveButton.setVisibility(View.GONE);
            this.declineButton.setVisibility(View.GONE);

            // Captured so the lambda reads the holder's current user field when tapped, which
            // follows recycling.
            final CardViewHolder holder = this;

            this.cardView.setOnClickListener(v -> {
                // The activity is resolved at tap time; requireActivity throws if the fragment is
                // no longer attached to one.
                FragmentActivity activity = guestsAdapter.fragment != null ? guestsAdapter.fragment.requireActivity() : null;

                // Users with a null id, drawn as removed, do not open any page.
                if (holder.user != null) {
                    Integer id = holder.user.getId();
                    if (id != null) {
                        NavigationHelper.view(activity, id);
                    }
                }

            });

            // Hidden at creation and again on every bind.
            this.selectedView.setVisibility(View.GONE);
        }

        @Override
        public final void finalize() {
            // The avatar drawable is released only if the collector runs finalize on this holder.
            this.avatarImage.setImageDrawable(null);
        }
    }

}

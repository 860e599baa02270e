/*
 * Binds a list of UserKiss records to RecyclerView rows; each row is a card showing a name, an
 * optional comment, a formatted creation date, a circular avatar and a small kiss image, and both
 * images are loaded through Glide. The adapter holds the list, a view mode string and a total
 * count, all set by its owner. onCreateViewHolder picks a card holder or a load-more holder from
 * the view type, and onBindViewHolder fills that holder from the list position. Each card holder
 * remembers the kiss it was last bound to, and its click handler passes that kiss's user id to
 * NavigationHelper.view. The load-more button asks the owning fragment for the next page, and it
 * is visible only while totalCount exceeds the loaded size.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.activities.KissesFragment;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.UserKiss;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import kotlin.jvm.internal.Intrinsics;
import com.bumptech.glide.load.DataSource;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

public final class KissesAdapter extends RecyclerView.Adapter<KissesAdapter.ViewHolder> {
    /**
     * Owning fragment. It may be null: every use below checks for null before reaching its
     * activity or calling next().
     */
    private final KissesFragment fragment;
    /**
     * Backing list. setKisses stores the caller's list itself and clearData empties it in place,
     * so changes made through either side are what the adapter binds. Neither method notifies
     * RecyclerView, so the caller has to do that after changing the data.
     */
    private ArrayList<UserKiss> kisses;
    /**
     * Layout mode. Only the exact string "gallery" selects the vertical gallery card. The default
     * "list", and any other value, give the horizontal list card.
     */
    private String viewMode;

    /**
     * Server-side total of kisses. It is 0 until setTotalCount is called, and it is compared with
     * kisses.size() to decide whether the load-more button shows.
     */
    private int totalCount;

    /**
     * Common base, so the adapter can return either a card holder or a load-more holder through
     * one generic type. It adds no state of its own.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }
    }

    /**
     * Card row holder. It looks up every child view once, at construction, so that binding does no
     * view lookups, and it keeps the kiss bound last for the click handler.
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
        private LinearLayout boxLayout;
        private LinearLayout cellLayout;
        private LinearLayout selectedView;
        /**
         * Final and without a setter, unlike the other views, so the separator found at
         * construction is the one that every bind shows or hides.
         */
        private final View separatorView;
        private RelativeLayout contentView;
        private ImageView contentImage;


        public final CardView getCardView() {
            return this.cardView;
        }

        public final void setCardView(CardView cardView) {
            Intrinsics.checkNotNullParameter(cardView, "<set-?>");
            this.cardView = cardView;
        }

        /**
         * Replaced on every bind before any view is filled. It is null only before the first bind,
         * and a click at that point does nothing.
         */
        private UserKiss kiss;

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

        public final View getSeparatorView() {
            return this.separatorView;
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

        /**
         * Accepts null, unlike the view setters above, which reject null through Intrinsics.
         */
        public final void setKiss(UserKiss userKiss) {
            this.kiss = userKiss;
        }

        public final UserKiss getKiss() {
            return this.kiss;
        }

        public CardViewHolder(View view, KissesAdapter kissesAdapter) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            // Each lookup is checked immediately. A layout missing any of these ids therefore
            // fails here with a NullPointerException instead of at bind time, and a view of the
            // wrong class fails its cast with a ClassCastException.
            View foundCard = view.findViewById(R.id.card);
            Intrinsics.checkNotNullExpressionValue(foundCard, "findViewById(...)");
            this.cardView = (CardView) foundCard;
            View foundAvatar = view.findViewById(R.id.avatar);
            Intrinsics.checkNotNullExpressionValue(foundAvatar, "findViewById(...)");
            this.avatarImage = (ImageView) foundAvatar;
            View foundAvatarLayout = view.findViewById(R.id.avatar_layout);
            Intrinsics.checkNotNullExpressionValue(foundAvatarLayout, "findViewById(...)");
            this.avatarLayout = (FrameLayout) foundAvatarLayout;
            View foundName = view.findViewById(R.id.name);
            Intrinsics.checkNotNullExpressionValue(foundName, "findViewById(...)");
            this.nameView = (TextView) foundName;
            View foundText = view.findViewById(R.id.text);
            Intrinsics.checkNotNullExpressionValue(foundText, "findViewById(...)");
            this.textView = (TextView) foundText;
            View foundDate = view.findViewById(R.id.date);
            Intrinsics.checkNotNullExpressionValue(foundDate, "findViewById(...)");
            this.dateView = (TextView) foundDate;
            View foundAddonDate = view.findViewById(R.id.addon_date);
            Intrinsics.checkNotNullExpressionValue(foundAddonDate, "findViewById(...)");
            this.addonDateView = (TextView) foundAddonDate;
            View foundNewCount = view.findViewById(R.id.newCount);
            Intrinsics.checkNotNullExpressionValue(foundNewCount, "findViewById(...)");
            this.newCount = (TextView) foundNewCount;
            View foundOnlineStatus = view.findViewById(R.id.online_status);
            Intrinsics.checkNotNullExpressionValue(foundOnlineStatus, "findViewById(...)");
            this.onlineStatus = (ImageView) foundOnlineStatus;
            View foundActions = view.findViewById(R.id.actions);
            Intrinsics.checkNotNullExpressionValue(foundActions, "findViewById(...)");
            this.actionsLayout = (LinearLayout) foundActions;
            View foundBox = view.findViewById(R.id.box);
            Intrinsics.checkNotNullExpressionValue(foundBox, "findViewById(...)");
            this.boxLayout = (LinearLayout) foundBox;
            View foundLayout = view.findViewById(R.id.layout);
            Intrinsics.checkNotNullExpressionValue(foundLayout, "findViewById(...)");
            this.cellLayout = (LinearLayout) foundLayout;
            View foundSelectedView = view.findViewById(R.id.selected_view);
            Intrinsics.checkNotNullExpressionValue(foundSelectedView, "findViewById(...)");
            this.selectedView = (LinearLayout) foundSelectedView;

            View foundContentView = view.findViewById(R.id.content_view);
            Intrinsics.checkNotNullExpressionValue(foundContentView, "findViewById(...)");
            this.contentView = (RelativeLayout) foundContentView;

            View foundContentImage = view.findViewById(R.id.content_image);
            Intrinsics.checkNotNullExpressionValue(foundContentImage, "findViewById(...)");
            this.contentImage = (ImageView) foundContentImage;

            View foundSeparator = view.findViewById(R.id.separator);
            Intrinsics.checkNotNullExpressionValue(foundSeparator, "findViewById(...)");
            this.separatorView = (View) foundSeparator;

            // The plain date view stays GONE on every row. The formatted creation date goes to
            // addonDateView instead.
            this.dateView.setVisibility(View.GONE);

            // The listener reads the holder's kiss only at click time, so after recycling, a click
            // follows whichever row was bound last.
            this.cardView.setOnClickListener(clicked -> handleCardClick(kissesAdapter, this, clicked));
        }

        /**
         * Resolves the activity through the adapter's fragment and leaves it null when either is
         * missing. It then passes that activity and the kiss's user id to NavigationHelper.view,
         * and does nothing when no kiss is bound or the kiss has no user id. Example: a row bound
         * to a kiss with user id 42 calls view(activity, 42).
         */
        private static final void handleCardClick(KissesAdapter kissesAdapter, CardViewHolder cardViewHolder, View view) {
            Fragment fragment;
            Intrinsics.checkNotNullParameter(cardViewHolder, "this$0");
            FragmentActivity activity = null;
            if (!(kissesAdapter == null || (fragment = kissesAdapter.fragment) == null)) {
                activity = fragment.getActivity();
            }
            UserKiss userKiss = cardViewHolder.kiss;
            if (userKiss != null) {
                Integer userId = userKiss.getUserId();
                if (userId != null) {
                    NavigationHelper.view(activity, userId);
                }
            }
        }

        /**
         * Runs only if and when the garbage collector finalizes this holder. It clears the avatar
         * so the holder no longer refers to its drawable.
         */
        @Override
        public final void finalize() {
            this.avatarImage.setImageDrawable(null);
        }
    }

    /**
     * Footer holder with a single button that requests the next page from the owning fragment.
     */
    public static final class MoreViewHolder extends ViewHolder {
        private final Button mButton;

        public final Button getMButton() {
            return this.mButton;
        }

        public MoreViewHolder(View view, KissesAdapter kissesAdapter) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View foundButton = view.findViewById(R.id.btMore);
            Intrinsics.checkNotNullExpressionValue(foundButton, "findViewById(...)");
            Button button = (Button) foundButton;
            this.mButton = button;
            // Hidden from the start. onBindViewHolder makes it visible only while totalCount is
            // larger than the number of loaded kisses.
            button.setVisibility(View.GONE);
            button.setOnClickListener(clicked -> onMoreClicked$handleMoreClick(kissesAdapter, clicked));
        }

        /**
         * Calls next() on the owning fragment, and does nothing when the adapter or its fragment
         * is null.
         */
        private static final void onMoreClicked$handleMoreClick(KissesAdapter kissesAdapter, View view) {
            if ((kissesAdapter != null ? kissesAdapter.fragment : null) != null) {
                kissesAdapter.fragment.next();
            }
        }
    }

    /**
     * Starts with an empty list, list view mode and a total count of 0. The load-more button
     * therefore stays hidden until setTotalCount raises the total above the loaded size.
     */
    public KissesAdapter(KissesFragment kissesFragment) {
        this.fragment = kissesFragment;
        this.kisses = new ArrayList<>();
        this.viewMode = "list";
    }

    public final ArrayList<UserKiss> getKisses() {
        return this.kisses;
    }

    public final void setKisses(ArrayList<UserKiss> kisses) {
        Intrinsics.checkNotNullParameter(kisses, "<set-?>");
        this.kisses = kisses;
    }

    public final void clearData() {
        this.kisses.clear();
    }

    public final String getViewMode() {
        return this.viewMode;
    }

    public final void setViewMode(String viewMode) {
        Intrinsics.checkNotNullParameter(viewMode, "<set-?>");
        this.viewMode = viewMode;
    }


    /**
     * Maps the position equal to the list size to type 1, which onCreateViewHolder builds as the
     * load-more holder; every other position maps to type 0. Example: with 20 kisses, positions 0
     * to 19 are type 0 and position 20 is type 1.
     */
    @Override
    public int getItemViewType(int i) {
        // the position right after the last kiss is the footer
        return i == kisses.size() ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Type 1 inflates the load-more layout. Type 0 and any unknown type both fall back to the
        // card layout, so the first two branches build identical holders.
        if (i == 0) {
            // Inflating against the parent without attaching lets the XML layout params resolve,
            // while RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_card, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(itemView, "inflate(...)");
            return new CardViewHolder(itemView, this);
        } else if (i != 1) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_card, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(itemView, "inflate(...)");
            return new CardViewHolder(itemView, this);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_more, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(itemView, "inflate(...)");
            return new MoreViewHolder(itemView, this);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String nickName;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // Footer: the button shows while totalCount exceeds the loaded count. With 45 total and 20
        // loaded it is VISIBLE. With 20 of 20 it is GONE.
        if (isFooter(i)) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) viewHolder;
            if (this.totalCount > this.kisses.size()) {
                moreViewHolder.getMButton().setVisibility(View.VISIBLE);
            } else {
                moreViewHolder.getMButton().setVisibility(View.GONE);
            }
        } else {
            // Card branch. The kiss is stored on the holder first, because every step below, and
            // the click handler, read it back from the holder.
            CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
            cardViewHolder.setKiss(this.kisses.get(i));
            TextView nameView = cardViewHolder.getNameView();
            UserKiss kiss = cardViewHolder.getKiss();
            // A missing kiss or nickname falls back to the localized "guest" string. The nickname
            // is parsed as HTML in legacy mode, so markup is rendered and entities are decoded.
            if (kiss == null || (nickName = kiss.getNickName()) == null) {
                nickName = LanguagePages.get("guest");
            }
            nameView.setText(HtmlCompat.fromHtml(nickName, 0));
            UserKiss kissWithComment = cardViewHolder.getKiss();
            // The comment line shows only for a non-null, non-empty comment. Example: a comment of
            // "" hides it and "hi" shows it. Every path sets the visibility explicitly, because a
            // recycled holder keeps whatever the previous row set.
            if ((kissWithComment != null ? kissWithComment.getComment() : null) != null) {
                UserKiss kissToCheck = cardViewHolder.getKiss();

                boolean hasComment = false;
                String comment;
                if (kissToCheck != null && (comment = kissToCheck.getComment()) != null ) {
                    if (comment.length() > 0) hasComment = true;

                }
                if (hasComment) {
                    TextView textView = cardViewHolder.getTextView();

                    UserKiss kissForText = cardViewHolder.getKiss();
                    textView.setText(kissForText != null ? kissForText.getComment() : null);
                    cardViewHolder.getTextView().setVisibility(View.VISIBLE);
                } else {
                    cardViewHolder.getTextView().setVisibility(View.GONE);
                }
            } else {
                cardViewHolder.getTextView().setVisibility(View.GONE);
            }
            TextView addonDateView = cardViewHolder.getAddonDateView();
            Utils utils = Utils.INSTANCE;
            UserKiss kissForDate = cardViewHolder.getKiss();
            // The formatted creation date goes into addonDateView. A null kiss passes null to
            // formatDateAndTime.
            addonDateView.setText(utils.formatDateAndTime(kissForDate != null ? kissForDate.getDateCreated() : null));

            boolean hasLogo = false;

            String userLogoUrl;

            UserKiss kissForLogo = cardViewHolder.getKiss();
            // An avatar is requested only for a non-null, non-empty logo URL. Any other case falls
            // through to the default image set further down.
            if (kissForLogo != null && (userLogoUrl = kissForLogo.getUserLogoUrl()) != null) {
                if (userLogoUrl.length() > 0) hasLogo = true;
            }

            if (hasLogo) {
                Fragment fragment = this.fragment;
                // requireActivity throws IllegalStateException when the fragment is not attached,
                // so this null check only covers a missing fragment.
                final FragmentActivity activity = fragment != null ? fragment.requireActivity() : null;
                if (activity != null) {
                    // Tying the request to the activity lets Glide pause or cancel it along with
                    // that activity's lifecycle.
                    RequestManager requestManager = Glide.with(activity);
                    // The request shows user_big while loading and as its error image, decodes at
                    // most 200 by 200 pixels, crops to a circle and targets the avatar view.
                    UserKiss kissForLogoLoad = cardViewHolder.getKiss();
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(kissForLogoLoad != null ? kissForLogoLoad.getUserLogoUrl() : null).listener(new RequestListener<Drawable>() {
                        // On failure this decodes the bundled default avatar, makes it a circular
                        // drawable and sets it directly. Returning true tells Glide the failure is
                        // handled, so the target does not receive the configured error image.
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(target, "target");


                            Resources resources = activity.getResources();
                            // Returning false here leaves the failure to Glide, which then applies
                            // the user_big error image.
                            if (resources == null) {
                                return false;
                            }
                            // show the bundled default avatar instead
                            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_big);
                            RoundedBitmapDrawable defaultAvatar = RoundedBitmapDrawableFactory.create(resources, bitmap);
                            defaultAvatar.setCircular(true);

                            cardViewHolder.getAvatarImage().setImageDrawable(defaultAvatar);
                            return true;
                        }

                        // Returning false lets Glide set the loaded, circle-cropped drawable on
                        // the avatar in the usual way.
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(model, "model");
                            Intrinsics.checkNotNullParameter(target, "target");
                            Intrinsics.checkNotNullParameter(dataSource, "dataSource");
                            return false;
                        }
                    }).placeholder(R.drawable.user_big)).error(R.drawable.user_big)).override(200, 200)).circleCrop()).into(cardViewHolder.getAvatarImage());


                }
            }

            // Clearing first cancels any request still running from a previous row on this
            // recycled view, so a late result cannot replace the default avatar set next.
            if (!hasLogo) {
                Glide.with(cardViewHolder.getAvatarImage()).clear(cardViewHolder.getAvatarImage());
                cardViewHolder.getAvatarImage().setImageResource(R.drawable.user_big);
            }

            boolean hasKissImage = false;
            String userKissUrl;
            UserKiss kissForImage = cardViewHolder.getKiss();
            // The kiss image uses the same rule as the avatar: only a non-null, non-empty URL
            // starts a load.
            if (kissForImage != null && (userKissUrl = kissForImage.getUserKissUrl()) != null) {
                if (userKissUrl.length() > 0) hasKissImage = true;
            }
            if (hasKissImage) {
                Fragment fragment = this.fragment;
                final FragmentActivity activity = fragment != null ? fragment.requireActivity() : null;
                if (activity != null) {
                    // Loaded at 32 by 32 pixels into contentImage, with no placeholder or error
                    // image configured.
                    RequestManager requestManager = Glide.with(activity);
                    UserKiss kissForImageLoad = cardViewHolder.getKiss();
                    ((RequestBuilder) requestManager.load(kissForImageLoad != null ? kissForImageLoad.getUserKissUrl() : null).listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide put the loaded drawable into contentImage as
                        // usual.
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(model, "model");
                            Intrinsics.checkNotNullParameter(target, "target");
                            Intrinsics.checkNotNullParameter(dataSource, "dataSource");
                            return false;
                        }

                        // On failure, if Utils reports no internet connection, the fragment's
                        // current activity (when there is one) is passed to
                        // NavigationHelper.connect. getActivity returns null for a detached
                        // fragment, hence the check. Returning false keeps Glide's own failure
                        // handling.
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(target, "target");
                            if (!Utils.INSTANCE.isConnectedToInternet()) {
                                Fragment fragment = KissesAdapter.this.fragment;
                                FragmentActivity current = fragment != null ? fragment.getActivity() : null;
                                if (current != null) {
                                    NavigationHelper.connect(current);
                                }
                            }
                            return false;
                        }
                    }).override(32, 32)).into(cardViewHolder.getContentImage());
                }
            }

            // Clearing both the pending request and the drawable keeps a recycled row from showing
            // the previous kiss's image.
            if (!hasKissImage) {
                Glide.with(cardViewHolder.getContentImage()).clear(cardViewHolder.getContentImage());
                cardViewHolder.getContentImage().setImageDrawable(null);
            }

            // Gallery mode stacks the avatar above the text at full width with no margins, gives
            // the 8dp status dot 10dp margins on every side, and hides the separator. -1 and -2
            // are MATCH_PARENT and WRAP_CONTENT.
            if (Intrinsics.areEqual(this.viewMode, "gallery")) {
                cardViewHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-1, -2);
                avatarParams.setMargins(0, 0, 0, 0);
                cardViewHolder.getAvatarLayout().setLayoutParams(avatarParams);
                FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                statusParams.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                cardViewHolder.getOnlineStatus().setLayoutParams(statusParams);
                cardViewHolder.getSeparatorView().setVisibility(View.GONE);
            } else {
                // List mode puts a 75dp square avatar beside the text, with a 15dp right margin
                // and a 5dp bottom margin, gives the status dot 5dp margins, and shows the
                // separator. Both branches set the same properties, so a holder that switches
                // modes carries nothing over.
                cardViewHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.dpToPx(75), Utils.dpToPx(75));
                avatarParams.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
                cardViewHolder.getAvatarLayout().setLayoutParams(avatarParams);
                FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
                statusParams.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                cardViewHolder.getOnlineStatus().setLayoutParams(statusParams);
                cardViewHolder.getSeparatorView().setVisibility(View.VISIBLE);
            }

            // Online status, new count, selection and action views are hidden on every card,
            // whatever the mode.
            cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
            cardViewHolder.getNewCount().setVisibility(View.GONE);

            cardViewHolder.getOnlineStatus().setVisibility(View.GONE);
            cardViewHolder.getSelectedView().setVisibility(View.GONE);
            cardViewHolder.getActionsLayout().setVisibility(View.GONE);

            // Resets the cell to full width and wrap-content height on each bind.
            cardViewHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // Bottom padding is 30dp in gallery mode and 20dp otherwise, converted to pixels with
            // dpToPx.
            cardViewHolder.getCellLayout().setPadding(0, 0, 0, Utils.dpToPx(Intrinsics.areEqual(this.viewMode, "gallery") ? 30 : 20));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the loaded kisses. The position equal to this count is the one that
        // getItemViewType and isFooter treat as the footer.
        return this.kisses.size();
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Only stores the value. The footer reads it on its next bind, so the caller must notify the
     * adapter before the button reflects the new total.
     */
    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    /**
     * Uses the same test as getItemViewType, so the cast to MoreViewHolder in onBindViewHolder
     * matches the holder created for that view type.
     */
    public final boolean isFooter(int i) {
        return i == this.kisses.size();
    }
}

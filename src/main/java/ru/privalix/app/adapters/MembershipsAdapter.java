/*
 * Shows subscription cards in a RecyclerView. Each card is inflated from membership_card and
 * filled from a Subscription held in the adapter's own list. Data only grows through updateData,
 * which appends a batch and reports the inserted range; clearData empties the list. Binding puts a
 * localized section title on the first card. For non-default subscriptions it also sets a
 * localized active badge when purchased, and a click that opens the subscription screen by its gid
 * through the held fragment's activity.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.SubscriptionsFragment;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.models.Subscription;

public final class MembershipsAdapter extends RecyclerView.Adapter<MembershipsAdapter.ViewHolder> {
    /**
     * Backing list, created once and changed in place by updateData and clearData; getItemCount
     * returns its size.
     */
    private final ArrayList<Subscription> mDataset;
    /**
     * Supplies the activity for card clicks; when it is null, a null activity is passed to the
     * navigation call.
     */
    private SubscriptionsFragment fragment;

    public MembershipsAdapter(SubscriptionsFragment fragment) {
        this.fragment = fragment;
        this.mDataset = new ArrayList<>();
        // An empty batch changes nothing here, because updateData leaves the list alone and sends
        // no notification when the batch size is zero.
        updateData(new ArrayList<>());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the card's six views once per inflated layout, so each bind reuses them instead of
     * searching the view tree again.
     */
    public static final class CardViewHolder extends ViewHolder {
        private final TextView mTitle;
        private final TextView mName;
        private final TextView mDescription;
        private final TextView mPurchasedGroup;
        private final RelativeLayout mCard;
        private final LinearLayout mLayout;

        public CardViewHolder(View itemView) {
            super(itemView);

            View findViewById = this.itemView.findViewById(R.id.membership_title);
            this.mTitle = (TextView) findViewById;

            View findViewById2 = this.itemView.findViewById(R.id.membership_name);
            this.mName = (TextView) findViewById2;

            View findViewById3 = this.itemView.findViewById(R.id.membership_description);
            this.mDescription = (TextView) findViewById3;

            View findViewById4 = this.itemView.findViewById(R.id.tvPurchasedGroup);
            this.mPurchasedGroup = (TextView) findViewById4;

            View findViewById5 = this.itemView.findViewById(R.id.membership_box);
            this.mCard = (RelativeLayout) findViewById5;

            View findViewById6 = this.itemView.findViewById(R.id.layout);
            this.mLayout = (LinearLayout) findViewById6;
        }

        public final RelativeLayout getMCard() {
            return mCard;
        }

        public final TextView getMDescription() {
            return mDescription;
        }

        public final LinearLayout getMLayout() {
            return mLayout;
        }

        public final TextView getMName() {
            return mName;
        }

        public final TextView getMPurchasedGroup() {
            return mPurchasedGroup;
        }

        public final TextView getMTitle() {
            return mTitle;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.membership_card, parent, false);

        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns CardViewHolder instances.
        CardViewHolder cardHolder = (CardViewHolder) holder;
        Subscription subscription = mDataset.get(position);

        // Only the first card carries the section title
        if (position == 0) {
            cardHolder.getMTitle().setText(LanguagePages.get("page_memberships"));
            cardHolder.getMTitle().setVisibility(View.VISIBLE);
        } else {
            // Hiding the title matters on recycled holders: one that once showed position 0 would
            // otherwise keep its title at a later position.
            cardHolder.getMTitle().setVisibility(View.GONE);
        }

        cardHolder.getMName().setText(subscription.getName());
        cardHolder.getMDescription().setText(subscription.getDescription());

        // Only a default flag equal to Boolean.TRUE skips the badge and the click handler; a null
        // or false flag counts as non-default.
        if (!Objects.equals(subscription.getDefault(), Boolean.TRUE)) {
            Boolean purchasedValue = subscription.getPurchased();
            // A null purchased flag is treated as not purchased.
            boolean purchased = purchasedValue != null && purchasedValue;
            if (purchased) {
                cardHolder.getMPurchasedGroup().setText(LanguagePages.get("text_active"));
                cardHolder.getMPurchasedGroup().setVisibility(View.VISIBLE);
            }

            // The fragment is read when the card is clicked, not when it is bound, so a later
            // setFragment changes which activity is used.
            cardHolder.getMCard().setOnClickListener(v ->
                    NavigationHelper.subscription(fragment != null ? fragment.getActivity() : null, subscription.getGid()));
        }

        // Resets the card layout to the parent's full width and its content's height on every
        // bind.
        cardHolder.getMLayout().setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public final void updateData(ArrayList<Subscription> data) {
        // Appends the batch after the existing items and reports only that range. For example, 3
        // items plus a batch of 2 inserts positions 3 and 4.
        int count = data.size();
        if (count > 0) {
            int previousCount = getItemCount();
            mDataset.addAll(data);
            notifyItemRangeInserted(previousCount, count);
        }
    }

    /**
     * Empties the backing list without notifying the adapter, so the caller must send a change
     * notification itself.
     */
    public final void clearData() {
        mDataset.clear();
    }

    public final SubscriptionsFragment getFragment() {
        return fragment;
    }

    public final void setFragment(SubscriptionsFragment fragment) {
        this.fragment = fragment;
    }
}

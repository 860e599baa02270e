/*
 * Feeds a RecyclerView with withdrawal requests and draws each one as a card showing its creation
 * date, amount, optional comment and status text. onCreateViewHolder inflates the
 * withdrawal_request layout into a CardViewHolder, which looks up its child views once.
 * onBindViewHolder then fills those views from the request at the given position in items. Labels
 * come from LanguagePages keys and the amount uses the currency from SettingsHelper. The list,
 * activity and total count are plain mutable fields that callers replace through setters.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.activities.WithdrawalHistoryActivity;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.WithdrawalRequest;


public final class WithdrawalHistoryAdapter extends RecyclerView.Adapter<WithdrawalHistoryAdapter.ViewHolder> {
    private WithdrawalHistoryActivity activity;
    private ArrayList<WithdrawalRequest> items;
    /**
     * Stored and returned as set, but getItemCount uses items.size() rather than this value, so it
     * can differ from the number of rows shown.
     */
    private int totalCount;

    public WithdrawalHistoryAdapter(WithdrawalHistoryActivity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    /**
     * Base holder type the adapter is declared with. It adds nothing to RecyclerView.ViewHolder,
     * and every holder this adapter creates is the CardViewHolder subclass.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class CardViewHolder extends ViewHolder {
        private CardView cardView;
        private LinearLayout cellLayout;
        private TextView dateView;
        private TextView nameView;
        /**
         * The request last bound to this holder; it is set in onBindViewHolder and replaced when
         * the holder is recycled for another row.
         */
        private WithdrawalRequest request;
        private final View separatorView;
        private TextView statusView;
        private TextView textView;

        /**
         * Resolves each child view by id once, so binding does not search the view tree again for
         * every row.
         */
        public CardViewHolder(View itemView, WithdrawalHistoryAdapter adapter) {
            super(itemView);
            View findViewById = itemView.findViewById(R.id.card);
            this.cardView = (CardView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.name);
            this.nameView = (TextView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.text);
            this.textView = (TextView) findViewById3;
            View findViewById4 = itemView.findViewById(R.id.status);
            this.statusView = (TextView) findViewById4;
            View findViewById5 = itemView.findViewById(R.id.date);
            this.dateView = (TextView) findViewById5;
            View findViewById6 = itemView.findViewById(R.id.layout);
            this.cellLayout = (LinearLayout) findViewById6;
            View findViewById7 = itemView.findViewById(R.id.separator);
            this.separatorView = findViewById7;
        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public final void setCardView(CardView cardView) {
            this.cardView = cardView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final void setNameView(TextView textView) {
            this.nameView = textView;
        }

        public final TextView getTextView() {
            return this.textView;
        }

        public final void setTextView(TextView textView) {
            this.textView = textView;
        }

        public final TextView getStatusView() {
            return this.statusView;
        }

        public final void setStatusView(TextView textView) {
            this.statusView = textView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final void setDateView(TextView textView) {
            this.dateView = textView;
        }

        public final LinearLayout getCellLayout() {
            return this.cellLayout;
        }

        public final void setCellLayout(LinearLayout linearLayout) {
            this.cellLayout = linearLayout;
        }

        public final View getSeparatorView() {
            return this.separatorView;
        }

        public final WithdrawalRequest getRequest() {
            return this.request;
        }

        public final void setRequest(WithdrawalRequest withdrawalRequest) {
            this.request = withdrawalRequest;
        }

        @Override
        public final void finalize() {
        }
    }

    public final WithdrawalHistoryActivity getActivity() {
        return this.activity;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final ArrayList<WithdrawalRequest> getItems() {
        return this.items;
    }

    public final void setActivity(WithdrawalHistoryActivity withdrawalHistoryActivity) {
        this.activity = withdrawalHistoryActivity;
    }

    /**
     * Keeps the given list itself as the data source. Nothing here notifies the RecyclerView, so
     * refreshing after replacing or changing the list is up to the caller.
     */
    public final void setItems(ArrayList<WithdrawalRequest> arrayList) {
        this.items = arrayList;
    }

    public final void setTotalCount(int i) {
        this.totalCount = i;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        String formatPrice;
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder instances.
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        cardViewHolder.setRequest(this.items.get(i));
        TextView dateView = cardViewHolder.getDateView();
        Utils utils = Utils.INSTANCE;
        WithdrawalRequest request = cardViewHolder.getRequest();
        // A null request, or one without a creation time, passes null to the date formatter.
        dateView.setText(utils.formatDateAndTime(request != null ? request.getCreated() : null));
        TextView nameView = cardViewHolder.getNameView();
        StringBuilder amountText = new StringBuilder();
        amountText.append(LanguagePages.get("amount"));
        amountText.append(": ");
        Float amount = request != null ? request.getAmount() : null;
        // Only an amount strictly above zero is formatted; for example, 150.0 becomes a price in
        // the configured currency, while null, 0 or a negative value shows the "unknown" label.
        boolean hasAmount = amount != null && Float.compare(amount.floatValue(), 0) == 1;
        if (hasAmount) {
            formatPrice = Utils.formatPrice(amount.floatValue(), SettingsHelper.INSTANCE.getCurrency());
        } else {
            formatPrice = LanguagePages.get("unknown");
        }
        amountText.append(formatPrice);
        nameView.setText(amountText.toString());
        CharSequence comment = request != null ? request.getComment() : null;
        // Holders are recycled, so both branches must set the visibility. An empty comment hides
        // the line.
        boolean hasComment = comment != null && comment.length() > 0;
        if (hasComment) {
            TextView textView = cardViewHolder.getTextView();
            StringBuilder commentText = new StringBuilder();
            commentText.append(LanguagePages.get("text_comment"));
            commentText.append(": ");
            commentText.append(comment);
            textView.setText(commentText.toString());
            cardViewHolder.getTextView().setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.getTextView().setVisibility(View.GONE);
        }
        TextView statusView = cardViewHolder.getStatusView();
        StringBuilder statusText = new StringBuilder();
        statusText.append(LanguagePages.get("status"));
        statusText.append(": ");
        Integer status = request != null ? request.getStatus() : null;
        // The status number picks the label key, so status 2 reads withdrawal_status_2; a missing
        // status falls back to withdrawal_status_0.
        statusText.append(LanguagePages.get("withdrawal_status_" + (status != null ? status.intValue() : 0)));
        statusView.setText(statusText.toString());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the cell spans the full width and its
        // height fits the card.
        cardViewHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Every row gets 20 dp of padding below it, and only position 0 also gets 20 dp on top, so
        // the list opens with a gap without doubling the space between cards.
        cardViewHolder.getCellLayout().setPadding(0, i == 0 ? Utils.dpToPx(20) : 0, 0, Utils.dpToPx(20));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself. The
        // view type is ignored, so every row uses the same layout.
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.withdrawal_request, parent, false), this);
    }
}

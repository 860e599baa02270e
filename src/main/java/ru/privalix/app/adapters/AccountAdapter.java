/*
 * Lists InApp purchase options as cards showing a name and a price, and keeps one card
 * highlighted. onCreateViewHolder only builds CardViewHolder instances, which onBindViewHolder
 * casts back to fill the name, price, margins and background. Tapping a card stores its bound
 * position as the adapter's selected index and calls notifyDataSetChanged, so every visible card
 * is rebound and the old and new selections swap backgrounds. The selection starts at 0, so the
 * first item is highlighted before any tap.
 */
package ru.privalix.app.adapters;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import ru.privalix.app.R;
import ru.privalix.app.activities.AccountActivity;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.InApp;

import kotlin.jvm.internal.Intrinsics;

public final class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    private AccountActivity activity;
    private List<InApp> items;
    /**
     * Not bounds-checked: an index outside the list simply matches no card, leaving none
     * highlighted.
     */
    private int selected;

    public AccountAdapter(AccountActivity accountActivity, List<InApp> list) {
        Intrinsics.checkNotNullParameter(accountActivity, "activity");
        Intrinsics.checkNotNullParameter(list, "items");
        this.activity = accountActivity;
        this.items = list;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // The cast holds because onCreateViewHolder returns only CardViewHolder.
        final CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        InApp inApp = this.items.get(i);
        // Stored so the holder's click listener knows which index to select; it is updated on
        // every rebind of a recycled holder.
        cardViewHolder.setPosition(i);
        TextView nameView = cardViewHolder.getNameView();
        String name = inApp.getName();
        // Each space becomes <br> and the result is parsed as HTML, so a name like Gold Pack shows
        // on two lines; a null name falls back to the localized "unknown" text.
        nameView.setText(new SpannableStringBuilder(HtmlCompat.fromHtml(name != null ? name.replace(" ", "<br>") : LanguagePages.get("unknown"), 0)));
        Float price = inApp.getPrice();
        // A null price counts as 0; any value not above 0 shows the localized "free" text,
        // otherwise the price is formatted in SettingsHelper's currency.
        double d = Convert.doubleValue(price != null ? price.floatValue() : 0.0f);
        cardViewHolder.getAmountView().setText(d > 0.0d ? Utils.formatPrice(d, SettingsHelper.INSTANCE.getCurrency()) : LanguagePages.get("free"));
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height; fresh params on each bind keep
        // recycled cards from carrying old margins.
        ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(-2, -1);
        // Position 0 has no left margin, later cards a 5dp gap, and every card a 20dp bottom
        // margin; for example position 2 gets (5dp, 0, 0, 20dp).
        layoutParams.setMargins(i > 0 ? Utils.dpToPx(5) : 0, 0, 0, Utils.dpToPx(20));
        cardViewHolder.getCellLayout().setLayoutParams(layoutParams);
        cardViewHolder.getCellLayout().setBackgroundResource(i == this.selected ? R.drawable.inapp_active : R.drawable.inapp_inactive);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches holder views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_pack, viewGroup, false);
        return new CardViewHolder(view, this);
    }

    public final AccountActivity getActivity() {
        return this.activity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final List<InApp> getItems() {
        return this.items;
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void setActivity(AccountActivity accountActivity) {
        Intrinsics.checkNotNullParameter(accountActivity, "<set-?>");
        this.activity = accountActivity;
    }

    public final void setItems(List<InApp> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.items = list;
    }

    public final void setSelected(int i) {
        this.selected = i;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Base holder keeping the adapter it was created for.
         */
        private AccountAdapter adapter;

        public ViewHolder(View view, AccountAdapter accountAdapter) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            Intrinsics.checkNotNullParameter(accountAdapter, "adapter");
            this.adapter = accountAdapter;
        }

        public final AccountAdapter getAdapter() {
            return this.adapter;
        }

        public final void setAdapter(AccountAdapter accountAdapter) {
            Intrinsics.checkNotNullParameter(accountAdapter, "<set-?>");
            this.adapter = accountAdapter;
        }
    }

    public static final class CardViewHolder extends ViewHolder {
        private final TextView amountView;
        private final LinearLayout cellLayout;
        private ProductDetails item;
        private final TextView nameView;
        /**
         * Null until the first bind; read at click time, so a recycled holder selects the row it
         * now shows.
         */
        private Integer position;

        public CardViewHolder(View view, final AccountAdapter accountAdapter) {
            super(view, accountAdapter);
            Intrinsics.checkNotNullParameter(view, "itemView");
            Intrinsics.checkNotNullParameter(accountAdapter, "adapter");
            View findViewById = view.findViewById(R.id.name);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.nameView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.amount);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
            this.amountView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.layout);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
            LinearLayout linearLayout = (LinearLayout) findViewById3;
            this.cellLayout = linearLayout;
            // One listener per holder, set at creation; a tap before any bind would select index
            // 0.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    Integer num = CardViewHolder.this.position;
                    accountAdapter.setSelected(num != null ? num.intValue() : 0);
                    // Rebinding all items is what removes the highlight from the previously
                    // selected card.
                    accountAdapter.notifyDataSetChanged();
                }
            });
        }

        public final TextView getAmountView() {
            return this.amountView;
        }

        public final LinearLayout getCellLayout() {
            return this.cellLayout;
        }

        public final ProductDetails getItem() {
            return this.item;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        /**
         * Not named getPosition, which would clash with the final getPosition inherited from
         * RecyclerView.ViewHolder.
         */
        public final Integer getItemPosition() {
            return this.position;
        }

        public final void setItem(ProductDetails productDetails) {
            this.item = productDetails;
        }

        public final void setPosition(Integer num) {
            this.position = num;
        }
    }
}

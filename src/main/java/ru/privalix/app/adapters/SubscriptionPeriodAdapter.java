/*
 * Shows subscription periods as selectable cards in a RecyclerView, each with a period label and a
 * price. For each card it looks up a matching InApp by group id, period id and the signed-in
 * user's type code, then the ProductDetails whose product id equals that InApp's sku. When a
 * product is found its first offer supplies the price; otherwise the period's own price is
 * formatted in the settings currency. The selected index lives in the adapter: a card click
 * updates it, calls the activity's changePeriod, and redraws every card so only the selected one
 * gets the active background.
 */
package ru.privalix.app.adapters;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.SubscriptionActivity;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.InApp;
import ru.privalix.app.models.SubscriptionPeriod;
import ru.privalix.app.models.UserType;

public final class SubscriptionPeriodAdapter extends RecyclerView.Adapter<SubscriptionPeriodAdapter.ViewHolder> {
   /**
    * Index into periods of the highlighted card; it starts at 0, so the first period is
    * highlighted until a card is clicked.
    */
   private int selected;
   private SubscriptionActivity activity;
   private String groupGid;
   /**
    * The item count comes from periods alone. Products and inapps are searched on each bind, and
    * the setters do not notify the RecyclerView, so replacing any list only shows once the cards
    * are rebound.
    */
   private List<SubscriptionPeriod> periods;
   private List<ProductDetails> products;
   private List<InApp> inapps;

   public static class ViewHolder extends RecyclerView.ViewHolder {
      private SubscriptionPeriodAdapter adapter;

      public ViewHolder(View itemView, SubscriptionPeriodAdapter adapter) {
         super(itemView);
         this.adapter = adapter;
      }

      public final SubscriptionPeriodAdapter getAdapter() {
         return this.adapter;
      }

      public final void setAdapter(SubscriptionPeriodAdapter adapter) {
         this.adapter = adapter;
      }
   }

   public static final class CardViewHolder extends ViewHolder {
      private final TextView nameView;
      private final TextView amountView;
      private final LinearLayout cellLayout;
      /**
       * Adapter position saved at bind time; it stays null until the holder is bound at a position
       * inside periods.
       */
      private Integer position;

      public CardViewHolder(View itemView, SubscriptionPeriodAdapter adapter) {
         super(itemView, adapter);
         View view = itemView.findViewById(R.id.name);
         this.nameView = (TextView)view;
         view = itemView.findViewById(R.id.amount);
         this.amountView = (TextView)view;
         view = itemView.findViewById(R.id.layout);
         this.cellLayout = (LinearLayout)view;
         this.cellLayout.setOnClickListener(clickedView -> onCellClick(adapter, this, clickedView));
      }

      public final TextView getNameView() {
         return this.nameView;
      }

      public final TextView getAmountView() {
         return this.amountView;
      }

      public final LinearLayout getCellLayout() {
         return this.cellLayout;
      }

      public final Integer getBoundPosition() {
         return this.position;
      }

      public final void setPosition(Integer position) {
         this.position = position;
      }

      // Selects the clicked period and redraws all cells.
      private static void onCellClick(SubscriptionPeriodAdapter adapter, CardViewHolder holder, View view) {
         // A holder clicked before being bound has no position and selects the first period. The
         // index is stored before changePeriod runs, so the activity can already read it through
         // getSelected. Every item is notified so the previously selected card also loses its
         // active background.
         Integer position = holder.position;
         adapter.setSelected(position != null ? position : 0);
         adapter.getActivity().changePeriod();
         adapter.notifyItemRangeChanged(0, adapter.getItemCount());
      }
   }

   public SubscriptionPeriodAdapter(SubscriptionActivity activity, String groupGid, List<SubscriptionPeriod> periods, List<ProductDetails> products, List<InApp> inapps) {
      super();
      this.activity = activity;
      this.groupGid = groupGid;
      this.periods = periods;
      this.products = products;
      this.inapps = inapps;
   }

   public final SubscriptionActivity getActivity() {
      return this.activity;
   }

   public final int getSelected() {
      return this.selected;
   }

   public final void setSelected(int selected) {
      this.selected = selected;
   }

   public final String getGroupGid() {
      return this.groupGid;
   }

   public final void setGroupGid(String groupGid) {
      this.groupGid = groupGid;
   }

   public final List<SubscriptionPeriod> getPeriods() {
      return this.periods;
   }

   public final List<ProductDetails> getProducts() {
      return this.products;
   }

   public final List<InApp> getInapps() {
      return this.inapps;
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcription_period, parent, false);
      return new CardViewHolder(view, this);
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {
      // onCreateViewHolder only creates CardViewHolder, so this branch only guards the cast.
      CardViewHolder cardHolder = holder instanceof CardViewHolder ? (CardViewHolder)holder : null;
      if (cardHolder == null) {
         return;
      } else {
         // Positions past the end of periods are skipped, and the holder keeps whatever it showed
         // before.
         if (position < this.periods.size()) {
            cardHolder.setPosition(position);
            SubscriptionPeriod periodItem = this.periods.get(position);
            Object periodValue = periodItem.getPeriod();
            String period = (periodValue == null ? LanguagePages.get("unknown") : periodValue).toString();
            String name = period + '\n' + LanguagePages.get("days");
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(name);
            // The span starts one past the period text to skip the newline. For period 30 the text
            // is 30, a newline, then the days word, so startPosition is 2 and the 15 dp size
            // covers index 3 to the end, leaving the number at the view's own size.
            int startPosition = period.length();
            int endPosition = (period + '\n' + LanguagePages.get("days")).length();
            spanBuilder.setSpan(new AbsoluteSizeSpan(Utils.dpToPx(15)), startPosition + 1, endPosition, 33);
            cardHolder.getNameView().setText(spanBuilder);
            // A null product means no InApp or no product matched, and the period's own price is
            // used instead.
            ProductDetails productDetails = this.getProduct(periodItem);
            String amount;
            if (productDetails != null) {
               TextView amountView = cardHolder.getAmountView();
               List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
               ProductDetails.SubscriptionOfferDetails offerDetails;
               ProductDetails.PricingPhases pricingPhases;
               List<ProductDetails.PricingPhase> pricingPhaseList;
               ProductDetails.PricingPhase pricingPhase;
               // The store price comes from the first subscription offer and its first pricing
               // phase. A null at any link in that chain shows the not available text.
               if (offerDetailsList == null
                     || (offerDetails = offerDetailsList.get(0)) == null
                     || (pricingPhases = offerDetails.getPricingPhases()) == null
                     || (pricingPhaseList = pricingPhases.getPricingPhaseList()) == null
                     || (pricingPhase = pricingPhaseList.get(0)) == null
                     || (amount = pricingPhase.getFormattedPrice()) == null) {
                  amount = LanguagePages.get("not_available");
               }

               amountView.setText(amount);
            } else {
               TextView amountView = cardHolder.getAmountView();
               Float price = periodItem.getPrice();
               // A null, zero or negative price shows not available instead of a formatted amount.
               if (price != null && price > (float)0) {
                  double priceValue = Convert.doubleValue(periodItem.getPrice());
                  amount = Utils.formatPrice(priceValue, SettingsHelper.INSTANCE.getCurrency());
               } else {
                  amount = LanguagePages.get("not_available");
               }

               amountView.setText(amount);
            }

            // The params are rebuilt on every bind, matching the parent both ways with a 15 dp
            // bottom margin. The left margin works out to zero for every position.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -1);
            params.setMargins(position > 0 ? Utils.dpToPx(0) : 0, 0, 0, Utils.dpToPx(15));
            cardHolder.getCellLayout().setLayoutParams(params);
            // Comparing against selected on each bind is what moves the highlight after
            // onCellClick notifies all items.
            cardHolder.getCellLayout().setBackgroundResource(position == this.selected ? R.drawable.inapp_active : R.drawable.inapp_inactive);
         }

      }
   }

   @Override
   public int getItemCount() {
      return this.periods.size();
   }

   public final void setActivity(SubscriptionActivity activity) {
      this.activity = activity;
   }

   public final void setPeriods(List<SubscriptionPeriod> periods) {
      this.periods = periods;
   }

   public final void setProducts(List<ProductDetails> products) {
      this.products = products;
   }

   public final void setInapps(List<InApp> inapps) {
      this.inapps = inapps;
   }

   // An in-app matches by group and period id, optionally combined with the user type code.
   private final InApp getInApp(SubscriptionPeriod periodItem) {
      // Reads the stored auth data once per bound card. A missing user type gives a null code,
      // which string concatenation turns into the text null inside the keys.
      UserType userType = AuthHelper.INSTANCE.load().getUserType();
      String userTypeCode = userType != null ? userType.getCode() : null;
      Integer id = periodItem.getId();
      // A period with a null or non-positive id never matches an InApp.
      if (id != null && id > 0) {
         for (InApp inApp : this.inapps) {
            // Three key shapes are tried for each InApp, and the first InApp in list order that
            // matches any of them wins. For group g1, user type code pro and period id 7, the keys
            // are g1_7, g1_pro_7 and pro_g1_7.
            if (Objects.equals(inApp.getGroupPeriodId(), this.groupGid + '_' + periodItem.getId())
                  || Objects.equals(inApp.getGroupPeriodId(), this.groupGid + '_' + userTypeCode + '_' + periodItem.getId())
                  || Objects.equals(inApp.getGroupPeriodId(), userTypeCode + '_' + this.groupGid + '_' + periodItem.getId())) {
               // Writes the period name onto the matched InApp itself, so the object held in
               // inapps is changed as well as returned.
               inApp.setName(periodItem.getName());
               return inApp;
            }
         }
      }

      return null;
   }

   public final ProductDetails getProduct(SubscriptionPeriod periodItem) {
      ProductDetails result = null;
      InApp inApp = this.getInApp(periodItem);
      if (inApp != null) {
         // Keeps the first product whose product id equals the InApp's sku. The result is null
         // when no InApp matched or no product has that id.
         for (ProductDetails product : this.getProducts()) {
            if (Objects.equals(product.getProductId(), inApp.getSku())) {
               result = product;
               break;
            }
         }
      }

      return result;
   }
}

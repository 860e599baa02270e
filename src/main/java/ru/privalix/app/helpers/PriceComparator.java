/*
 * Supplies the price order that InAppManager.loadDetails applies to the Play product details
 * before passing them to callers; the model fixed at construction decides which price field every
 * comparison reads.
 */
package ru.privalix.app.helpers;

import com.android.billingclient.api.ProductDetails;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Orders products by price: the first pricing phase of the first offer for subscriptions,
 * the one-time offer price otherwise. A missing price counts as 0.
 */
final class PriceComparator implements Comparator<ProductDetails> {
    /**
     * Only the value "subscription" selects subscription pricing; any other value, null included,
     * reads the one-time offer price.
     */
    final String model;

    PriceComparator(String model) {
        this.model = model;
    }

    @Override
    public int compare(ProductDetails first, ProductDetails second) {
        int comparison;
        if (Objects.equals(model, "subscription")) {
            // Reads the first pricing phase of the first offer. For an offer that starts with an
            // introductory phase, that phase's price is what gets compared, not the recurring one.
            // Example: a first phase of 0 micros against 4990000 micros sorts the first product
            // ahead.
            long firstPrice = 0;
            List<ProductDetails.SubscriptionOfferDetails> details = first.getSubscriptionOfferDetails();
            if (details != null) {
                ProductDetails.SubscriptionOfferDetails details1 = details.get(0);
                if (details1 != null) {
                    ProductDetails.PricingPhases pricingPhases = details1.getPricingPhases();
                    if (pricingPhases != null) {
                        List<ProductDetails.PricingPhase> phaseList = pricingPhases.getPricingPhaseList();
                        if (phaseList != null) {
                            ProductDetails.PricingPhase phase = phaseList.get(0);
                            if (phase != null) {
                                firstPrice = phase.getPriceAmountMicros();
                            }
                        }
                    }
                }
            }
            long secondPrice = 0;
            List<ProductDetails.SubscriptionOfferDetails> details2 = second.getSubscriptionOfferDetails();
            if (details2 != null) {
                ProductDetails.SubscriptionOfferDetails details3 = details2.get(0);
                if (details3 != null) {
                    ProductDetails.PricingPhases pricingPhases = details3.getPricingPhases();
                    if (pricingPhases != null) {
                        List<ProductDetails.PricingPhase> phaseList = pricingPhases.getPricingPhaseList();
                        if (phaseList != null) {
                            ProductDetails.PricingPhase phase = phaseList.get(0);
                            if (phase != null) {
                                secondPrice = phase.getPriceAmountMicros();
                            }
                        }
                    }
                }
            }
            // Long.compare returns the sign directly and avoids the overflow risk of subtracting
            // micros.
            comparison = Long.compare(firstPrice, secondPrice);
        } else {
            // Products without one-time offer details read 0 here, so under a non-subscription
            // model they compare equal to each other and sort ahead of any priced product.
            ProductDetails.OneTimePurchaseOfferDetails details4 = first.getOneTimePurchaseOfferDetails();
            long firstPrice = 0;
            if (details4 != null) {
                firstPrice = details4.getPriceAmountMicros();
            }
            ProductDetails.OneTimePurchaseOfferDetails details5 = second.getOneTimePurchaseOfferDetails();
            long secondPrice = 0;
            if (details5 != null) {
                secondPrice = details5.getPriceAmountMicros();
            }
            comparison = Long.compare(firstPrice, secondPrice);
        }
        return comparison;
    }

}

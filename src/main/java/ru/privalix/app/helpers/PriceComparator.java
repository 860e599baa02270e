package ru.privalix.app.helpers;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;
import java.util.Objects;

/**
 * Orders products by price: the subscription price for subscriptions, the one-time price otherwise
 * (billing 4 gives one price per product, so both read the same value).
 */
final class PriceComparator implements Comparator<SkuDetails> {
    /**
     * "subscription" selects subscription pricing; any other value uses one-time pricing.
     */
    final String model;

    PriceComparator(String model) {
        this.model = model;
    }

    @Override
    public int compare(SkuDetails first, SkuDetails second) {
        int comparison;
        // Prices are compared in micros, e.g. 99.00 is 99000000, so long comparison keeps full
        // precision.
        if (Objects.equals(model, "subscription")) {
            long firstPrice = first.getPriceAmountMicros();
            long secondPrice = second.getPriceAmountMicros();
            // Long.compare avoids the overflow that subtracting two micros values and casting to
            // int would cause.
            comparison = Long.compare(firstPrice, secondPrice);
        } else {
            long firstPrice = first.getPriceAmountMicros();
            long secondPrice = second.getPriceAmountMicros();
            comparison = Long.compare(firstPrice, secondPrice);
        }
        return comparison;
    }

}

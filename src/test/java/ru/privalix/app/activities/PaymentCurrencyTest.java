/*
 * Opens PaymentActivity directly through NavigationHelper.payment with a null argument. It checks
 * that the currency spinner holds exactly two entries and that EUR can be selected.
 */
package ru.privalix.app.activities;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.privalix.app.R;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.host.AppTest;

/** The payment currency: PaymentActivity (NavigationHelper.payment; no screen calls it) offers the server's currencies. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCurrencyTest extends AppTest {
    @Test
    public void theServersCurrenciesAreOffered() {
        host.enter("julia@example.org");
        NavigationHelper.payment(host.current(), null);
        // The activity was started outside a host action, so idle lets it open before its class
        // and views are read.
        host.idle();
        assertEquals(PaymentActivity.class, host.current().getClass());
        Spinner currency = host.current().findViewById(R.id.currency);
        // Two is the number of currencies the test backend offers.
        assertEquals(2, currency.getAdapter().getCount());
        host.select("currency", "EUR");
        assertEquals("EUR", currency.getSelectedItem());
    }
}

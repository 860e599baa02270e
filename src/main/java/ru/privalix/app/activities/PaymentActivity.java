/*
 * Screen for adding money. It requires a logged-in user, loads the available currencies from the
 * payments API and fills a spinner with them. onCreate and onResume both send a logged-out user to
 * the login screen, and in that case onCreate stops before it looks up any views. On success,
 * setCurrencies builds the spinner adapter from the currency GUIDs and keeps a lowercase copy in
 * mCurrencies; on failure, the errors appear in a snackbar. The screen reports back navigation on,
 * bottom navigation off, and hides every menu item.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Locale;

import ru.privalix.app.R;
import ru.privalix.app.api.PaymentsApiClient;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.Currency;

import androidx.appcompat.app.ActionBar;

public final class PaymentActivity extends BaseActivity {

    private static final String PAYMENT_FORM = "payment_form";
    public static final Companion Companion = new Companion();
    private Spinner mCurrencyView;
    private TextView currencyLabel;
    /**
     * Lowercase GUIDs in the same order as the spinner entries, so one spinner position indexes
     * both.
     */
    private String[] mCurrencies;

    private void setCurrencies(final Currency[] currencies) {
        final ArrayList<String> currs_display = new ArrayList<>();
        final ArrayList<String> currs = new ArrayList<>();

        for (final Currency currency : currencies) {
            final String guid = currency.getGUID();
            // A currency without a GUID is left out of both lists, which keeps their positions
            // aligned: GUIDs {"USD", null, "EUR"} give spinner entries {"USD", "EUR"} and
            // mCurrencies {"usd", "eur"}.
            if (guid != null) {
                currs_display.add(guid.toLowerCase(Locale.ROOT));
                currs.add(guid);
            }
        }

        mCurrencies = currs_display.toArray(new String[0]);
        // toArray has already copied the entries into a new array, so clearing the list leaves
        // mCurrencies unchanged.
        currs_display.clear();

        // The spinner shows the GUIDs in their original case.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, currs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mCurrencyView != null) mCurrencyView.setAdapter(adapter);
    }

    private AutoCompleteTextView mAmountView;

    @Override
    public void close() {
        Utils.hideKeyboard(this);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_money);

        // Set before the login check, so it holds an empty array even when onCreate returns early
        // for a logged-out user.
        mCurrencies = new String[0];

        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            // Returning here leaves the view fields null, which is why later code checks them
            // before use.
            return;
        }

        mAmountView = findViewById(R.id.amount);

        currencyLabel = findViewById(R.id.lb_currency);
        mCurrencyView = findViewById(R.id.currency);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(LanguagePages.get("page_payment"));
        if (currencyLabel != null) currencyLabel.setText(LanguagePages.get("field_currency"));

        populateData();
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        final int len = menu.size();
        for (int i = 0; i < len; i++) {
            // Each item is hidden before the base class prepares the menu, so this screen shows no
            // menu actions.
            menu.getItem(i).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume, so a user who is logged out while the screen is in the
        // background is sent back to login.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
        }
    }

    private void populateData() {
        PaymentsApiClient.currencies(new PaymentsApiClient.CurrenciesResponse() {
            @Override
            public void onSuccess(Currency[] currencies) {
                setCurrencies(currencies);
            }

            @Override
            public void onFailure(String[] err) {
                NotificationHelper.Companion.snackbar(PaymentActivity.this, R.id.content, err);
            }
        });
    }

    /**
     * Starts true, so this screen reports back navigation as enabled until setBackNavigation
     * changes it.
     */
    private boolean isBackNavigation = true;

    @Override
    public boolean isBackNavigation() {
        return isBackNavigation;
    }

    @Override
    public void setBackNavigation(boolean state) {
        isBackNavigation = state;
    }

    /**
     * Starts false, so this screen reports no bottom navigation until setBottomNavigation changes
     * it.
     */
    private boolean isBottomNavigation = false;

    @Override
    public boolean isBottomNavigation() {
        return isBottomNavigation;
    }

    @Override
    public void setBottomNavigation(final boolean state) {
        isBottomNavigation = state;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

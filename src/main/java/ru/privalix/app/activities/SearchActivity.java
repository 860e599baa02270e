/*
 * Shows a search filter form and turns its inputs into a map of string filters that SettingsHelper
 * stores, then closes with a result code. onCreate checks login, binds views in setupUI, loads the
 * stored map and fills the form from it: looking-for type, age range, online state, one location
 * level whose name CountriesApiClient looks up, and a radius converted from meters to miles. It
 * then asks FieldEditorApiClient for the "advanced_search" fields and shows each as a
 * FieldFragment. onResume attaches the click and slider listeners and onPause removes them again.
 * attemptSearch reads every input back, puts non-empty values into the map, removes keys for empty
 * ones, merges each field fragment's request parameters, saves the map and finishes with
 * RESULT_OK, while close finishes with RESULT_CANCELED.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.api.CountriesApiClient;
import ru.privalix.app.api.FieldEditorApiClient;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.dialogs.LocationAutocompleteDialogFragment;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.helpers.widgets.FlexBoxRadioGroup;
import ru.privalix.app.helpers.widgets.LookingUserTypesWidget;
import ru.privalix.app.models.City;
import ru.privalix.app.models.Country;
import ru.privalix.app.models.Region;
import ru.privalix.app.models.fieldeditor.BaseField;
import ru.privalix.app.models.fieldeditor.FormField;

public final class SearchActivity extends BaseActivity {
    /**
     * Filter keys mapped to string values. onCreate replaces it with the stored map and
     * attemptSearch writes it back, so keys this form never touches survive a save unchanged.
     */
    private HashMap<String, String> filters = new HashMap<>();
    /**
     * Search radius in miles. onCreate clamps it to 1..500, and the slider listener changes it
     * only once a value has held for a second.
     */
    private int radius;
    /**
     * Kept in a field so that onPause removes the very instance that onResume added to the slider.
     */
    private Slider.OnChangeListener distanceChangeListener;
    /**
     * Form definitions from the last successful "advanced_search" response; it stays null until
     * one arrives.
     */
    private ArrayList<FormField> fields;
    private boolean locationFormOpen;
    /**
     * The chosen location. An empty code and zero ids mean "not set", and the location click
     * handler treats any one of the three being set as "a location is chosen".
     */
    private String countryCode = "";
    private int regionId;
    private int cityId;
    /**
     * One entry per advanced field shown by populateFields; attemptSearch merges the request
     * parameters of each entry into the filters.
     */
    private ArrayList<FieldFragment> fragments = new ArrayList<>();
    private FlexBoxRadioGroup mLookingForView;
    private TextInputLayout etAgeFrom;
    private TextInputLayout etAgeTo;
    private TextInputLayout locationField;
    private LinearLayout distanceBlock;
    private TextView distanceLabel;
    private Slider distanceSlider;
    private RadioButton onlineNowView;
    private RadioButton onlineAllView;
    private Button btSearch;
    private LinearLayout advancedLayout;
    private LinearLayout advancedView;
    private TextView advancedTitle;
    private RelativeLayout advancedHeadline;
    private ImageButton advancedImage;

    /**
     * Requests the "advanced_search" form and shows a FieldFragment inside R.id.advanced for each
     * returned field. An error or an empty list does nothing, so the advanced box becomes visible
     * only when at least one field arrives.
     */
    public final void populateFields() {
        FieldEditorApiClient.form("advanced_search", new FieldEditorApiClient.FormResponse() {
            @Override
            public void onError(ArrayList<String> errors) {
            }

            @Override
            public void onSuccess(ArrayList<FormField> fields) {
                if (!fields.isEmpty()) {
                    SearchActivity.this.fields = fields;
                    int size = fields.size();
                    // Each field gets its own transaction, committed at the end of its iteration;
                    // an exception for one field is swallowed so the rest are still added.
                    for (int i = 0; i < size; i++) {
                        try {
                            FragmentManager supportFragmentManager = SearchActivity.this.getSupportFragmentManager();
                            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                            // The tag "field_editor_<gid>" lets a fragment already held by the
                            // FragmentManager be found again, so it is reused instead of added a
                            // second time.
                            StringBuilder sb = new StringBuilder();
                            sb.append("field_editor_");
                            BaseField field = fields.get(i).getField();
                            sb.append((Object) (field != null ? field.getGid() : null));
                            Fragment existingFragment = SearchActivity.this.getSupportFragmentManager().findFragmentByTag(sb.toString());
                            FieldFragment fieldFragment = existingFragment instanceof FieldFragment ? (FieldFragment) existingFragment : null;
                            if (fieldFragment == null) {
                                // Initial values come from stored filters whose key starts with
                                // "fe_<gid>"; for gid 7, every key beginning with "fe_7"
                                // contributes its value.
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (Map.Entry<String, String> entry : SearchActivity.this.filters.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append("fe_");
                                    BaseField field2 = fields.get(i).getField();
                                    sb2.append((Object) (field2 != null ? field2.getGid() : null));
                                    if (key.startsWith(sb2.toString())) {
                                        arrayList.add(value);
                                    }
                                }
                                // With no stored filter for this field, the field's own value, if
                                // it has one, becomes the single initial value.
                                if (arrayList.isEmpty()) {
                                    BaseField field3 = fields.get(i).getField();
                                    Object value2 = field3 != null ? field3.getValue() : null;
                                    if (value2 != null) {
                                        arrayList.add(value2.toString());
                                    }
                                }
                                BaseField field4 = fields.get(i).getField();
                                // A form entry without a field gets no fragment, and this
                                // iteration ends before the transaction is committed.
                                if (field4 == null) {
                                    continue;
                                } else {
                                    FieldFragment.Companion companion = FieldFragment.Companion;
                                    String[] values = (String[]) arrayList.toArray(new String[0]);
                                    // A searchType of "many" gives a multiselect editor; any other
                                    // value, null included, gives a single select.
                                    fieldFragment = companion.newInstance(field4, values, Objects.equals(fields.get(i).getSearchType(), "many") ? "multiselect" : "select", true);
                                    StringBuilder sb3 = new StringBuilder();
                                    sb3.append("field_editor_");
                                    BaseField field5 = fields.get(i).getField();
                                    sb3.append((Object) (field5 != null ? field5.getGid() : null));
                                    transaction.add(R.id.advanced, fieldFragment, sb3.toString());
                                }
                            }
                            // Fragments found by tag are appended just like new ones, so
                            // attemptSearch reads the parameters of both.
                            SearchActivity.this.getFragments().add(fieldFragment);
                            transaction.commit();
                        } catch (Exception ignored) {
                        }
                    }
                    LinearLayout linearLayout = SearchActivity.this.advancedLayout;
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Opens the location picker in search mode through the "is_search" argument. On selection the
     * pick is copied into countryCode, regionId and cityId, and the field's text and icon are
     * updated.
     */
    private final void showLocationForm() {
        // The flag stops a second dialog from opening while one is open. It is cleared on
        // cancel and on select.
        this.locationFormOpen = true;
        final LocationAutocompleteDialogFragment locationAutocompleteDialogFragment = new LocationAutocompleteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_search", true);
        locationAutocompleteDialogFragment.setArguments(bundle);
        locationAutocompleteDialogFragment.setOnSelectListener(new LocationAutocompleteDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(City city) {
                SearchActivity searchActivity = SearchActivity.this;
                searchActivity.locationFormOpen = false;
                String countryCode;
                // A null city, or one without a country code, leaves countryCode empty; a null
                // city also zeroes both ids, so that selection clears the location completely.
                if (city == null || (countryCode = city.getCountryCode()) == null) {
                    countryCode = "";
                }
                // The pick's country, region and city are stored, so attemptSearch sends all three.
                searchActivity.countryCode = countryCode;
                boolean hasCountry = SearchActivity.this.countryCode.length() > 0;
                boolean hasRegion = (city != null ? city.getRegionId() : 0) > 0;
                Integer selectedId = city != null ? city.getId() : null;
                boolean hasCity = (selectedId != null ? selectedId : 0) > 0;
                searchActivity.regionId = city != null ? city.getRegionId() : 0;
                searchActivity.cityId = selectedId != null ? selectedId : 0;
                // Only when something was picked does the field show the city name and a close
                // icon, and the click handler then treats the next tap as "clear".
                if (hasCountry || hasRegion || hasCity) {
                    TextInputLayout locationField = SearchActivity.this.getLocationField();
                    TextView editText = locationField != null ? locationField.getEditText() : null;
                    if (editText != null) {
                        String name = city != null ? city.getName() : null;
                        editText.setText(name != null ? name : "");
                    }
                    TextInputLayout locationField2 = SearchActivity.this.getLocationField();
                    if (locationField2 != null) {
                        locationField2.setEndIconDrawable(R.drawable.ic_close);
                    }
                }
            }
        });
        locationAutocompleteDialogFragment.setOnCancelListener(new LocationAutocompleteDialogFragment.OnCancelListener() {
            @Override
            public void onCancel() {
                SearchActivity.this.locationFormOpen = false;
            }
        });
        locationAutocompleteDialogFragment.show(getSupportFragmentManager(), locationAutocompleteDialogFragment.getTag());
    }

    public final Slider.OnChangeListener getDistanceChangeListener() {
        return this.distanceChangeListener;
    }

    /**
     * Returns the live list, not a copy; populateFields appends to it and attemptSearch iterates
     * it.
     */
    public final ArrayList<FieldFragment> getFragments() {
        return this.fragments;
    }

    public final TextInputLayout getLocationField() {
        return this.locationField;
    }

    /**
     * Fills titles, labels and buttons from LanguagePages. It runs at the end of onCreate and
     * again on each ChangeLanguagePagesEvent. Views that are missing or of another type are
     * skipped.
     */
    private final void setTexts() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(LanguagePages.get("page_search"));
        }
        View findViewById = findViewById(R.id.tvLookingFor);
        TextView textView = findViewById instanceof TextView ? (TextView) findViewById : null;
        if (textView != null) {
            textView.setText(LanguagePages.get("field_looking_for"));
        }
        View findViewById2 = findViewById(R.id.tvAge);
        TextView textView2 = findViewById2 instanceof TextView ? (TextView) findViewById2 : null;
        if (textView2 != null) {
            textView2.setText(LanguagePages.get("partner_age"));
        }
        View findViewById3 = findViewById(R.id.tvLocation);
        TextView textView3 = findViewById3 instanceof TextView ? (TextView) findViewById3 : null;
        if (textView3 != null) {
            textView3.setText(LanguagePages.get("field_location"));
        }
        View findViewById4 = findViewById(R.id.tvOnlineStatus);
        TextView textView4 = findViewById4 instanceof TextView ? (TextView) findViewById4 : null;
        if (textView4 != null) {
            textView4.setText(LanguagePages.get("searching_for"));
        }
        // The location input itself receives the "enter_location" text, replacing whatever it held
        // before.
        TextInputLayout textInputLayout = this.locationField;
        TextView editText = textInputLayout != null ? textInputLayout.getEditText() : null;
        if (editText != null) {
            editText.setText(LanguagePages.get("enter_location"));
        }
        TextView textView5 = this.onlineNowView;
        if (textView5 != null) {
            textView5.setText(LanguagePages.get("online_now"));
        }
        TextView textView6 = this.onlineAllView;
        if (textView6 != null) {
            textView6.setText(LanguagePages.get("all"));
        }
        TextView textView7 = this.btSearch;
        if (textView7 != null) {
            textView7.setText(LanguagePages.get("btn_search"));
        }
        TextView textView8 = this.advancedTitle;
        if (textView8 != null) {
            textView8.setText(LanguagePages.get("advanced"));
        }
    }

    /**
     * Delivered on the main thread, so setTexts can touch views directly; the base class handling
     * runs first.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeLanguagePagesEvent event) {
        super.onMessageEvent(event);
        setTexts();
    }

    /**
     * Binds every view field. It must run after setContentView and before anything reads these
     * fields. The advanced container starts hidden and toggleAdvanced shows or hides it later.
     */
    private final void setupUI() {
        this.mLookingForView = (FlexBoxRadioGroup) findViewById(R.id.looking_for);
        this.etAgeFrom = (TextInputLayout) findViewById(R.id.etAgeFrom);
        this.etAgeTo = (TextInputLayout) findViewById(R.id.etAgeTo);
        this.locationField = (TextInputLayout) findViewById(R.id.location);
        this.distanceBlock = (LinearLayout) findViewById(R.id.distance_block);
        this.distanceLabel = (TextView) findViewById(R.id.distance_label);
        this.distanceSlider = (Slider) findViewById(R.id.distance_slider);
        this.onlineNowView = (RadioButton) findViewById(R.id.online_now);
        this.onlineAllView = (RadioButton) findViewById(R.id.online_all);
        this.btSearch = (Button) findViewById(R.id.btSearch);
        this.advancedLayout = (LinearLayout) findViewById(R.id.advanced_box);
        LinearLayout linearLayout = this.advancedView;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        this.advancedView = (LinearLayout) findViewById(R.id.advanced);
        LinearLayout linearLayout2 = this.advancedView;
        if (linearLayout2 != null) {
            linearLayout2.setVisibility(View.GONE);
        }
        this.advancedTitle = (TextView) findViewById(R.id.advanced_title);
        this.advancedHeadline = (RelativeLayout) findViewById(R.id.advanced_headline);
        this.advancedImage = (ImageButton) findViewById(R.id.go);
    }

    /**
     * With add set to true, attaches the location, search button and advanced headline click
     * handlers and the slider listener; with false, detaches the same set. onResume and onPause
     * call it as a pair, so the listeners are live only while the activity is in the foreground.
     */
    private final void addOrDeleteEvents(boolean add) {
        if (add) {
            TextInputLayout textInputLayout = this.locationField;
            EditText locationEditText = textInputLayout != null ? textInputLayout.getEditText() : null;
            if (locationEditText != null) {
                locationEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        SearchActivity activity = SearchActivity.this;
                        TextInputLayout locationField = activity.getLocationField();
                        TextView editText = locationField != null ? locationField.getEditText() : null;
                        if (editText != null) {
                            editText.clearFocus();
                        }
                        // When nothing is chosen, this tap opens the picker unless one is already
                        // showing. When something is chosen, it clears the choice instead. For
                        // example, after a city is picked, cityId > 0, so the next tap takes the
                        // clearing path below.
                        if (activity.countryCode.length() <= 0 && activity.regionId <= 0 && activity.cityId <= 0) {
                            if (activity.locationFormOpen) {
                                return;
                            }
                            TextInputLayout locationField2 = activity.getLocationField();
                            if (locationField2 != null) {
                                locationField2.setEndIconCheckable(false);
                            }
                            TextInputLayout locationField3 = activity.getLocationField();
                            TextView editText2 = locationField3 != null ? locationField3.getEditText() : null;
                            if (editText2 != null) {
                                editText2.clearFocus();
                            }
                            activity.showLocationForm();
                            return;
                        }
                        // Zeroing all three makes the next tap open the picker again, and the down
                        // arrow icon marks that state.
                        activity.countryCode = "";
                        activity.regionId = 0;
                        activity.cityId = 0;
                        TextInputLayout locationField4 = activity.getLocationField();
                        TextView editText3 = locationField4 != null ? locationField4.getEditText() : null;
                        if (editText3 != null) {
                            editText3.setText("");
                        }
                        TextInputLayout locationField5 = activity.getLocationField();
                        if (locationField5 == null) {
                            return;
                        }
                        locationField5.setEndIconDrawable(R.drawable.ic_arrow_down);
                    }
                });
            }
            TextInputLayout textInputLayout2 = this.locationField;
            if (textInputLayout2 != null) {
                // The end icon forwards to the text click, so both the arrow and the close mark
                // follow the same open-or-clear rule.
                textInputLayout2.setEndIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        SearchActivity activity = SearchActivity.this;
                        TextInputLayout locationField = activity.getLocationField();
                        TextView editText = locationField != null ? locationField.getEditText() : null;
                        if (editText != null) {
                            editText.performClick();
                        }
                    }
                });
            }
            Slider slider = this.distanceSlider;
            if (slider != null) {
                slider.addOnChangeListener(this.distanceChangeListener);
            }
            View view = this.btSearch;
            if (view != null) {
                // The search button collects the form into the filters, saves them and closes
                // through attemptSearch.
                view.setOnClickListener(clicked -> runSearch(this, clicked));
            }
            View view2 = this.advancedHeadline;
            if (view2 != null) {
                // A tap on the headline shows or hides the advanced fields.
                view2.setOnClickListener(clicked -> toggleAdvanced(this, clicked));
                return;
            }
            return;
        }
        // The remove branch undoes exactly what the add branch set; passing null drops the click
        // handlers.
        TextInputLayout textInputLayout3 = this.locationField;
        EditText editText;
        if (textInputLayout3 != null && (editText = textInputLayout3.getEditText()) != null) {
            editText.setOnClickListener(null);
        }
        TextInputLayout textInputLayout4 = this.locationField;
        if (textInputLayout4 != null) {
            textInputLayout4.setEndIconOnClickListener(null);
        }
        Slider slider2 = this.distanceSlider;
        if (slider2 != null) {
            slider2.removeOnChangeListener(this.distanceChangeListener);
        }
        View view3 = this.btSearch;
        if (view3 != null) {
            view3.setOnClickListener(null);
        }
        View view4 = this.advancedHeadline;
        if (view4 != null) {
            view4.setOnClickListener(null);
        }
    }

    /**
     * Static adapter for the button lambda; it ignores the clicked view.
     */
    public static void runSearch(SearchActivity searchActivity, View view) {
        searchActivity.attemptSearch();
    }

    @Override
    public boolean isBackNavigation() {
        return this.isBackNavigation;
    }

    /**
     * The constructor sets this to true, and the overridden getter returns it.
     */
    private boolean isBackNavigation;

    /**
     * Stays false unless setBottomNavigation is called.
     */
    private boolean isBottomNavigation;

    public final void setFragments(ArrayList<FieldFragment> arrayList) {
        this.fragments = arrayList;
    }

    public final void setLocationField(TextInputLayout textInputLayout) {
        this.locationField = textInputLayout;
    }

    /**
     * Rebuilds the filter map from the form. Each input either sets its key or removes it when
     * empty, so clearing an input also clears the stored filter. The map is then saved and the
     * activity closes with RESULT_OK, whose value is -1.
     */
    private final void attemptSearch() {
        String userType;
        FlexBoxRadioGroup flexBoxRadioGroup = this.mLookingForView;
        Integer checkedId = null;
        if (flexBoxRadioGroup != null) {
            checkedId = flexBoxRadioGroup.getCheckedRadioButtonId();
        }
        // checkedId is null only when the group view is missing. When no child matches the checked
        // id, or that child has no tag, userType is empty and user_type is removed.
        if (checkedId == null) {
            userType = "";
        } else {
            FlexBoxRadioGroup flexBoxRadioGroup2 = this.mLookingForView;
            View checkedView;
            // The chosen type is read from the checked button's tag, not from its text.
            Object tag = (flexBoxRadioGroup2 == null || (checkedView = flexBoxRadioGroup2.findViewById(checkedId.intValue())) == null) ? null : checkedView.getTag();
            if (tag == null) {
                tag = "";
            }
            userType = Convert.stringValue(tag);
        }
        if (userType.length() > 0) {
            this.filters.put("user_type", userType);
        } else {
            this.filters.remove("user_type");
        }
        TextInputLayout textInputLayout = this.etAgeFrom;
        EditText editText;
        // The age text is taken as typed, and an empty box removes that bound. For example, "25"
        // in the first box with the second empty gives age_min=25 and no age_max.
        Object text = (textInputLayout == null || (editText = textInputLayout.getEditText()) == null) ? null : editText.getText();
        if (text == null) {
            text = "";
        }
        String stringValue = Convert.stringValue(text);
        if (stringValue.length() > 0) {
            this.filters.put("age_min", stringValue);
        } else {
            this.filters.remove("age_min");
        }
        TextInputLayout textInputLayout2 = this.etAgeTo;
        EditText editText2;
        Object text2 = (textInputLayout2 == null || (editText2 = textInputLayout2.getEditText()) == null) ? null : editText2.getText();
        if (text2 == null) {
            text2 = "";
        }
        String stringValue2 = Convert.stringValue(text2);
        if (stringValue2.length() > 0) {
            this.filters.put("age_max", stringValue2);
        } else {
            this.filters.remove("age_max");
        }
        // onCreate restores only one of city, region or country, and a new pick sets these fields
        // together, so any level left at zero or empty has its stored key removed here.
        boolean hasCountry = this.countryCode.length() > 0;
        boolean hasRegion = this.regionId > 0;
        boolean hasCity = this.cityId > 0;
        if (hasCountry) {
            this.filters.put("id_country", this.countryCode);
        } else {
            this.filters.remove("id_country");
        }
        if (hasRegion) {
            HashMap<String, String> hashMap = this.filters;
            hashMap.put("id_region", String.valueOf(this.regionId));
        } else {
            this.filters.remove("id_region");
        }
        if (hasCity) {
            HashMap<String, String> hashMap2 = this.filters;
            hashMap2.put("id_city", String.valueOf(this.cityId));
        } else {
            this.filters.remove("id_city");
        }
        // onCreate leaves radius at 1 or more, so this branch normally stores a value; for
        // example, 5 miles is written as about 8046.7.
        if (this.radius > 0) {
            HashMap<String, String> hashMap3 = this.filters;
            // Radius is chosen in miles and sent in meters
            hashMap3.put("radius", String.valueOf(this.radius * 1609.34));
        } else {
            this.filters.remove("radius");
        }
        // Only "online now" writes online_status "1"; the "all" choice removes the key.
        RadioButton radioButton = this.onlineNowView;
        if (radioButton != null && radioButton.isChecked()) {
            this.filters.put("online_status", "1");
        } else {
            this.filters.remove("online_status");
        }
        // For each field fragment with a gid, every old "fe_<gid>" key is removed before the
        // current request parameters are added, so values the user deselected do not linger.
        Iterator<FieldFragment> iterator = this.fragments.iterator();
        while (iterator.hasNext()) {
            FieldFragment fragment = iterator.next();
            if ((fragment != null ? fragment.getFieldGid() : null) != null) {
                Set<String> keySet = this.filters.keySet();
                // The keys are copied to an array first, because removing entries from a HashMap
                // while iterating its keySet would throw ConcurrentModificationException.
                Object[] array = ((Collection) keySet).toArray(new String[0]);
                for (String key : (String[]) array) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("fe_");
                    sb.append(fragment.getFieldGid());
                    if (key.startsWith(sb.toString())) {
                        this.filters.remove(key);
                    }
                }
                Map<String, String> valueMap = fragment.getRequestParams();
                for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                    String entryKey = entry.getKey();
                    String value = entry.getValue();
                    this.filters.put(entryKey, value);
                }
            }
        }
        // The map is handed to SettingsHelper before the result is set and the activity finishes.
        SettingsHelper.INSTANCE.setFilters(this.filters);
        setResult(-1);
        finish();
    }

    /**
     * Hides the keyboard and finishes with RESULT_CANCELED, whose value is 0, without writing any
     * filters.
     */
    @Override
    public void close() {
        Utils.hideKeyboard(this);
        setResult(0);
        finish();
    }

    /**
     * Visibility 0 is View.VISIBLE. A shown box is hidden and the icon becomes a plus; otherwise
     * the box is shown with a minus icon. It is static so it fits the click lambda.
     */
    public static void toggleAdvanced(SearchActivity searchActivity, View view) {
        LinearLayout linearLayout = searchActivity.advancedView;
        if (linearLayout != null && linearLayout.getVisibility() == 0) {
            ImageView imageView = searchActivity.advancedImage;
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_plus);
            }
            LinearLayout linearLayout2 = searchActivity.advancedView;
            if (linearLayout2 != null) {
                linearLayout2.setVisibility(View.GONE);
                return;
            }
            return;
        }
        ImageView imageView2 = searchActivity.advancedImage;
        if (imageView2 != null) {
            imageView2.setImageResource(R.drawable.ic_minus);
        }
        LinearLayout linearLayout3 = searchActivity.advancedView;
        if (linearLayout3 != null) {
            linearLayout3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isBottomNavigation() {
        return this.isBottomNavigation;
    }

    @Override
    public void setBackNavigation(boolean isBackNavigation) {
        this.isBackNavigation = isBackNavigation;
    }

    @Override
    public void setBottomNavigation(boolean isBottomNavigation) {
        this.isBottomNavigation = isBottomNavigation;
    }

    /**
     * The content view is set before the login check, and a logged-out user is sent to login with
     * nothing else set up. A logged-in user gets the form filled from the stored filters before
     * the advanced fields are requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        boolean isOnline = false;
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        // setupUI has to run here, because every step below reads the view fields it binds.
        setupUI();
        SettingsHelper settingsHelper = SettingsHelper.INSTANCE;
        this.filters = settingsHelper.getFilters();
        FlexBoxRadioGroup flexBoxRadioGroup = this.mLookingForView;
        if (flexBoxRadioGroup != null) {
            String userType = this.filters.get("user_type");
            // The widget fills the group and preselects the stored user type, or none when the key
            // is absent.
            new LookingUserTypesWidget(flexBoxRadioGroup, userType == null ? "" : userType, true);
        }
        if (this.filters.containsKey("age_min")) {
            TextInputLayout textInputLayout = this.etAgeFrom;
            TextView editText = textInputLayout != null ? textInputLayout.getEditText() : null;
            if (editText != null) {
                String ageMin = this.filters.get("age_min");
                if (ageMin == null) {
                    ageMin = "";
                }
                editText.setText(ageMin);
            }
        }
        if (this.filters.containsKey("age_max")) {
            TextInputLayout textInputLayout2 = this.etAgeTo;
            TextView editText2 = textInputLayout2 != null ? textInputLayout2.getEditText() : null;
            if (editText2 != null) {
                String ageMax = this.filters.get("age_max");
                if (ageMax == null) {
                    ageMax = "";
                }
                editText2.setText(ageMax);
            }
        }
        // The stored value goes through Convert.booleanValue. When it counts as true, the "online
        // now" button is checked; otherwise the layout's default choice stays.
        if (this.filters.containsKey("online_status")) {
            Object value = this.filters.get("online_status");
            if (Convert.booleanValue(value != null ? value : true)) {
                isOnline = true;
            }
            if (isOnline) {
                RadioButton radioButton = this.onlineNowView;
                if (radioButton != null) {
                    radioButton.setChecked(true);
                }
            }
        }
        // Only the most specific stored location is restored: city wins over region, and region
        // wins over country. Its name is fetched asynchronously while the close icon is set at
        // once, so the field is in "clear" mode even before the name arrives.
        if (this.filters.containsKey("id_city")) {
            String cityValue = this.filters.get("id_city");
            if (cityValue == null) {
                // A key mapped to null returns here, which skips the radius, advanced fields and
                // texts below.
                return;
            }
            // The id is parsed with Convert.intValue, and only a positive id triggers a name
            // lookup.
            int parsedCityId = Convert.intValue(cityValue);
            this.cityId = parsedCityId;
            if (parsedCityId > 0) {
                CountriesApiClient.data("city", String.valueOf(parsedCityId), new CountriesApiClient.DataResponse() {
                    @Override
                    public void onFailure(String[] errors) {
                    }

                    @Override
                    public void onSuccess(Country country, Region region, City city) {
                        if (city != null) {
                            TextInputLayout locationField = SearchActivity.this.getLocationField();
                            TextView editText2 = locationField != null ? locationField.getEditText() : null;
                            if (editText2 != null) {
                                editText2.setText(city.getName());
                            }
                        }
                    }
                });
            }
            TextInputLayout textInputLayout3 = this.locationField;
            if (textInputLayout3 != null) {
                textInputLayout3.setEndIconDrawable(R.drawable.ic_close);
            }
        } else if (this.filters.containsKey("id_region")) {
            String regionValue = this.filters.get("id_region");
            if (regionValue == null) {
                return;
            }
            int parsedRegionId = Convert.intValue(regionValue);
            this.regionId = parsedRegionId;
            if (parsedRegionId > 0) {
                CountriesApiClient.data("region", String.valueOf(parsedRegionId), new CountriesApiClient.DataResponse() {
                    @Override
                    public void onFailure(String[] errors) {
                    }

                    @Override
                    public void onSuccess(Country country, Region region, City city) {
                        if (region != null) {
                            TextInputLayout locationField = SearchActivity.this.getLocationField();
                            TextView editText2 = locationField != null ? locationField.getEditText() : null;
                            if (editText2 != null) {
                                editText2.setText(region.getName());
                            }
                        }
                    }
                });
            }
            TextInputLayout textInputLayout4 = this.locationField;
            if (textInputLayout4 != null) {
                textInputLayout4.setEndIconDrawable(R.drawable.ic_close);
            }
        } else if (this.filters.containsKey("id_country")) {
            String countryValue = this.filters.get("id_country");
            if (countryValue == null) {
                return;
            }
            // The code is kept as stored. An empty code skips the lookup, but the close icon below
            // is still set.
            this.countryCode = countryValue;
            if (countryValue.length() > 0) {
                CountriesApiClient.data("country", this.countryCode, new CountriesApiClient.DataResponse() {
                    @Override
                    public void onFailure(String[] errors) {
                    }

                    @Override
                    public void onSuccess(Country country, Region region, City city) {
                        if (country != null) {
                            TextInputLayout locationField = SearchActivity.this.getLocationField();
                            TextView editText2 = locationField != null ? locationField.getEditText() : null;
                            if (editText2 != null) {
                                editText2.setText(country.getName());
                            }
                        }
                    }
                });
            }
            TextInputLayout textInputLayout5 = this.locationField;
            if (textInputLayout5 != null) {
                textInputLayout5.setEndIconDrawable(R.drawable.ic_close);
            }
        }
        String radiusValue = this.filters.get("radius");
        int parsedRadius = 0;
        if (radiusValue != null) {
            // The stored radius is in meters, while the slider works in miles
            try {
                // For example, 8046.7 meters divided by 1609.34 is 5.0, which rounds to 5. An
                // unparsable value leaves 0.
                parsedRadius = (int) Math.round(Double.parseDouble(radiusValue) / 1609.34);
            } catch (NumberFormatException ignored) {
            }
        }
        this.radius = parsedRadius;
        // Clamped to 1..500, so a missing radius becomes 1 and a stored 1000 miles becomes 500.
        if (parsedRadius < 1) {
            this.radius = 1;
        }
        if (this.radius > 500) {
            this.radius = 500;
        }
        TextView textView = this.distanceLabel;
        if (textView != null) {
            // The "[radius]" placeholder in the localized label is replaced by the mile count.
            textView.setText(LanguagePages.get("field_radius").replace("[radius]", String.valueOf(this.radius)));
        }
        Slider slider = this.distanceSlider;
        if (slider != null) {
            slider.setValue(Convert.floatValue(this.radius));
        }
        // The advanced fields are requested only after the stored filters are loaded, since their
        // initial values are read from filters.
        populateFields();
        setTexts();
    }

    /**
     * Detaches the listeners; any exception raised while doing so is swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            addOrDeleteEvents(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides every menu item before the base class prepares the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int size = menu.size();
        if (size > 0) {
            int i = 0;
            do {
                int index = i;
                i++;
                menu.getItem(index).setVisible(false);
            } while (i < size);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rechecks login on each resume and attaches the listeners only for a logged-in user; an
     * exception while attaching is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        try {
            addOrDeleteEvents(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the slider listener up front, so onResume can attach it and onPause can remove the
     * same instance, and marks the screen for back navigation.
     */
    public SearchActivity() {
        setDistanceChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float f, boolean fromUser) {
                // The label follows every slider move at once, showing the value as an int.
                TextView textView2 = SearchActivity.this.distanceLabel;
                if (textView2 != null) {
                    textView2.setText(LanguagePages.get("field_radius").replace("[radius]", String.valueOf(Convert.intValue(Float.valueOf(f)))));
                }
                if (SearchActivity.this.distanceSlider != null) {
                    Slider distanceSlider = SearchActivity.this.distanceSlider;
                    // Captures the current value, which the delayed check compares with the slider
                    // a second later. For example, moving to 12 and then quickly to 15 posts two
                    // checks: the one for 12 finds 15 and returns, while the one for 15 sets
                    // radius to 15.
                    final int intValue = Convert.intValue(Float.valueOf(distanceSlider.getValue()));
                    final SearchActivity searchActivity = SearchActivity.this;
                    // Apply the radius only if the slider still shows this value a second later
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SearchActivity activity = searchActivity;
                            if (activity.distanceSlider == null) {
                                return;
                            }
                            Slider currentSlider = activity.distanceSlider;
                            if (intValue != Convert.intValue(Float.valueOf(currentSlider.getValue()))) {
                                return;
                            }
                            // The radius is written only when it differs, so repeated checks for
                            // the same value leave it as it is.
                            if (activity.radius != intValue) {
                                activity.radius = intValue;
                            }
                        }
                    }, 1000L);
                }
            }
        });
        isBackNavigation = true;
    }

    /**
     * Only the instance held in this field is added in onResume and removed in onPause.
     */
    public final void setDistanceChangeListener(Slider.OnChangeListener distanceChangeListener) {
        this.distanceChangeListener = distanceChangeListener;
    }
}

/*
 * Builds a three-level country, region and city picker from three spinners, each filled from a
 * CountriesApiClient request. populateData fetches countries, choosing a country requests its
 * regions, and choosing a region requests its cities, so each lower list is built only after its
 * parent is chosen. The fields countryCode, regionId and cityId hold both the preselection read
 * from the fragment arguments and the current choice, and the getters read them back; an empty
 * code or 0 means nothing chosen. Each setter looks for the stored value in the fetched list,
 * clears it when it is absent, and then selects the matching row, whose listener loads the next
 * level.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import ru.privalix.app.R;
import ru.privalix.app.api.CountriesApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.models.City;
import ru.privalix.app.models.Country;
import ru.privalix.app.models.Region;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class SelectCountryFragment extends Fragment {
    /**
     * The companion has no members besides its constructors; it is built through the constructor
     * that takes a DefaultConstructorMarker.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Argument keys read in onCreateView to preselect a country, region and city.
     */
    public static final String COUNTRY_CODE_KEY = "country_code";
    public static final String CITY_ID_KEY = "city_id";
    public static final String REGION_ID_KEY = "region_id";
    /**
     * 0 means no city chosen, matching the default used when the argument is missing.
     */
    private int cityId;
    /**
     * The empty string means no country chosen; the placeholder row and an unmatched code both
     * reset it to this.
     */
    private String countryCode = "";
    private Spinner spCity;
    private Spinner spCountry;
    private Spinner spRegion;
    private int regionId;

    public SelectCountryFragment() {
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; without them the fields keep their defaults and every spinner
        // starts on the placeholder row.
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.select_country, container, false);
        if(args != null) {
            countryCode = args.getString(COUNTRY_CODE_KEY);
            regionId = args.getInt(REGION_ID_KEY, 0);
            cityId = args.getInt(CITY_ID_KEY, 0);
        }
        spCountry = view.findViewById(R.id.spCountry);
        spRegion = view.findViewById(R.id.spRegion);
        spCity = view.findViewById(R.id.spCity);
        // Called only after the three spinner fields are assigned, because the callbacks it leads
        // to read those fields.
        populateData();
        return view;
    }

    public final void populateData() {
        CountriesApiClient.countries(new CountriesApiClient.GetCountriesResponse() {
            @Override
            public void onSuccess(int status, Country[] countries) {
                // The response can arrive after the fragment has left its activity, in which case
                // nothing is built.
                if (getActivity() == null) return;
                setCountries(countries);
            }

            @Override
            public void onFailure(String[] errors) {
            }
        });
    }

    public final void setCountries(final Country[] countries) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        ArrayList<String> strings = new ArrayList<>();
        strings.add(LanguagePages.get("please_select"));
        // Stays -1 when the stored code matches no named country; countries without a name can
        // never be preselected.
        int selectedIndex = -1;
        // Only countries with a name get a row, and they are kept in row order so that a spinner
        // position maps back to the right country.
        final ArrayList<Country> shown = new ArrayList<>();
        // The loop runs over a copy of the array wrapped as a list.
        ListIterator<Country> listIterator = CollectionsKt.listOf(Arrays.copyOf(countries, countries.length)).listIterator();

        while(listIterator.hasNext()) {
            Country country = listIterator.next();
            String name = country.getName();
            if(name != null) {
                strings.add(name);
                shown.add(country);
                // If several countries share the code, the last one wins because each later match
                // overwrites selectedIndex.
                if(Intrinsics.areEqual(country.getCode(), countryCode)) {
                    selectedIndex = shown.size() - 1;
                }
            }
        }
        // Clears a code that is not offered, so getCountryCode never reports a country the spinner
        // cannot show.
        if(selectedIndex == -1) {
            countryCode = "";
        }
        // the first spinner entry is the "please select" placeholder
        selectedIndex += 1;
        var adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(spCountry != null) {
            spCountry.setAdapter(adapter);
        }
        if(spCountry != null) {
            // Registered before setSelection, so the initial selection is handled like a user
            // choice and loads regions for a preselected country.
            spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if(position > 0) {
                        // Region and city ids survive only when the same country is chosen again,
                        // as with the preselected country on first display; picking a different
                        // country clears them so old ids are not matched against the new lists.
                        if(!Intrinsics.areEqual(getCountryCode(), shown.get(position - 1).getCode())) {
                            regionId = 0;
                            cityId = 0;
                        }
                        countryCode = shown.get(position - 1).getCode();
                        if (spRegion != null) {
                            // Both lower spinners stay hidden until setRegions or setCities fills
                            // them with the new data.
                            spRegion.setVisibility(View.GONE);
                        }
                        View cityView = spCity;
                        if(cityView != null) {
                            cityView.setVisibility(View.GONE);
                        }
                        // This local shadows the field of the same name.
                        String countryCode = getCountryCode();
                        if(countryCode == null) {
                            return;
                        }
                        CountriesApiClient.regions(countryCode, new CountriesApiClient.GetRegionsResponse() {
                            @Override
                            public void onSuccess(int status, Region[] regions) {
                                setRegions(regions);
                            }

                            @Override
                            public void onFailure(String[] errors) {
                            }
                        });
                    } else {
                        // The placeholder row clears the whole chain and hides both lower levels.
                        countryCode = "";
                        regionId = 0;
                        cityId = 0;
                        View regionView = spRegion;
                        if(regionView != null) {
                            regionView.setVisibility(View.GONE);
                        }
                        View cityView = spCity;
                        if(cityView != null) {
                            cityView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }
        if(spCountry != null) {
            // Example: with countries [unnamed, B, C] and a stored code equal to C's, shown is [B,
            // C] and selectedIndex becomes 1, then 2, which is C's row; with no match it becomes
            // 0, the placeholder.
            spCountry.setSelection(selectedIndex);
        }
    }

    /**
     * Works like setCountries, but matches regions by id against regionId and keeps cityId only
     * for the region already chosen.
     */
    public final void setRegions(final Region[] regions) {
        final FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        ArrayList<String> strings = new ArrayList<>();
        strings.add(LanguagePages.get("please_select"));
        int selectedIndex = -1;
        ListIterator<Region> listIterator = CollectionsKt.listOf(Arrays.copyOf(regions, regions.length)).listIterator();
        final ArrayList<Region> shown = new ArrayList<>();

        while(listIterator.hasNext()) {
            Region region = listIterator.next();
            String name = region.getName();
            if(name != null) {
                strings.add(name);
                shown.add(region);
                Integer id = region.getId();
                // The Integer id is unboxed for the comparison only after the null check.
                if(id != null && id == regionId) {
                    selectedIndex = shown.size() - 1;
                }
            }
        }

        // An unmatched region id is reset so getRegionId reports only regions the spinner offers.
        if(selectedIndex == -1) {
            regionId = 0;
        }
        // the first spinner entry is the "please select" placeholder
        selectedIndex += 1;
        var adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(spRegion != null) {
            spRegion.setAdapter(adapter);
        }
        if(spRegion != null) {
            // The region spinner becomes visible only once its list is ready.
            spRegion.setVisibility(View.VISIBLE);
        }
        if(spRegion != null) {
            spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if(position > 0) {
                        int regionId = getRegionId();
                        Integer selectedId = shown.get(position - 1).getId();
                        // A region without an id counts as a change, so the stored city is
                        // cleared.
                        if(selectedId == null || regionId != selectedId) {
                            cityId = 0;
                        }

                        Region region = shown.get(position - 1);
                        var localRegionId = 0;
                        // A region whose id is null is stored as 0, the same value as no region.
                        SelectCountryFragment.this.regionId = region.getId() != null ? region.getId() : localRegionId;
                        if(spCity != null) {
                            spCity.setVisibility(View.GONE);
                        }
                        // Reads the field that was just updated, so the request is for the newly
                        // chosen region.
                        CountriesApiClient.cities(getRegionId(), new CountriesApiClient.GetCitiesResponse() {
                            @Override
                            public void onSuccess(int status, City[] cities) {
                                setCities(cities);
                            }

                            @Override
                            public void onFailure(String[] errors) {
                            }
                        });
                    } else {
                        // Only the lower level is cleared here; countryCode keeps its value.
                        regionId = 0;
                        cityId = 0;
                        if(spCity != null) {
                            spCity.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }
        if(spRegion != null) {
            spRegion.setSelection(selectedIndex);
        }
    }


    /**
     * Last level of the chain: it fills the city spinner and, unlike the other setters, starts no
     * further request.
     */
    public final void setCities(final City[] cities) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        ArrayList<String> strings = new ArrayList<>();
        strings.add(LanguagePages.get("please_select"));
        int selectedIndex = -1;
        ListIterator<City> listIterator = CollectionsKt.listOf(Arrays.copyOf(cities, cities.length)).listIterator();
        final ArrayList<City> shown = new ArrayList<>();
        while(listIterator.hasNext()) {
            City city = listIterator.next();
            String name = city.getName();
            if(name != null) {
                strings.add(name);
                shown.add(city);
                Integer id = city.getId();
                // Example: with cityId 7 and cities [X(5), Y(7)], Y's row index 1 becomes spinner
                // position 2.
                if(id != null && id == cityId) {
                    selectedIndex = shown.size() - 1;
                }
            }
        }
        if(selectedIndex == -1) {
            cityId = 0;
        }
        // the first spinner entry is the "please select" placeholder
        selectedIndex += 1;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(spCity != null) {
            spCity.setAdapter(adapter);
        }
        if(spCity != null) {
            spCity.setVisibility(View.VISIBLE);
        }
        if(spCity != null) {
            spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Stays 0 for the placeholder row or a city with no id, so cityId always
                    // reflects the current row.
                    var localCityId = 0;
                    if(position > 0) {
                        Integer selectedId = shown.get(position - 1).getId();
                        if(selectedId != null) {
                            localCityId = selectedId;
                        }
                    }
                    cityId = localCityId;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }
        if(spCity != null) {
            spCity.setSelection(selectedIndex);
        }
    }

    /**
     * Returns the latest choice, or the argument value until a listener changes it.
     */
    public final String getCountryCode() {
        return countryCode;
    }

    public final int getRegionId() {
        return regionId;
    }

    public final int getCityId() {
        return cityId;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Used by the static Companion field; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

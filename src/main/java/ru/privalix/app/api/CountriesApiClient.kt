/*
 * Wraps the server's country, region, city and location endpoints and turns each map-shaped
 * response into Country, Region and City models, delivered through small callback interfaces.
 * Every request method posts a field map to ApiClient.instance with an anonymous
 * ApiClient.ApiResponseHandler, which checks the reply in a fixed order: transport failure, the
 * ResponseChecks.isSuccess gate, server error messages, and then the expected nested maps. City
 * lists are fetched page by page by chaining requests, and each next call carries the cities
 * gathered so far. Callers get results only through the handler they pass in. If
 * ApiClient.instance is null, nothing is sent and no callback fires.
 */
package ru.privalix.app.api

import java.util.ArrayList

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.City
import ru.privalix.app.models.Country
import ru.privalix.app.models.Region
import ru.privalix.app.helpers.utils.ResponseChecks


/**
 * CountriesApiClient class.
 * This class implements api functions for countries.
 */
object CountriesApiClient {
    /**
     * Data response interface.
     */
    interface DataResponse {
        /**
         * Both callbacks have empty default bodies, so an implementer may override just one, and
         * an ignored failure then passes silently. The errors array can be empty, as it is on the
         * access-denied path.
         */
        fun onFailure(errors: Array<String>) {}

        /**
         * Any of the three may be null when the data map lacks that key. Region is also null when
         * loading it threw.
         */
        fun onSuccess(country: Country?, region: Region?, city: City?) {}
    }

    /**
     * Countries response interface.
     */
    interface GetCountriesResponse {
        /**
         * Same empty-default pattern as the other response interfaces. Errors holds one text per
         * server message, or the single entry "API error" when an expected map is absent.
         */
        fun onFailure(errors: Array<String>) {}

        /**
         * The count is the server's reported total, read separately from the items. It can exceed
         * countries.size when some items failed to load and were skipped.
         */
        fun onSuccess(count: Int, countries: Array<Country>) {}
    }

    /**
     * Regions response interface.
     */
    interface GetRegionsResponse {
        fun onFailure(errors: Array<String>) {}

        /**
         * As with countries, count comes straight from the response and is never compared with
         * regions.size.
         */
        fun onSuccess(count: Int, regions: Array<Region>) {}
    }

    /**
     * Cities response interface.
     */
    interface GetCitiesResponse {
        fun onFailure(errors: Array<String>) {}

        /**
         * When reached through the public cities method, count is the final page's reported total
         * and cities holds every page joined in request order.
         */
        fun onSuccess(count: Int, cities: Array<City>) {}
    }

    /**
     * Locations response interface.
     */
    interface LocationsResponse {
        fun onFailure(errors: Array<String>) {}

        /**
         * The totalCount is a single number for the whole lookup and is not split per list. All
         * three lists stay empty when it is zero or less.
         */
        fun onSuccess(countries: ArrayList<Country>, regions: ArrayList<Region>, cities: ArrayList<City>, totalCount: Int) {}
    }

    /**
     * Gets data.
     *
     * @param type - data type.
     * @param var - data value.
     */
    @JvmStatic
    fun data(type: String, `var`: String, handler: DataResponse) {
        // Without an ApiClient instance the method returns at once and neither handler callback is
        // ever invoked, so a caller waiting on it gets no signal.
        val instance = ApiClient.instance ?: return
        // Both values are sent unchanged as plain strings under the keys "type" and "var".
        val fields = listOf(Pair("type", type), Pair("var", `var`))
        instance.post("/countries/get_data", hashMapOf(*fields.toTypedArray()), object : ApiClient.ApiResponseHandler() {
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // Flattens each ApiMessage to its text for the caller, then lets the base handler
                // run its own failure handling.
                val errorList = arrayListOf<String>()
                for (item in error) {
                    errorList.add(item.text)
                }
                handler.onFailure(errorList.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // This gate runs before anything else is read. When ResponseChecks.isSuccess
                // rejects the reply, the caller gets an empty error array and a localized
                // access_denied message is queued, if MessagesHelper exists.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    val text = LanguagePages.get("access_denied")
                    val messagesHelper = MessagesHelper.instance
                    if (messagesHelper != null) {
                        messagesHelper.add(text)
                    }
                    // Opens the subscription screen. The launcher is taken from the current
                    // activity only when that activity is a BaseActivity; otherwise null is
                    // passed.
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                // Server messages in error turn an otherwise successful reply into a failure.
                if (error.isNotEmpty()) {
                    val errorList = arrayListOf<String>()
                    for (item in error) {
                        errorList.add(item.text)
                    }
                    handler.onFailure(errorList.toTypedArray())
                    // toTypedArray made a separate array, so clearing the local list does not
                    // empty what the handler received.
                    errorList.clear()
                    return
                }
                // Country, region and city are all read from this nested data map. Its absence is
                // the only shape error this method reports.
                val data = Utils.getMapItem(response, "data")
                if (data == null) {
                    handler.onFailure(arrayOf("API error"))
                    return
                }
                var country: Country? = null
                var region: Region? = null
                var city: City? = null
                val countryData = Utils.getMapItem(data, "country")
                // Country and city loads are not wrapped in try. An exception from either leaves
                // this callback, and the handler gets neither onSuccess nor onFailure.
                if (countryData != null) country = Country().load(countryData)
                val regionData = Utils.getMapItem(data, "region")
                if (regionData != null) {
                    // A region that fails to load is dropped silently, and onSuccess still fires
                    // with region null.
                    try {
                        region = Region().load(regionData)
                    } catch (e: Exception) {
                    }

                }
                val cityData = Utils.getMapItem(data, "city")
                if (cityData != null) city = City().load(cityData)
                handler.onSuccess(country, region, city)
            }
        })
    }

    /**
     * Gets countries.
     */
    @JvmStatic
    fun countries(handler: GetCountriesResponse) {
        val instance = ApiClient.instance ?: return
        // Posts an empty field map. All countries come back in one reply, under data.countries
        // with count and items.
        instance.post("/countries/get_countries", hashMapOf(), object : ApiClient.ApiResponseHandler() {
            // Transport-level failure: messages are flattened to text for the caller, and the base
            // handler still runs afterwards.
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val errorList = arrayListOf<String>()
                for (item in error) {
                    errorList.add(item.text)
                }
                handler.onFailure(errorList.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    val text = LanguagePages.get("access_denied")
                    val messagesHelper = MessagesHelper.instance
                    if (messagesHelper != null) {
                        messagesHelper.add(text)
                    }
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                // Later checks use else branches instead of returning. As a result,
                // super.onSuccess below runs on every path except the access-denied one.
                if (error.isNotEmpty()) {
                    val errorList = arrayListOf<String>()
                    for (item in error) {
                        errorList.add(item.text)
                    }
                    handler.onFailure(errorList.toTypedArray())
                    errorList.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val countriesList = Utils.getMapItem(data, "countries")
                        if (countriesList == null) {
                            handler.onFailure(arrayOf("API error"))
                        } else {
                            val countriesArray = arrayListOf<Country>()
                            // Items are read only when count is above zero. With count 0, the
                            // handler receives 0 and an empty array, even if the items list is
                            // present.
                            val countriesCount = Utils.getIntItem(countriesList, "count")
                            if (countriesCount > 0) {
                                val countries = Utils.getListItem(countriesList, "items")
                                if (countries != null) {
                                    for (item in countries) {
                                        try {
                                            // An item that is not a map, or that Country.load
                                            // rejects, is skipped. With count 10 and one bad item,
                                            // the handler gets 10 and nine countries.
                                            countriesArray.add(Country().load(item as Map<String, Any>))
                                        } catch (e: Exception) {
                                            continue
                                        }

                                    }
                                    countries.clear()
                                }
                            }
                            handler.onSuccess(countriesCount, countriesArray.toTypedArray())
                            countriesArray.clear()
                        }
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    /**
     * Gets regions by country.
     *
     * @param countryCode - country code.
     */
    @JvmStatic
    fun regions(countryCode: String, handler: GetRegionsResponse) {
        val instance = ApiClient.instance ?: return
        // The country code is sent unchanged as country_code. Regions come back under data.regions
        // with count and items.
        instance.post("/countries/get_regions", hashMapOf(Pair("country_code", countryCode)), object : ApiClient.ApiResponseHandler() {
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val errorList = arrayListOf<String>()
                for (item in error) {
                    errorList.add(item.text)
                }
                handler.onFailure(errorList.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    val text = LanguagePages.get("access_denied")
                    val messagesHelper = MessagesHelper.instance
                    if (messagesHelper != null) {
                        messagesHelper.add(text)
                    }
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                if (error.isNotEmpty()) {
                    val errorList = arrayListOf<String>()
                    for (item in error) {
                        errorList.add(item.text)
                    }
                    handler.onFailure(errorList.toTypedArray())
                    errorList.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val regionsList = Utils.getMapItem(data, "regions")
                        if (regionsList == null) {
                            handler.onFailure(arrayOf("API error"))
                        } else {
                            val regionsArray = arrayListOf<Region>()
                            val regionsCount = Utils.getIntItem(regionsList, "count")
                            if (regionsCount > 0) {
                                val regions = Utils.getListItem(regionsList, "items")
                                if (regions != null) {
                                    for (item in regions) {
                                        try {
                                            // Bad items are skipped as they are for countries, so
                                            // regionsCount may exceed the size of the returned
                                            // array.
                                            regionsArray.add(Region().load(item as Map<String, Any>))
                                        } catch (e: Exception) {
                                            continue
                                        }

                                    }
                                    regions.clear()
                                }
                            }
                            handler.onSuccess(regionsCount, regionsArray.toTypedArray())
                            regionsArray.clear()
                        }
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    /**
     * Gets all cities by region, loading page after page.
     *
     * @param regionId - region ID.
     */
    @JvmStatic
    fun cities(regionId: Int, handler: GetCitiesResponse) {
        // Starts the paged fetch at page 1 with nothing collected. The caller's handler is invoked
        // at most once: after the last page, or on the first failure.
        cities(regionId, 1, arrayOf(), handler)
    }

    /**
     * Each step fetches one page and wraps the caller's handler. Records carries the cities
     * collected from earlier pages. The next request is made only from inside the page callback,
     * so pages are requested strictly one after another.
     */
    private fun cities(regionId: Int, page: Int, records: Array<City>, handler: GetCitiesResponse) {
        cities(regionId, page, object : GetCitiesResponse {
            override fun onFailure(errors: Array<String>) {
                // A failure on any page discards everything gathered so far; the caller sees only
                // that page's errors.
                handler.onFailure(errors)
            }

            override fun onSuccess(count: Int, cities: Array<City>) {
                // The new page's cities are appended after the earlier ones, which keeps page
                // order.
                val list = (listOf(*records) + listOf(*cities)).toMutableList()
                // Request the next page while the last one had items and the total is not reached
                if (cities.isNotEmpty() && count > list.size) {
                    // Example with a total of 45 and pages of 20. Page 1 gives 20 and 45 > 20, so
                    // page 2 is requested. Page 2 brings the list to 40 and 45 > 40, so page 3 is
                    // requested. Page 3 brings it to 45, which ends the chain. Each non-empty page
                    // adds at least one city, so the chain ends after at most count such pages.
                    CountriesApiClient.cities(regionId, page + 1, list.toTypedArray(), handler)
                } else {
                    // The count passed on is the one from the final page's response, not from the
                    // first.
                    handler.onSuccess(count, list.toTypedArray())
                }
                // The list is cleared only after toTypedArray has copied the items, so neither the
                // next step nor the handler loses them.
                list.clear()
            }
        })
    }

    /**
     * Gets one page of cities by region.
     *
     * @param regionId - region ID.
     * @param page   - page number.
     */
    private fun cities(regionId: Int, page: Int, handler: GetCitiesResponse) {
        // Same silent return when no client exists. Inside a chained fetch, this leaves the
        // caller's handler uncalled and the collected cities are dropped.
        val instance = ApiClient.instance ?: return
        // Region ID and page number are sent as decimal strings.
        val fields = listOf(Pair("region_id", regionId.toString()), Pair("page", page.toString()))
        instance.post("/countries/get_cities", hashMapOf(*fields.toTypedArray()), object : ApiClient.ApiResponseHandler() {
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val errorList = arrayListOf<String>()
                for (item in error) {
                    errorList.add(item.text)
                }
                handler.onFailure(errorList.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    val text = LanguagePages.get("access_denied")
                    val messagesHelper = MessagesHelper.instance
                    if (messagesHelper != null) {
                        messagesHelper.add(text)
                    }
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                if (error.isNotEmpty()) {
                    val errorList = arrayListOf<String>()
                    for (item in error) {
                        errorList.add(item.text)
                    }
                    handler.onFailure(errorList.toTypedArray())
                    errorList.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val citiesList = arrayListOf<City>()
                        // Unlike countries and regions, the count sits directly in data, while the
                        // items are under data.cities.items.
                        val citiesCount = Utils.getIntItem(data, "count")
                        if (citiesCount > 0) {
                            val citiesData = Utils.getMapItem(data, "cities")
                            if (citiesData != null) {
                                val cities = Utils.getListItem(citiesData, "items")
                                if (cities != null) {
                                    for (item in cities) {
                                        try {
                                            // A city that fails to load is reported through
                                            // Report.crash and then skipped, so the page may hold
                                            // fewer cities than listed. In the paged fetch, the
                                            // collected size may then fall short of count, and
                                            // pages keep being requested until one comes back
                                            // empty.
                                            citiesList.add(City().load(item as Map<String, Any>))
                                        } catch (e: Exception) {
                                            Report.crash(e)
                                        }

                                    }
                                    cities.clear()
                                }
                            }
                        }
                        handler.onSuccess(citiesCount, citiesList.toTypedArray())
                        citiesList.clear()
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    /**
     * Gets locations by name.
     */
    @JvmStatic
    fun locations(name: String, handler: LocationsResponse) {
        // Plain lookup: is_search is sent as "0".
        locations(name, false, handler)
    }

    /**
     * Gets locations by name.
     */
    @JvmStatic
    fun locations(name: String, isSearch: Boolean, handler: LocationsResponse) {
        val instance = ApiClient.instance ?: return
        // The isSearch flag is encoded as "1" or "0", and the name is sent unchanged.
        val fields = listOf(Pair("name", name), Pair("is_search", if (isSearch) "1" else "0"))
        instance.post("/countries/get_locations", hashMapOf(*fields.toTypedArray()), object : ApiClient.ApiResponseHandler() {
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val errorList = arrayListOf<String>()
                for (item in error) {
                    errorList.add(item.text)
                }
                handler.onFailure(errorList.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    val text = LanguagePages.get("access_denied")
                    val messagesHelper = MessagesHelper.instance
                    if (messagesHelper != null) {
                        messagesHelper.add(text)
                    }
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                // From here on, every failed check returns early. So super.onSuccess at the end
                // runs only when the reply was parsed through to onSuccess.
                if (error.isNotEmpty()) {
                    val errorList = arrayListOf<String>()
                    for (item in error) {
                        errorList.add(item.text)
                    }
                    handler.onFailure(errorList.toTypedArray())
                    errorList.clear()
                    return
                }
                val data = Utils.getMapItem(response, "data")
                if (data == null) {
                    handler.onFailure(arrayOf("API error"))
                    return
                }
                // The results are nested twice. response.data.data holds count and an items map,
                // and that map in turn holds the countries, regions and cities lists.
                val locationsData = Utils.getMapItem(data, "data")
                if (locationsData == null) {
                    handler.onFailure(arrayOf("API error"))
                    return
                }
                val locations = Utils.getMapItem(locationsData, "items")
                if (locations == null) {
                    handler.onFailure(arrayOf("API error"))
                    return
                }
                val countries: ArrayList<Country> = arrayListOf()
                val regions: ArrayList<Region> = arrayListOf()
                val cities: ArrayList<City> = arrayListOf()
                // The three lists are filled only when this total is above zero. Any of them may
                // be missing without failing the call.
                val totalCount = Utils.getIntItem(locationsData, "count")
                if (totalCount > 0) {
                    val countriesData = Utils.getListItem(locations, "countries")
                    if (countriesData != null) {
                        for (country in countriesData) {
                            try {
                                // In all three lists, items that are not maps or fail to load are
                                // skipped silently, so totalCount can exceed the combined list
                                // sizes.
                                countries.add(Country().load(country as Map<String, Any>))
                            } catch (e: Exception) {
                                continue
                            }

                        }
                    }
                    val regionsData = Utils.getListItem(locations, "regions")
                    if (regionsData != null) {
                        for (region in regionsData) {
                            try {
                                regions.add(Region().load(region as Map<String, Any>))
                            } catch (e: Exception) {
                                continue
                            }

                        }
                    }
                    val citiesData = Utils.getListItem(locations, "cities")
                    if (citiesData != null) {
                        for (city in citiesData) {
                            try {
                                cities.add(City().load(city as Map<String, Any>))
                            } catch (e: Exception) {
                                continue
                            }

                        }
                    }
                }
                handler.onSuccess(countries, regions, cities, totalCount)
                super.onSuccess(response, error, success)
            }
        })
    }
}

/*
 * Uses the coordinates of a looked-up city as the search point for the nearest-users screen, then
 * restarts that screen's search from the first page. A failed lookup changes nothing.
 */
package ru.privalix.app.activities

import ru.privalix.app.api.CountriesApiClient
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.models.City
import ru.privalix.app.models.Country
import ru.privalix.app.models.Region

class CityDataResponse(private val activity: NearestUsersActivity): CountriesApiClient.DataResponse {
    override fun onSuccess(country: Country?, region: Region?, city: City?) {
        // A zero coordinate counts as missing, because populate would skip the search for it
        // anyway.
        if (city != null && city.latitude != 0f && city.longitude != 0f) {
            SettingsHelper.setLatitude(Convert.doubleValue(city.latitude))
            SettingsHelper.setLongitude(Convert.doubleValue(city.longitude))

            activity.page = 1
            activity.populate()
        }
    }

    override fun onFailure(errors: Array<String>) { }
}

/*
 * Shows a bottom sheet where the user types a query, fetches matching cities through
 * CountriesApiClient.locations and picks one from a single-column list. onCreateView binds the
 * views, wires the adapter's click callback and the search button, reads the "is_search" argument,
 * then calls loadData once, which shows the hint while the field is empty. loadData clears the
 * adapter, switches between the hint and empty-result texts, and keeps a progress indicator up
 * until the callback returns. A chosen city goes to onSelectListener before the sheet dismisses,
 * and cancelling notifies onCancelListener.
 */
package ru.privalix.app.helpers.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout

import ru.privalix.app.R
import ru.privalix.app.adapters.LocationAdapter
import ru.privalix.app.api.CountriesApiClient
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.City
import ru.privalix.app.models.Country
import ru.privalix.app.models.Region

import androidx.lifecycle.viewmodel.CreationExtras

class LocationAutocompleteDialogFragment: BottomSheetDialogFragment() {

    private var searchField: TextInputLayout? = null
    private var searchButton: Button? = null
    private var citiesRV: RecyclerView? = null

    var emptyText: TextView? = null
    private var hintText: TextView? = null

    var adapter = LocationAdapter()

    var onCancelListener: OnCancelListener? = null
    var onSelectListener: OnSelectListener? = null

    /**
     * Passed to every locations request; it is set from the "is_search" argument before the first
     * load.
     */
    private var isSearch = false

    /**
     * Set while a request is outstanding so repeated taps do not start overlapping loads; the
     * empty-query branch and both callbacks reset it, so each path out of loadData releases it.
     */
    private var lock = false

    interface OnCancelListener {
        fun onCancel()
    }

    interface OnSelectListener {
        fun onSelect(city: City?)
    }

    private fun loadData() {
        if (lock) return

        lock = true

        val query = searchField?.editText?.text?.toString() ?: ""

        // The size is read before clearing so the removal notice covers exactly the rows that were
        // shown, e.g. 12 rows gives notifyItemRangeRemoved(0, 12).
        val count = adapter.dataSet.size

        if (count > 0) {
            adapter.dataSet.clear()
            adapter.notifyItemRangeRemoved(0, count)
        }

        if (query.isEmpty()) {
            hintText?.visibility = View.VISIBLE
            emptyText?.visibility = View.GONE
            lock = false
        } else {
            hintText?.visibility = View.GONE

            Utils.showProgress()

            CountriesApiClient.locations(query, isSearch, object : CountriesApiClient.LocationsResponse {
                // On failure the list stays empty and emptyText keeps whatever visibility it had
                // before.
                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()
                    lock = false
                }

                override fun onSuccess(countries: ArrayList<Country>, regions: ArrayList<Region>, cities: ArrayList<City>, indexRegions: Int) {
                    if (cities.isEmpty()) {
                        emptyText?.visibility = View.VISIBLE
                    } else {
                        emptyText?.visibility = View.GONE
                        // The response list replaces the data set, so the insertion is reported
                        // from position 0 over its full size.
                        adapter.dataSet = cities
                        adapter.notifyItemRangeInserted(0, cities.size)
                    }

                    Utils.hideProgress()
                    lock = false
                }
            })
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.location_autocomplete, container, false)

        searchField = view.findViewById(R.id.query)
        searchButton = view.findViewById(R.id.search)
        citiesRV = view.findViewById(R.id.list_rv)
        emptyText = view.findViewById(R.id.empty)
        hintText = view.findViewById(R.id.hint)

        adapter.setItemClickListener(object : LocationAdapter.ItemClickListener {
            override fun onItemClick(city: City) {
                onSelectListener?.onSelect(city)
                dismiss()
            }
        })

        // A grid with a span count of 1 lays the cities out as a plain vertical list.
        val linearLayoutManager = GridLayoutManager(requireActivity(), 1)
        citiesRV?.layoutManager = linearLayoutManager
        citiesRV?.adapter = adapter

        emptyText?.text = LanguagePages.get("empty_results")

        hintText?.text = LanguagePages.get("location_hint")

        searchButton?.setOnClickListener {
            // The keyboard is hidden only when the text field holds focus, using the input method
            // service from the application instance.
            if(searchField?.editText?.isFocused == true) {
                val imm = ApplicationHelper.getInstance()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(searchField?.editText?.windowToken, 0)
            }
            loadData()
        }

        // Read before the first loadData so the initial request already uses the flag; with no
        // arguments it stays false.
        arguments?.let {
            isSearch = it.getBoolean("is_search", false)
        }

        loadData()

        return view
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

}

/*
 * Shows a single-column list of paid services, marking which ones the user has bought.
 * populateData starts two API calls in parallel: the full service catalogue and the user's own
 * services. It waits on both through one combined jdeferred promise. Only when both succeed does
 * the companion handleDataResult merge the user's records into the catalogue and pass the
 * catalogue to the adapter. If either call fails, the combined promise fails and its errors are
 * shown in a snackbar on the host activity.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import ru.privalix.app.R
import ru.privalix.app.adapters.ServicesAdapter
import ru.privalix.app.api.ServicesApiClient
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.models.Service
import ru.privalix.app.models.UserService
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager
import org.jdeferred2.impl.DeferredObject
import org.jdeferred2.multiple.MultipleResults

class ServicesFragment : Fragment() {
    /**
     * Built once per fragment instance and attached to the RecyclerView each time a view is
     * created, so the data it holds outlives view recreation.
     */
    private val adapter: ServicesAdapter = ServicesAdapter(this)
    private var titleView: TextView? = null
    private var mServices: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // View
        val view = inflater.inflate(R.layout.services_list, null)

        // Component Configuration
        if (titleView != null) titleView!!.text = LanguagePages.get("paid_services")

        // Component Configuration
        mServices = view.findViewById(R.id.services)
        // The adapter is attached before the layout manager is set and before any data arrives;
        // the list stays empty until handleDataResult runs.
        if (mServices != null) mServices!!.adapter = adapter

        // Component Configuration
        setRecyclerViewLayout()

        // Populate Data
        populateData()

        // Return
        return view
    }

    // Initialization

    fun populateData() {
        // Async Data
        val categories = DeferredObject<Array<Service>, Array<String>, Any>()
        val user = DeferredObject<Array<UserService>, Array<String>, Any>()

        // Объединение ожиданий
        val manager = DefaultDeferredManager()
        // Results come back in the order the promises are passed here, so index 0 holds the
        // catalogue and index 1 the user's services; handleDataResult relies on this order.
        val deferred = manager.`when`<Array<String>, Array<Service>, Array<UserService>>(categories, user)

        // Значения данных
        deferred.done { handleDataResult(this, it) }
        // Runs on the first rejection of either call. Any exception, such as requireActivity
        // failing after the fragment has detached, is swallowed.
        deferred.fail {
            try {
                // Ошибки
                val errors = it.reject

                // Главное
                val mActivity = requireActivity()

                // it.reject is the string array passed to reject by whichever API callback failed.
                NotificationHelper.snackbar(mActivity, R.id.content, errors)
            } catch (ignored: Exception) {
            }
        }

        // Получить список услуг
        ServicesApiClient.list(object : ServicesApiClient.ListResponse {
            override fun onFailure(errors: Array<String>) {
                // Checks the state first so that a repeated failure callback does not reject the
                // same deferred a second time.
                if (categories.state() !== Promise.State.REJECTED) categories.reject(errors)
            }

            override fun onSuccess(services: Array<Service>) {
                // Resolves once; a repeated success callback is ignored by this state check.
                if (categories.state() !== Promise.State.RESOLVED) categories.resolve(services)
            }
        })

        // Получить список услуг пользователя
        ServicesApiClient.my(object : ServicesApiClient.MyResponse {
            override fun onFailure(errors: Array<String>) {
                if (user.state() !== Promise.State.REJECTED) user.reject(errors)
            }

            override fun onSuccess(userServices: Array<UserService>) {
                // Resolving this and the catalogue deferred is what lets the combined done handler
                // fire.
                if (user.state() !== Promise.State.RESOLVED) user.resolve(userServices)
            }
        })
    }

    private fun setRecyclerViewLayout() {
        if (mServices != null) {
            // A span count of 1 makes the grid behave as a one-column vertical list.
            val gridLayoutManager: GridLayoutManager = GridLayoutManager(context,1)
            mServices!!.layoutManager = gridLayoutManager
        }
    }

    /**
     * Supplies empty creation extras, so view models created with the default factory get no
     * arguments or saved state from this fragment.
     */
    public override val defaultViewModelCreationExtras: CreationExtras
        get() {
            return CreationExtras.Empty
        }

    // Initialization

    fun setTexts() {
        // Called by the host activity after a language change to refresh the title text.
        if (titleView != null) titleView!!.text = LanguagePages.get("paid_services")
    }

    companion object {
        // Initialization

        fun handleDataResult(fragment: ServicesFragment, data: MultipleResults) {
            // Значения
            val values = data

            // A failed cast or any other error inside the merge is swallowed, and in that case the
            // adapter is not updated.
            try {
                // Данные
                val services = values[0].result as Array<Service>
                // The cast is unchecked, so a wrong element type only shows up later when elements
                // are used.
                val user = values[1].result as Array<UserService>

                // Текущая дата
                val mDate = Date()

                // Перебираем услуги пользователя
                for (mService in user) {
                    // && binds tighter than ||, so a record counts if it is active, or if its
                    // expiry is after now. Date.compareTo returns 1 only when the first date is
                    // later. For example, an inactive record expiring tomorrow counts, but one
                    // that expired yesterday does not. The first catalogue entry with a matching
                    // gid gets purchased=true. Its expired value becomes the latest date among all
                    // counted records with that gid.
                    if (mService.isActive == true || mService.dateExpired != null && mService.dateExpired!!.compareTo(mDate) == 1) {
                        // Перебираем услуги
                        for (userService in services) {
                            // Проверка
                            if (userService.gid == mService.gid) {
                                // Добавить метку
                                userService.purchased = true

                                // Активен
                                if (mService.isActive == true) userService.isActive = true

                                // Существующая дата
                                if (userService.expired != null) {
                                    // Дата в диапазоне
                                    if (mService.dateExpired != null && mService.dateExpired!!.compareTo(userService.expired!!) == 1) userService.expired = mService.dateExpired
                                } else {
                                    // Добавить дату
                                    userService.expired = mService.dateExpired
                                }

                                // Остановка
                                break
                            }
                        }
                    }
                }

                // Обновить список услуг
                fragment.adapter.setServices(services, arrayOf())
            } catch (ignored: Exception) {
            }
        }
    }
}

/*
 * Shows a dialog where one user is picked from a radio list filled by UsersApiClient searches.
 * newInstance packs user names, ids and a preselected id into the fragment arguments, and
 * onCreateDialog reads them back and finds the index of that id. It then starts an unfiltered
 * search for up to 30 users ordered by name, and on every edit of the query field it repeats the
 * search filtered by nickname. Each successful reply replaces all radio buttons. OK reports the
 * checked button's id and name to the listener, and dismissing the dialog hides the keyboard.
 */
package ru.privalix.app.helpers.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import ru.privalix.app.R
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User

class UsersSelectDialogFragment : DialogFragment() {
    interface OnSetListener {
        fun onSet(id: Int, text: String)
    }

    companion object {
        @JvmStatic
        fun newInstance(users: Array<User>, userId: Int, callback: OnSetListener) = UsersSelectDialogFragment().apply {
            // Only names, ids and the preselected id go into the arguments Bundle; the callback is
            // kept in a plain field.
            onSetListener = callback

            val options = ArrayList<String>()
            val values = ArrayList<Int>()
            // options and values are parallel lists: index i in both belongs to the same user.
            for (user in users) {
                options.add(user.name)
                values.add(user.id)
            }
            this.arguments = Bundle().apply {
                putStringArrayList("options", options)
                putIntegerArrayList("values", values)
                putInt("user_id", userId)
            }
        }
    }

    private var onSetListener: OnSetListener? = null
    var mSelectedItems = ArrayList<Int>()

    private var options = ArrayList<String>()
    private var values = ArrayList<Int>()
    private var selectedId = -1

    var isLock = false
    var query: TextInputLayout? = null
    var loading: TextView? = null
    var list: RadioGroup? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        this.options = this.arguments?.getStringArrayList("options") ?: ArrayList()
        this.values = this.arguments?.getIntegerArrayList("values") ?: ArrayList()
        // Bundle.getInt yields 0 for a missing key, so -1 results only when there are no arguments
        // at all.
        val userId = this.arguments?.getInt("user_id") ?: -1
        // The first matching index wins, and selectedId stays -1 when no id matches.
        for (i in this.values.indices) {
            if (this.values[i] == userId) {
                this.selectedId = i
                break
            }
        }
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.select_user, null)
        builder.setView(view)
        this.loading = view.findViewById(R.id.loading)
        this.query = view.findViewById(R.id.query)
        this.list = view.findViewById(R.id.list)
        this.loading?.text = LanguagePages.get("loading_text")
        // The query field stays hidden until the first search answers, whether it succeeds or
        // fails.
        this.query?.visibility = View.GONE
        UsersApiClient.search(
            hashMapOf("order" to "name", "order_direction" to "ASC"),
            1,
            30,
            object : UsersApiClient.SearchResponse {
                // On denial the loading text stays visible and the subscription screen is opened
                // instead.
                override fun onDenied() {
                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription(requireActivity(), SettingsHelper.getSubscription())
                }

                override fun onError(errors: Array<String>) {
                    isLock = false
                    loading?.visibility = View.GONE
                    query?.visibility = View.VISIBLE
                }

                override fun onSuccess(users: Array<User>, pagesCount: Int) {
                    // A null activity means the fragment is no longer attached, so the reply is
                    // dropped before any view is touched.
                    val host = activity ?: return
                    loading?.visibility = View.GONE
                    query?.visibility = View.VISIBLE
                    isLock = false
                    // Children are removed from the last index down so earlier indices stay valid;
                    // with 3 children it removes 2, then 1, then 0.
                    for (i in ((list?.childCount ?: 0)-1) downTo 0) {
                        list?.removeViewAt(i)
                    }
                    for (model in users) {
                        val button: RadioButton = RadioButton(host)
                        button.text = model.name
                        // The tag carries the user's Int id, which the OK handler casts back.
                        button.tag = model.id
                        list?.addView(button)
                    }
                }
            })
        this.query?.editText?.hint = LanguagePages.get("enter_user_name")
        val queryEdit = this.query?.editText
        queryEdit?.addTextChangedListener(object : TextWatcher {
            // Every text change starts a new nickname search; the list changes only when a reply
            // succeeds.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val query = Convert.stringValue(queryEdit.text)
                UsersApiClient.search(
                    hashMapOf("nickname" to query, "order" to "name", "order_direction" to "ASC"),
                    1,
                    30,
                    object : UsersApiClient.SearchResponse {
                        override fun onDenied() {
                            MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                            NavigationHelper.subscription(
                                requireActivity(),
                                SettingsHelper.getSubscription()
                            )
                        }

                        // A failed filtered search leaves the previous buttons in place.
                        override fun onError(errors: Array<String>) {
                            isLock = false
                        }

                        override fun onSuccess(users: Array<User>, pagesCount: Int) {
                            isLock = false
                            // Clears the list the same way as the first search before adding the
                            // new results.
                            for (i in ((list?.childCount ?: 0)-1) downTo 0) {
                                list?.removeViewAt(i)
                            }
                            for (model in users) {
                                val button: RadioButton = RadioButton(requireActivity())
                                button.text = model.name
                                button.tag = model.id
                                list?.addView(button)
                            }
                        }
                    })
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
        // Reports the checked user, or a placeholder when nothing is checked
        builder.setPositiveButton(LanguagePages.get("ok")) { _, _ ->
            for (i in ((list?.childCount ?: 0)-1) downTo 0) {
                // Scans children from last to first and reports the first checked RadioButton
                // found; other child views are skipped.
                val view = list?.getChildAt(i)
                if (view is RadioButton) {
                    if (view.isChecked) {
                        // The tag cast assumes every RadioButton was created by a search callback
                        // with an Int tag.
                        onSetListener?.onSet(view.tag as Int, Convert.stringValue(view.text))
                        dismiss()
                        return@setPositiveButton
                    }
                }
            }
            // When nothing is checked, including an empty list, the listener gets id 0 and the
            // text "...".
            onSetListener?.onSet(0, "...")
            dismiss()
        }
        builder.setNegativeButton(LanguagePages.get("btn_cancel")) { _, _ ->
            dismiss()
        }

        return builder.create()
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called after the dialog is dismissed, so the keyboard opened by the query field does not
        // stay on screen.
        Utils.hideKeyboard(requireActivity())
    }
}

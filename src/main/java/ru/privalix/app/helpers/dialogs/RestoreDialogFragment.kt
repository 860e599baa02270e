/*
 * Shows a dialog that asks for an email address and sends a password-restore request.
 * onCreateDialog builds an AlertDialog around an inflated input with 20dp margins. Once the dialog
 * is shown, it attaches restore() to the positive button, so the dialog stays open while
 * validation or server errors are displayed. restore validates the address and calls
 * UsersApiClient.restore. On success it queues the returned messages, posts a NotificationEvent
 * and dismisses.
 */
package ru.privalix.app.helpers.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputLayout

import ru.privalix.app.R
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.NotificationEvent
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.utils.Validation

import androidx.lifecycle.viewmodel.CreationExtras
import org.greenrobot.eventbus.EventBus

class RestoreDialogFragment : DialogFragment() {

    var inputField: TextInputLayout? = null

    /**
     * Returns early when inputField is unset, since only onCreateDialog assigns it. An empty value
     * is checked before the format, and only an address passing both checks reaches the network.
     */
    private fun restore() {
        if (inputField == null) return

        inputField?.error = null

        Utils.hideKeyboard(requireActivity())

        val email = inputField?.editText?.let { Convert.stringValue(it.text) } ?: ""

        if (TextUtils.isEmpty(email)) {
            inputField?.error = LanguagePages.get("error_field_required")
            inputField?.requestFocus()
        } else if (!Validation.isEmailValid(email)) {
            inputField?.error = LanguagePages.get("error_invalid_email")
            inputField?.requestFocus()
        } else {
            UsersApiClient.restore(email, object: UsersApiClient.RestoreResponse {
                override fun onFailure(errors: Array<String>) {
                    // Several server errors are shown under the field, one per line.
                    inputField?.error = TextUtils.join("\n", errors)
                }

                override fun onSuccess(messages: Array<String>) {
                    for (message in messages) {
                        MessagesHelper.instance?.add(message)
                    }

                    // The event is posted from the main thread via the main looper, whatever
                    // thread the callback runs on.
                    Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(NotificationEvent()) }

                    // The state-loss variant avoids an exception if the response arrives after the
                    // host has saved its state.
                    dismissAllowingStateLoss()
                }
            })
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dp20 = Utils.dpToPx(20)

        val container = LinearLayout(requireActivity())
        val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        param.setMargins(dp20, dp20, dp20, dp20)

        val view = requireActivity().layoutInflater.inflate(R.layout.restore_email, null)
        inputField = view.findViewById(R.id.email)
        inputField?.hint = LanguagePages.get("enter_email")
        // The view was inflated without a parent, so the margins are applied here before it is
        // added to the container.
        inputField?.layoutParams = param
        container.addView(view)

        val dialog = AlertDialog.Builder(requireActivity())
                .setTitle(LanguagePages.get("forgot_password"))
                .setView(container)
                .setPositiveButton(LanguagePages.get("btn_send"), null)
                .setNegativeButton(LanguagePages.get("btn_cancel")) { _: DialogInterface?, _: Int -> dismiss() }
                .create()

        // The positive button was created with a null listener. Replacing its click handler after
        // show stops AlertDialog from closing automatically, so only a successful restore
        // dismisses.
        dialog.setOnShowListener {
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setOnClickListener { restore() }
        }

        return dialog
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    /**
     * newInstance returns the fragment with an empty arguments bundle; this class reads nothing
     * from it.
     */
    companion object {
        @JvmStatic
        fun newInstance(): RestoreDialogFragment {
            val dialog = RestoreDialogFragment()
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }

}

/*
 * Shows a one-button alert whose title resource and message are kept in the fragment arguments, so
 * they come back when the fragment is recreated; the button only closes it.
 */
package ru.privalix.app.helpers.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ru.privalix.app.helpers.LanguagePages;

public final class ErrorDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        public final ErrorDialogFragment newInstance(int titleId, String message) {
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            Bundle args = new Bundle();
            args.putInt("titleId", titleId);
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // These defaults apply when the arguments or either key are missing: title id 0 and an
        // empty message.
        int titleId = 0;
        String message = "";

        if (args != null) {
            if (args.containsKey("titleId")) {
                titleId = args.getInt("titleId");
            }
            if(args.containsKey("message")) {
                message = args.getString("message");
            }
        }

        // The button label comes from LanguagePages under the key ok, and its click handler only
        // dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(LanguagePages.get("ok"),
                        (dialogInterface, i) -> dialogInterface.dismiss()
                )
                .create();

        return dialog;
    }

}

/*
 * Shows a list of text options under a centred title and reports the tapped position to a
 * listener. The factory puts the options and the listener on the instance itself rather than in
 * the arguments. The static newInstance only forwards to the companion.
 */
package ru.privalix.app.helpers.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.privalix.app.helpers.LanguagePages;


public final class MenuDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    private OnSelectListener onSelectListener;
    /**
     * Starts empty, so a fragment built with the listener-only factory shows the title with no
     * items.
     */
    private String[] options = {};

    public final static MenuDialogFragment newInstance(String[] options, OnSelectListener onSelectListener) {
        return Companion.newInstance(options, onSelectListener);
    }

    public static final class Companion {

        private Companion() {}

        /**
         * Leaves options at the empty default.
         */
        public final MenuDialogFragment newInstance(OnSelectListener onSelectListener) {

            MenuDialogFragment fragment = new MenuDialogFragment();
            fragment.setOnSelectListener(onSelectListener);
            fragment.setArguments(new Bundle());
            return fragment;
        }

        public final MenuDialogFragment newInstance(String[] options, OnSelectListener onSelectListener) {

            MenuDialogFragment fragment = new MenuDialogFragment();
            fragment.options = options;
            fragment.setOnSelectListener(onSelectListener);
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SpannableString title = new SpannableString(LanguagePages.get("select_file"));
        // The span runs from 0 to the title's length, so the whole title is centred.
        title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, title.length(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(title);

        // selected is the zero-based index into options. The dialog is dismissed after the
        // listener runs, or at once when there is no listener.
        builder.setItems(options, (dialog, selected) -> {
            if(onSelectListener != null) {
                onSelectListener.onSelect(selected);
            }
            dismiss();
        });

        AlertDialog dialog = builder.create();

        // MAKE LINES VISIBLE
        dialog.getListView().setDivider(new ColorDrawable(Color.BLACK));
        // Items are separated by a black line two pixels high.
        dialog.getListView().setDividerHeight(2);
        dialog.getListView().setFooterDividersEnabled(false);
        View v = new View(getContext());
        // An empty footer view is added after the items, with footer dividers turned off.
        dialog.getListView().addFooterView(v);

        return dialog;
    }

    private void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(int value);
    }

}

/*
 * Shows a checkbox list and, on OK, gives the listener the checked positions. The options and the
 * positions checked at the start come from the arguments. onCreateDialog seeds mSelectedItems from
 * them, the checkbox callback keeps it in step with each toggle, and the positive button sends its
 * contents as an array. Cancel closes the dialog without calling the listener.
 */
package ru.privalix.app.helpers.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Convert;

public final class MultiselectDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    /**
     * Positions of the checked items, in the order they were checked; this is the list the
     * listener receives.
     */
    private ArrayList<Integer> mSelectedItems = new ArrayList<>();
    private OnSetListener onSetListener;

    public static final class Companion {

        private Companion() {}

        public final MultiselectDialogFragment newInstance(String[] options, String[] values, OnSetListener onSetListener) {

            MultiselectDialogFragment fragment = new MultiselectDialogFragment();
            fragment.setOnSetListener(onSetListener);
            Bundle args = new Bundle();
            args.putStringArray("options", options);
            args.putStringArray("values", values);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        String[] options = (args != null) ? args.getStringArray("options") : new String[]{};
        // A null array from the arguments becomes an empty one, so the length and list code below
        // never sees null.
        if(options == null) {
            options = new String[0];
        }

        boolean[] mCheckedItems = new boolean[options.length];

        String[] values = (args != null) ? args.getStringArray("values") : new String[]{};
        if(values == null) {
            values = new String[0];
        }

        // values holds positions as strings, not option labels. Position i starts checked when
        // values contains the string that Convert.stringValue(i) makes of it.
        List<String> list = Arrays.asList(values);

        for (int i = 0, l = options.length; i < l; i++) {
            if(list.contains(Convert.stringValue(i)))
            {
                mSelectedItems.add(i);
                mCheckedItems[i] = true;
            }
            else {
                mCheckedItems[i] = false;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMultiChoiceItems(options, mCheckedItems,
                        (dialog, which, isChecked) -> {
                            if (isChecked) {
                                mSelectedItems.add(which);
                            }
                            else if (mSelectedItems.contains(which)) {
                                // Integer.valueOf makes this call remove(Object), which deletes
                                // the value which. A bare int would call remove(int) and delete by
                                // index instead.
                                mSelectedItems.remove(Integer.valueOf(which));
                            }
                        });

        builder.setPositiveButton(LanguagePages.get("ok"),
                        (dialogInterface, which) -> {
                            if(onSetListener != null) {
                                // The array follows the order of checking, not option order:
                                // checking item 2 and then item 0 gives [2, 0].
                                onSetListener.onSet(mSelectedItems.toArray(new Integer[0]));
                            }
                            dismiss();
                        });
        builder.setNegativeButton(LanguagePages.get("btn_cancel"),
                        (dialogInterface, which) -> dismiss());

        return builder.create();
    }

    public ArrayList<Integer> getMSelectedItems() {
        return mSelectedItems;
    }

    public void setMSelectedItems(ArrayList<Integer> mSelectedItems) {
        this.mSelectedItems = mSelectedItems;
    }

    private void setOnSetListener(OnSetListener onSetListener) {
        this.onSetListener = onSetListener;
    }

    public interface OnSetListener {
        void onSet(Integer[] items);
    }

}

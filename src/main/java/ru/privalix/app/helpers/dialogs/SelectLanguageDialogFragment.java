/*
 * Lists the languages from LanguagesHelper that pass a validity filter, marks the current one with
 * a check, and passes the tapped Language to the listener. onCreateDialog filters
 * LanguagesHelper.get() into the languages field and builds the option labels from it. Each
 * label's index is therefore also the index of its Language when a tap is handled.
 */
package ru.privalix.app.helpers.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.LanguagesHelper;
import ru.privalix.app.models.Language;

public final class SelectLanguageDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    private OnSelectListener onSelectListener;
    /**
     * The filtered list that the labels are built from and that the click handler indexes into.
     */
    private ArrayList<Language> languages = new ArrayList<>();

    public final static SelectLanguageDialogFragment newInstance(OnSelectListener onSelectListener) {
        return Companion.newInstance(onSelectListener);
    }

    public static final class Companion {

        private Companion() {}

        public final SelectLanguageDialogFragment newInstance(OnSelectListener onSelectListener) {

            SelectLanguageDialogFragment fragment = new SelectLanguageDialogFragment();
            fragment.setOnSelectListener(onSelectListener);
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Prepare data
        String currLangCode = null;
        // currLangCode stays null when there is no active language. The filter only admits
        // non-empty codes, so then no label gets the mark.
        Language currLang = LanguagesHelper.getActiveLanguage();
        if(currLang != null) {
            currLangCode = currLang.getCode();
        }

        // A language is listed only if its id is positive, its code and name are non-empty, and
        // its status is exactly TRUE; a null status drops it.
        for (Language lang: LanguagesHelper.get()) {

            boolean id = (lang.getId() != null && lang.getId() > 0);
            boolean code = (lang.getCode() != null && lang.getCode().length() > 0);
            boolean name = (lang.getName() != null && lang.getName().length() > 0);

            if(id && code && name && Boolean.TRUE.equals(lang.getStatus()))
            {
                languages.add(lang);
            }
        }

        String[] options = new String[languages.size()];
        for(int i=0; i<options.length; i++) {
            // The active language is matched by code. Its label ends in a check mark and the
            // others end in spaces.
            options[i] = languages.get(i).getName() +" "+ (Objects.equals(languages.get(i).getCode(), currLangCode) ? " ✓" : " ");
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(LanguagePages.get("btn_change_lang"))
            .setItems(options,
                (dialog1, which) -> {
                    // Keeps the get below from reading an index outside the filtered list.
                    if(which >= 0 && which < languages.size()) {
                        // The listener is missing when the system recreated the fragment.
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(languages.get(which));
                        }
                    }
                    dismiss();
                }
            )
            .setNegativeButton(LanguagePages.get("btn_cancel"),
                (dialogInterface, i) -> dismiss()
            )
            .create();

        // Return dialog
        return dialog;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    private void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(Language lang);
    }

}

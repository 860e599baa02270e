/*
 * Shows a list of text options either as checkboxes for several choices or as one radio group for
 * a single choice, and reports every change to a caller-supplied listener. Callers build it
 * through Companion.newInstance, which packs the options, the current choice and flags into the
 * fragment arguments and stores the listener directly on the instance. onCreate unpacks those
 * arguments into fields, and onCreateView reads the fields once to build the views. Options are
 * tagged from 1, and tag 0 is kept for the optional "all" radio button.
 */
package ru.privalix.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Convert;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SelectFragment extends Fragment {
    /**
     * Static factory holder; newInstance on it is the only place the listener is set, so fragments
     * made any other way have a null listener and fire no callbacks.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Defaults to an empty array so onCreateView builds an empty list when arguments are missing
     * or unreadable.
     */
    private String[] options = new String[0];

    /**
     * 1-based tag of the radio button to pre-check; 0 pre-checks the "all" button, and only when
     * showAll is true.
     */
    private int selected;

    private boolean isDisabled;

    private boolean showAll;
    private OnSetListener onSetListener;

    /**
     * 1-based tags of the checked boxes in multiselect mode, kept in the order they were ticked.
     */
    private ArrayList<Integer> selectedArr = new ArrayList<>();

    /**
     * Exactly "multiselect" selects checkboxes; every other value, including the empty default,
     * selects the radio group.
     */
    private String viewType = "";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Kotlin's checkNotNullParameter throws on a null options array or listener. Null Booleans
         * are stored as false, and a null selectedArr or viewType is simply left out of the
         * bundle, which onCreate then reads as empty.
         */
        public final SelectFragment newInstance(String[] options, int selected, String[] selectedArr, Boolean isDisabled, String viewType, Boolean showAll, OnSetListener onSetListener) {
            Intrinsics.checkNotNullParameter(options, "options");
            Intrinsics.checkNotNullParameter(onSetListener, "onSetListener");
            SelectFragment selectFragment = new SelectFragment();
            selectFragment.setOnSetListener(onSetListener);
            Bundle bundle = new Bundle();
            bundle.putStringArray("options", options);
            bundle.putInt("selected", selected);
            bundle.putBoolean("disabled", isDisabled != null ? isDisabled.booleanValue() : false);
            if (selectedArr != null) {
                bundle.putStringArray("selected_items", selectedArr);
            }
            if (viewType != null) {
                bundle.putString("view_type", viewType);
            }
            bundle.putBoolean("show_all", showAll != null ? showAll.booleanValue() : false);
            selectFragment.setArguments(bundle);
            return selectFragment;
        }
    }

    /**
     * The int overload serves radio mode and reports one tag; the array overload serves
     * multiselect and reports every ticked tag.
     */
    public interface OnSetListener {
        void onSet(int option);

        void onSet(Integer[] options);
    }
    /**
     * Checkbox handler that adds or drops the box's tag in selectedArr, then sends the whole list
     * to the listener.
     */
    private static final void onCreateView$lambda$1(SelectFragment this$0, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "compoundButton");
        if (isChecked) {
            ArrayList<Integer> arrayList = this$0.selectedArr;
            Object tag = compoundButton.getTag();
            Intrinsics.checkNotNullExpressionValue(tag, "getTag(...)");
            arrayList.add(Integer.valueOf(Convert.intValue(tag)));
        } else {
            // getTag returns Object, so this calls remove(Object) and removes the first equal
            // Integer by value, not by index; with duplicate tags in the list only one copy goes.
            this$0.selectedArr.remove(compoundButton.getTag());
        }
        OnSetListener onSetListener = this$0.onSetListener;
        if (onSetListener != null) {
            // toArray builds a new array, so the listener cannot change selectedArr through what
            // it receives.
            Object[] array = this$0.selectedArr.toArray(new Integer[0]);
            Intrinsics.checkNotNullExpressionValue(array, "toArray(...)");
            onSetListener.onSet((Integer[]) array);
        }
    }

    private static final void onCreateView$lambda$2(SelectFragment this$0, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "compoundButton");
        // Handler for the "all" button. Only the true transition is reported, so the button being
        // unchecked by its group gives no callback.
        if (isChecked) {
            OnSetListener onSetListener = this$0.onSetListener;
            if (onSetListener != null) {
                Object tag = compoundButton.getTag();
                Intrinsics.checkNotNullExpressionValue(tag, "getTag(...)");
                onSetListener.onSet(Convert.intValue(tag));
            }
        }
    }

    private static final void onCreateView$lambda$3(SelectFragment this$0, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "compoundButton");
        // Handler for the numbered radio buttons; as with "all", only the newly checked button
        // reports, so each change in the group gives exactly one onSet call.
        if (isChecked) {
            OnSetListener onSetListener = this$0.onSetListener;
            if (onSetListener != null) {
                Object tag = compoundButton.getTag();
                Intrinsics.checkNotNullExpressionValue(tag, "getTag(...)");
                onSetListener.onSet(Convert.intValue(tag));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without an "options" key no field is read, and all of them keep their defaults.
        if (arguments != null && arguments.containsKey("options")) {
            // If anything throws while reading, the remaining reads are skipped: fields already
            // assigned keep their new values and the rest keep their defaults.
            try {
                String string = arguments.getString("view_type", "");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                this.viewType = string;
                String[] stringArray = arguments.getStringArray("options");
                // A missing key or a value that is not a String[] becomes null here and then an
                // empty array.
                if (!(stringArray instanceof String[])) {
                    stringArray = null;
                }
                if (stringArray == null) {
                    stringArray = new String[0];
                }
                this.options = stringArray;
                this.selected = arguments.getInt("selected");
                this.isDisabled = arguments.getBoolean("disabled");
                this.showAll = arguments.getBoolean("show_all");
                String[] stringArray2 = arguments.getStringArray("selected_items");
                if (!(stringArray2 instanceof String[])) {
                    stringArray2 = null;
                }
                if (stringArray2 == null) {
                    stringArray2 = new String[0];
                }
                // Turns the string tags back into Integers so the contains checks in onCreateView
                // match the Integer tags on the boxes.
                for (String str : stringArray2) {
                    this.selectedArr.add(Integer.valueOf(Convert.intValue(str)));
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are built with the application context; if there is none, a plain checked
        // Exception is thrown through rethrow without being declared.
        Context instance = ApplicationHelper.Companion.getInstance();
        Context applicationContext = instance != null ? instance.getApplicationContext() : null;
        if (applicationContext == null) {
            throw rethrow(new Exception());
        }
        LinearLayout linearLayout = new LinearLayout(applicationContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (Intrinsics.areEqual(this.viewType, "multiselect")) {
            int length = this.options.length;
            for (int i = 0; i < length; i++) {
                CheckBox checkBox = new CheckBox(applicationContext);
                checkBox.setEnabled(!this.isDisabled);
                checkBox.setTextSize(18.0f);
                checkBox.setText(this.options[i]);
                // Tags start at 1, so with options {"a","b"} the boxes carry tags 1 and 2.
                int tag = i + 1;
                checkBox.setTag(Integer.valueOf(tag));
                // The initial state is set before the listener is attached, so restoring the saved
                // ticks sends no callbacks.
                checkBox.setChecked(this.selectedArr.contains(Integer.valueOf(tag)));
                checkBox.setOnCheckedChangeListener((button, isChecked) -> onCreateView$lambda$1(this, button, isChecked));
                linearLayout.addView(checkBox);
            }
            return linearLayout;
        }
        RadioGroup radioGroup = new RadioGroup(applicationContext);
        radioGroup.setLayoutParams(new RadioGroup.LayoutParams(-1, -2));
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(radioGroup);
        // The "all" entry goes first in the group, with tag 0 and the localized "all" label.
        if (this.showAll) {
            RadioButton radioButton = new RadioButton(applicationContext);
            radioButton.setTextSize(18.0f);
            radioButton.setText(LanguagePages.get("all"));
            radioButton.setTag(0);
            radioButton.setEnabled(!this.isDisabled);
            radioButton.setOnCheckedChangeListener((button, isChecked) -> onCreateView$lambda$2(this, button, isChecked));
            radioGroup.addView(radioButton);
            if (this.selected == 0) {
                // RadioGroup.check works by view id, so only the button that must start checked
                // gets a generated id.
                int generateViewId = View.generateViewId();
                radioButton.setId(generateViewId);
                radioGroup.check(generateViewId);
            }
        }
        int length2 = this.options.length;
        for (int i = 0; i < length2; i++) {
            RadioButton radioButton2 = new RadioButton(applicationContext);
            // The listener is attached before check is called further down, so the pre-checked
            // button reports at once: with selected 2, the button tagged 2 is checked while it is
            // built and onSet(2) fires.
            radioButton2.setOnCheckedChangeListener((button, isChecked) -> onCreateView$lambda$3(this, button, isChecked));
            radioButton2.setTextSize(18.0f);
            radioButton2.setText(this.options[i]);
            int tag = i + 1;
            radioButton2.setTag(Integer.valueOf(tag));
            radioButton2.setEnabled(!this.isDisabled);
            radioGroup.addView(radioButton2);
            if (tag == this.selected) {
                int generateViewId2 = View.generateViewId();
                radioButton2.setId(generateViewId2);
                radioGroup.check(generateViewId2);
            }
        }
        return linearLayout;
    }

    /**
     * The listener lives only in this field and is not saved in the arguments.
     */
    private final void setOnSetListener(OnSetListener onSetListener) {
        this.onSetListener = onSetListener;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public final String[] getOptions() {
        return this.options;
    }

    public final int getSelected() {
        return this.selected;
    }

    /**
     * Returns the live list, so changes made by callers are seen by the checkbox handler.
     */
    public final ArrayList<Integer> getSelectedArr() {
        return this.selectedArr;
    }

    public final boolean getShowAll() {
        return this.showAll;
    }

    public final String getViewType() {
        return this.viewType;
    }

    public final boolean isDisabled() {
        return this.isDisabled;
    }

    /**
     * These setters change only the fields; the views are built once from the fields in
     * onCreateView, so a change after that does not redraw the list.
     */
    public final void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public final void setOptions(String[] options) {
        Intrinsics.checkNotNullParameter(options, "<set-?>");
        this.options = options;
    }

    public final void setSelected(int selected) {
        this.selected = selected;
    }

    public final void setSelectedArr(ArrayList<Integer> selectedArr) {
        Intrinsics.checkNotNullParameter(selectedArr, "<set-?>");
        this.selectedArr = selectedArr;
    }

    public final void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public final void setViewType(String viewType) {
        Intrinsics.checkNotNullParameter(viewType, "<set-?>");
        this.viewType = viewType;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter T is unchecked, so nothing is checked here and the
        // original Throwable is thrown as is. The RuntimeException return type lets callers write
        // "throw rethrow(...)".
        throw (T) thrown;
    }
}

/*
 * Builds one onboarding page that edits a single form field, chosen by the type string "text",
 * "textarea", "select", "multiselect", "range" or "checkbox". The static factory flattens the
 * field into an argument bundle, onCreate reads that bundle back into plain fields, and
 * onCreateView inflates the layout and shows only the widget that matches the type. Select and
 * multiselect pages host a child picker fragment whose callbacks write the chosen option keys into
 * code or values. The continue button calls save, which finds the field with the same gid in the
 * host WelcomeActivity, writes the edited value into it and asks the activity to save.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.fieldeditor.BaseField;
import ru.privalix.app.models.fieldeditor.types.CheckboxField;
import ru.privalix.app.models.fieldeditor.types.MultiselectField;
import ru.privalix.app.models.fieldeditor.types.RangeField;
import ru.privalix.app.models.fieldeditor.types.SelectField;
import ru.privalix.app.models.fieldeditor.types.TextField;
import ru.privalix.app.models.fieldeditor.types.TextareaField;

import com.google.gson.internal.LinkedTreeMap;

/**
 * Fields start as copies of the argument bundle, change through the widgets and picker callbacks,
 * and are written back to the activity's field list only by save.
 */
public final class WelcomeFragment extends Fragment {
    /**
     * Holds the factory, so Java callers reach it as WelcomeFragment.Companion.newInstance(field).
     */
    public static final Companion Companion = new Companion();

    /**
     * Key used by save to find the matching field in the activity's list, and part of the child
     * picker's fragment tag.
     */
    private String fieldGid;
    private String name;
    /**
     * For select pages this holds the chosen option key as text: first the bundle's int code in
     * decimal, then whatever key the picker reports.
     */
    private String code = "";
    private String type;
    /**
     * Chosen multiselect option keys; the picker listeners clear this list and refill it, so it
     * must stay mutable.
     */
    private List<String> values;
    /**
     * Text for text and textarea pages, the decimal integer for range pages, and empty otherwise.
     */
    private String value = "";
    private boolean checked;
    /**
     * Called by the select picker's callback with the key of the chosen option.
     */
    public void setCode(String str) {
        code = str;
    }
    public void setValue(String str) {
        value = str;
    }
    /**
     * Widget references are set by setupUI on each onCreateView and are null before that.
     */
    private TextView mName;
    private TextInputLayout mText;
    private TextInputLayout mTextarea;
    private FrameLayout mSelect;
    private FrameLayout mMultiselect;
    private SwitchMaterial mCheckbox;
    private Slider mRange;
    private Button mSave;
    /**
     * Option key to label, iterated in the order of the bundle's "options" array, so a key's index
     * matches the label's position in the picker.
     */
    private Map<String,String> mOptions;

    /**
     * Reads the visible widget or the picker results for this page's type, stores them in the
     * activity's field that has the same gid, then calls the activity's save. If no field matches,
     * nothing is stored.
     */
    private void save() {
        // Any exception during the lookup or update ends the method without calling the activity's
        // save.
        try {
            FragmentActivity activity = requireActivity();
            WelcomeActivity welcome = null;
            if (activity instanceof WelcomeActivity)
                welcome = (WelcomeActivity) activity;
            if (welcome == null) return;
            for (BaseField field : welcome.getFields()) {
                if (Objects.equals(field.getGid(), fieldGid)) {
                    String fieldType = field.getType();
                    if (fieldType != null) {
                        switch (fieldType) {
                            case "text" -> {
                                EditText editText = mText != null ? mText.getEditText() : null;
                                value = String.valueOf(editText != null ? editText.getText() : null);
                                // An empty entry returns before the field is updated and before
                                // welcome.save, so nothing is saved for this page.
                                if (value.isEmpty()) return;
                                if (field instanceof TextField) ((TextField) field).setValue(value);
                            }
                            case "textarea" -> {
                                EditText editText = mTextarea != null ? mTextarea.getEditText() : null;
                                value = String.valueOf(editText != null ? editText.getText() : null);
                                if (value.isEmpty()) return;
                                if (field instanceof TextareaField)
                                    ((TextareaField) field).setValue(value);
                            }
                            case "select" -> {
                                // Zero or below means no option was chosen; for example, the
                                // default "0" from the bundle returns here.
                                int _code = Convert.intValue(code);
                                if (_code <= 0) return;
                                ((SelectField) field).setCode(_code);
                            }
                            case "multiselect" -> {
                                // Copies the chosen keys into an array; an empty selection returns
                                // without saving.
                                String[] values = this.values != null ? this.values.toArray(new String[0]) : new String[]{};
                                if (values.length == 0) return;
                                ((MultiselectField) field).setValuesCode(values);
                            }
                            case "range" -> {
                                if (field instanceof RangeField)
                                    ((RangeField) field).setValue(Convert.intValue(mRange != null ? (Object) mRange.getValue() : 0));
                            }
                            case "checkbox" -> {
                                // Without a checkbox view the checked state read from the
                                // arguments is stored unchanged.
                                if (mCheckbox != null) checked = mCheckbox.isChecked();
                                if (field instanceof CheckboxField)
                                    ((CheckboxField) field).setValue(checked);
                            }
                        }
                    }
                    // Runs once, after the first field with a matching gid, even when the type
                    // matched no case.
                    welcome.save();
                    return;
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Hides every input widget so that onCreateView shows only the one that matches the type; the
     * name label and save button stay visible.
     */
    private void setupUI(View view) {
        this.mName = (TextView) view.findViewById(R.id.name);
        this.mSelect = (FrameLayout) view.findViewById(R.id.select1);
        if (this.mSelect != null) this.mSelect.setVisibility(View.GONE);
        this.mMultiselect = (FrameLayout) view.findViewById(R.id.multiselect);
        if (this.mMultiselect != null) this.mMultiselect.setVisibility(View.GONE);
        this.mText = (TextInputLayout) view.findViewById(R.id.text);
        if (this.mText != null) this.mText.setVisibility(View.GONE);
        this.mTextarea = (TextInputLayout) view.findViewById(R.id.textarea);
        if (this.mTextarea != null) this.mTextarea.setVisibility(View.GONE);
        this.mCheckbox = (SwitchMaterial) view.findViewById(R.id.checkbox);
        if (this.mCheckbox != null) this.mCheckbox.setVisibility(View.GONE);
        this.mRange = (Slider) view.findViewById(R.id.range);
        if (this.mRange != null) this.mRange.setVisibility(View.GONE);
        this.mSave = (Button) view.findViewById(R.id.save);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments, type stays null, so onCreateView shows no input and save finds no
        // field with a null gid unless one has it.
        if (bundle == null) {
            return;
        }

        fieldGid = bundle.getString("field_gid");
        name = bundle.getString("field_name");
        type = bundle.getString("field_type");
        if (type != null) {
            switch (type) {
                case "text", "textarea" -> value = bundle.getString("value", "");
                case "select" -> {
                    // Stores the int as text, e.g. 9 becomes "9", so onCreateView can compare it
                    // with the option keys; a missing code becomes "0".
                    code = String.valueOf(bundle.getInt("code", 0));
                    // Gson's LinkedTreeMap iterates in insertion order, which keeps the options in
                    // the order of the "options" array.
                    mOptions = new LinkedTreeMap<>();
                    String[] keys = bundle.getStringArray("options");
                    // A null array is replaced by an empty one, so the loop below runs zero times.
                    if (!(keys instanceof String[])) keys = null;
                    if (keys == null) keys = new String[]{};
                    for (String key : keys) {
                        assert mOptions != null;
                        mOptions.put(key, bundle.getString("option_" + key, ""));
                    }
                }
                case "multiselect" -> {
                    String[] values = bundle.getStringArray("values");
                    if (!(values instanceof String[])) values = null;
                    if (values == null) values = new String[]{};
                    // Wraps the array in an ArrayList because the picker listeners clear and
                    // append to this list.
                    this.values = new ArrayList<>(Arrays.asList(Arrays.copyOf(values, values.length)));
                    mOptions = new LinkedTreeMap<>();
                    String[] keys = bundle.getStringArray("options");
                    if (!(keys instanceof String[])) keys = null;
                    if (keys == null) keys = new String[]{};
                    for (String key : keys) {
                        assert mOptions != null;
                        mOptions.put(key, bundle.getString("option_" + key, ""));
                    }
                }
                // A missing "value" key reads as 0.
                case "range" -> value = String.valueOf(bundle.getInt("value"));
                case "checkbox" -> checked = bundle.getBoolean("value", false);
            }
        }
    }
    /**
     * The framework recreates fragments through this no-argument constructor and restores their
     * state from the argument bundle.
     */
    public WelcomeFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.welcome_page, null);
        setupUI(view);
        if (this.mName != null) this.mName.setText(name);
        // Button caption comes from LanguagePages under the "continue_text" key.
        if (this.mSave != null) this.mSave.setText(LanguagePages.get("continue_text"));

        if (type != null) {
            switch (type) {
                case "text" -> {
                    if (this.mText != null) {
                        EditText editText = this.mText.getEditText();
                        if (editText != null) editText.setText(value);
                    }
                    if (this.mText != null) this.mText.setVisibility(View.VISIBLE);
                }
                case "textarea" -> {
                    if (this.mTextarea != null) {
                        EditText editText = this.mTextarea.getEditText();
                        if (editText != null) editText.setText(value);
                    }
                    if (this.mTextarea != null) this.mTextarea.setVisibility(View.VISIBLE);
                }
                case "select" -> {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // After recreation the child fragment manager restores the picker under this
                    // tag, so it is added only when none exists yet.
                    if (fragmentManager.findFragmentByTag("welcome_" + fieldGid + "_select") == null) {
                        // Keys in map order; a key's index plus one is its position in the picker.
                        String[] gids = Objects.requireNonNull(mOptions).keySet().toArray(new String[0]);
                        // Position in the select list is 1-based; 0 means nothing selected.
                        int _code = 0;
                        // With keys ["5","9","12"] and code "9", _code becomes 2; a code that is
                        // not among the keys leaves 0.
                        for (int i=0; i<gids.length; i++) {
                            if (Objects.equals(gids[i], code)) {
                                _code = i+1;
                                break;
                            }
                        }
                        // The layout's own id, which the child fragment manager resolves within
                        // this page's view and finds again when the view is recreated.
                        int containerID = R.id.select1;
                        // Sets the id to the value it already has in the layout, which is the
                        // container the transaction targets.
                        if (this.mSelect != null) this.mSelect.setId(containerID);
                        // The picker gets the labels in the same order as gids and the 1-based
                        // position of the current choice.
                        transaction.add(containerID, SelectFragment.Companion.newInstance(
                                mOptions != null ? mOptions.values().toArray(new String[]{}) : new String[]{},
                                _code, new String[]{String.valueOf(_code)}, false,
                                "select", false, new SelectFragment.OnSetListener() {
                                    @Override
                                    public void onSet(int i) {
                                        // Maps a 1-based position to a key: with keys
                                        // ["5","9","12"], onSet(2) sets code to "9"; 0 and
                                        // out-of-range positions leave code unchanged.
                                        int _i = i - 1;
                                        if (i > 0 && _i < gids.length)
                                            setCode(gids[_i]);
                                    }

                                    @Override
                                    public void onSet(Integer[] valueArr) {
                                        // Rebuilds values from 1-based positions, skipping 0 and
                                        // positions past the last key; if values is null nothing
                                        // is stored.
                                        if (values != null) values.clear();
                                        for (int i : valueArr) {
                                            int _i = i - 1;
                                            if (i > 0 && _i < gids.length && values != null)
                                                values.add(Convert.stringValue(gids[_i]));
                                        }
                                    }
                                }), "welcome_" + fieldGid + "_select");
                    }
                    // Committed even when the picker already exists and nothing was added.
                    transaction.commit();
                    if (this.mSelect != null) this.mSelect.setVisibility(View.VISIBLE);
                }
                case "multiselect" -> {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (fragmentManager.findFragmentByTag("welcome_" + fieldGid + "_multiselect") == null) {
                        // Unlike the select picker, these positions are 0-based: with keys
                        // ["5","9","12"] and values ["9"], multi is [1].
                        ArrayList<Integer> multi = new ArrayList<>();
                        String[] gids = Objects.requireNonNull(mOptions).keySet().toArray(new String[0]);
                        for (int i = 0; i < gids.length; i++) {
                            if (this.values != null && this.values.contains(gids[i])) multi.add(i);
                        }
                        int containerID = R.id.multiselect;
                        if (this.mMultiselect != null) this.mMultiselect.setId(containerID);
                        transaction.add(containerID, MultiselectFragment.Companion.newInstance(
                                Objects.requireNonNull(mOptions).values().toArray(new String[0]), multi,
                                new MultiselectFragment.OnSetListener() { @Override public void onSet(Integer[] values) {
                                    // The listener gets 0-based positions: with keys
                                    // ["5","9","12"], onSet([0, 2]) leaves values ["5","12"];
                                    // positions past the last key are skipped.
                                    List<String> selected = WelcomeFragment.this.values;
                                    if (selected != null) selected.clear();
                                    for (int i : values)
                                        if (i < gids.length && WelcomeFragment.this.values != null)
                                            WelcomeFragment.this.values.add(gids[i]);
                                }}), "welcome_" + fieldGid + "_multiselect");
                    }
                    transaction.commit();
                    if (this.mMultiselect != null) this.mMultiselect.setVisibility(View.VISIBLE);
                }
                case "range" -> {
                    // The range value is stored as decimal text in onCreate and parsed back to a
                    // float for the slider.
                    if (this.mRange != null) this.mRange.setValue(Convert.floatValue(value));
                    if (this.mRange != null) this.mRange.setVisibility(View.VISIBLE);
                }
                case "checkbox" -> {
                    if (this.mCheckbox != null) this.mCheckbox.setChecked(checked);
                    if (this.mCheckbox != null) this.mCheckbox.setVisibility(View.VISIBLE);
                }
            }
        }
        // Wires the save button only after the widgets are found and filled.
        addOrDeleteEvents(true);

        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the click listener so the old button no longer calls save after its view is
        // destroyed.
        addOrDeleteEvents(false);
    }

    private void addOrDeleteEvents(boolean add) {
        if (add) {
            if (this.mSave != null) this.mSave.setOnClickListener(view -> save());
        } else if (this.mSave != null) this.mSave.setOnClickListener(null);
    }

    /**
     * Plain accessors over the fields above; replacing a widget reference here changes which view
     * save and the visibility code use.
     */
    public boolean getChecked() {
        return checked;
    }

    public String getCode() {
        return code;
    }

    public String getFieldGid() {
        return fieldGid;
    }

    public SwitchMaterial getMCheckbox() {
        return mCheckbox;
    }

    public FrameLayout getMMultiselect() {
        return mMultiselect;
    }

    public TextView getMName() {
        return mName;
    }

    public Map<String, String> getMOptions() {
        return mOptions;
    }

    public Slider getMRange() {
        return mRange;
    }

    public Button getMSave() {
        return mSave;
    }

    public FrameLayout getMSelect() {
        return mSelect;
    }

    public TextInputLayout getMText() {
        return mText;
    }

    public TextInputLayout getMTextarea() {
        return mTextarea;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFieldGid(String fieldGid) {
        this.fieldGid = fieldGid;
    }

    public void setMCheckbox(SwitchMaterial mCheckbox) {
        this.mCheckbox = mCheckbox;
    }

    public void setMMultiselect(FrameLayout mMultiselect) {
        this.mMultiselect = mMultiselect;
    }

    public void setMName(TextView mName) {
        this.mName = mName;
    }

    public void setMOptions(Map<String, String> mOptions) {
        this.mOptions = mOptions;
    }

    public void setMRange(Slider mRange) {
        this.mRange = mRange;
    }

    public void setMSave(Button mSave) {
        this.mSave = mSave;
    }

    public void setMSelect(FrameLayout mSelect) {
        this.mSelect = mSelect;
    }

    public void setMText(TextInputLayout mText) {
        this.mText = mText;
    }

    public void setMTextarea(TextInputLayout mTextarea) {
        this.mTextarea = mTextarea;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    // Kotlin callers write WelcomeFragment.newInstance(field), as for a Kotlin companion.
    public static WelcomeFragment newInstance(BaseField field) {
        // Delegates to the companion so both call styles build the same bundle.
        return Companion.newInstance(field);
    }

    public static final class Companion {
        private Companion() { }

        /**
         * Writes the field's gid, type and name, plus type-specific keys that onCreate reads back
         * under the same names.
         */
        public WelcomeFragment newInstance(BaseField field) {
            WelcomeFragment fragment = new WelcomeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("field_gid", field.getGid());
            bundle.putString("field_type", field.getType());
            bundle.putString("field_name", field.getName());
            String type = field.getType();
            if (type != null) {
                switch (type) {
                    case "text", "textarea" -> {
                        Object value = field.getValue();
                        // A null value is stored as an empty string, so onCreate always finds a
                        // string for text pages.
                        bundle.putString("value", Convert.stringValue(value == null ? "" : value));
                    }
                    case "select" -> {
                        // The type string alone decides the cast, so a "select" field must be a
                        // SelectField here.
                        SelectField selectField = (SelectField) field;
                        Map<String, String> options = selectField.getOptions();
                        if (options == null) options = new HashMap<>();
                        // Keys go into one array and each label into its own "option_" + key
                        // string, since a Bundle holds no map.
                        bundle.putStringArray("options", options.keySet().toArray(new String[0]));
                        for (String key : options.keySet())
                            bundle.putString("option_" + key, options.get(key));
                        Integer code = selectField.getCode();
                        // A null code is stored as 0, which save treats as nothing chosen.
                        bundle.putInt("code", code != null ? code : 0);
                    }
                    case "range" -> {
                        // If reading or converting the value fails, no "value" key is written and
                        // onCreate reads 0.
                        try {
                            Object value = field instanceof RangeField ? ((RangeField) field).getValue() : null;
                            if (value == null) value = 0;
                            bundle.putInt("value", Convert.intValue(value));
                        } catch (Exception e) {
                        }
                    }
                    case "multiselect" -> {
                        MultiselectField multiselectField = (MultiselectField) field;
                        Map<String, String> options = multiselectField.getOptions();
                        if (options == null) options = new HashMap<>();
                        bundle.putStringArray("options", options.keySet().toArray(new String[0]));
                        for (String key : options.keySet())
                            bundle.putString("option_" + key, options.get(key));
                        // Stores the chosen option keys, which onCreate copies into the values
                        // list.
                        bundle.putStringArray("values", multiselectField.getValuesCode());
                    }
                    case "checkbox" -> {
                        try {
                            Object value = field instanceof CheckboxField ? ((CheckboxField) field).getValue() : null;
                            // A missing value becomes false; if conversion fails, the key is
                            // absent and onCreate reads false.
                            if (value == null) value = false;
                            bundle.putBoolean("value", Convert.booleanValue(value));
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Arguments must be set before the fragment is added, since onCreate reads them once.
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}

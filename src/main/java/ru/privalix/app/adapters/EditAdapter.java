/*
 * Shows one profile section as an editable list and sends it back to the server. EditActivity
 * passes a section code and its fields through setData. The list then has one row per field plus a
 * trailing save row, told apart by getItemViewType. Each FieldViewHolder.bind shows the editor for
 * the field's type and writes every user change straight into that BaseField object, so the
 * adapter's list holds the edited values. Pressing save posts that list with the stored section
 * code and closes the activity on success; after clearData the code is null, so save sends
 * nothing.
 */
package ru.privalix.app.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.activities.EditActivity;
import ru.privalix.app.api.UsersApiClient;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.MessagesHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.fieldeditor.BaseField;
import ru.privalix.app.models.fieldeditor.types.CheckboxField;
import ru.privalix.app.models.fieldeditor.types.MultiselectField;
import ru.privalix.app.models.fieldeditor.types.RangeField;
import ru.privalix.app.models.fieldeditor.types.SelectField;

/**
 * The fields of one profile section on EditActivity (layout edit_field, one editor per field type)
 * followed by the save row (layout edit_save). Edits are written into the fields as they happen;
 * the save row sends the section through UsersApiClient.saveSection.
 */
public final class EditAdapter extends RecyclerView.Adapter<EditAdapter.ViewHolder> {
    /**
     * The owning screen: save sets its result and closes it, and save failures show their snackbar
     * on it.
     */
    private final EditActivity activity;
    /**
     * The adapter's own list, filled by copying in setData; the BaseField objects in it are the
     * caller's, so edits made in the rows change those same objects.
     */
    private final ArrayList<BaseField> fields;
    /**
     * Null until setData and again after clearData; save returns without sending while it is null.
     */
    private String sectionCode;

    public EditAdapter(EditActivity activity) {
        this.activity = activity;
        this.fields = new ArrayList<>();
    }

    /**
     * Common holder type, so one adapter can return both the field rows and the save row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * One field: its name and the editor of its type; the editors of the other types are hidden.
     */
    public static final class FieldViewHolder extends ViewHolder {
        private final TextView mName;
        private final TextInputLayout mText;
        private final TextInputLayout mTextarea;
        private final TextInputLayout mSelect;
        private final AutoCompleteTextView mSelectValue;
        private final LinearLayout mMultiselect;
        private final SwitchMaterial mCheckbox;
        private final Slider mRange;
        /**
         * The text watcher of the field last bound here, kept so that a rebind can detach it
         * before another field is shown.
         */
        private TextWatcher mWatcher;

        public FieldViewHolder(@NonNull View itemView) {
            super(itemView);

            // Each editor view is looked up once here; bind only toggles their visibility and
            // refills them.
            mName = itemView.findViewById(R.id.name);
            mText = itemView.findViewById(R.id.text);
            mTextarea = itemView.findViewById(R.id.textarea);
            mSelect = itemView.findViewById(R.id.select_layout);
            mSelectValue = itemView.findViewById(R.id.select_value);
            mMultiselect = itemView.findViewById(R.id.multiselect);
            mCheckbox = itemView.findViewById(R.id.checkbox);
            mRange = itemView.findViewById(R.id.range);
        }

        /**
         * Shows the editor for the field's type with its current value. Holders are recycled, so
         * every listener of the previous field is removed first.
         */
        public final void bind(final BaseField field) {
            mName.setText(field.getName());
            // Every editor is hidden first, so a recycled holder shows only the one that matches
            // the new field's type.
            mText.setVisibility(View.GONE);
            mTextarea.setVisibility(View.GONE);
            mSelect.setVisibility(View.GONE);
            mMultiselect.setVisibility(View.GONE);
            mCheckbox.setVisibility(View.GONE);
            mRange.setVisibility(View.GONE);

            String type = field.getType();
            // A field without a type shows just its name. A type that matches no case below does
            // the same, since the switch has no default.
            if (type == null) return;

            switch (type) {
                case "text", "textarea" -> {
                    // The two text types share this branch and differ only in which layout holds
                    // the editor.
                    TextInputLayout layout = type.equals("text") ? mText : mTextarea;
                    EditText editText = layout.getEditText();
                    if (editText != null) {
                        // The old watcher is detached before setText; otherwise setting the new
                        // text would be written through it into the previous field.
                        if (mWatcher != null) {
                            mText.getEditText().removeTextChangedListener(mWatcher);
                            mTextarea.getEditText().removeTextChangedListener(mWatcher);
                        }
                        editText.setText(field.getValue() != null ? Convert.stringValue(field.getValue()) : "");
                        mWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Stored as the typed string on every change, whatever type the
                                // value had before.
                                field.setValue(s.toString());
                            }
                        };
                        editText.addTextChangedListener(mWatcher);
                    }
                    layout.setVisibility(View.VISIBLE);
                }
                case "select" -> {
                    final SelectField select = (SelectField) field;
                    Map<String, String> options = select.getOptions();
                    // Keys and labels are copied from the same map, so index i in one list matches
                    // index i in the other. A missing option map gives an empty dropdown.
                    final List<String> keys = options != null ? new ArrayList<>(options.keySet()) : new ArrayList<>();
                    final List<String> labels = options != null ? new ArrayList<>(options.values()) : new ArrayList<>();
                    mSelectValue.setAdapter(new ArrayAdapter<>(mSelectValue.getContext(), android.R.layout.simple_list_item_1, labels));
                    // The option whose key equals the field code is shown; code 0 shows nothing.
                    int index = keys.indexOf(Convert.stringValue(select.getCode()));
                    // Passing false puts the label in the box without running the dropdown's
                    // filtering.
                    mSelectValue.setText(index > -1 ? labels.get(index) : "", false);
                    mSelectValue.setOnItemClickListener((parent, view, position, id) -> {
                        // Choosing the option at position p stores keys[p], converted through
                        // Convert.intValue, as the code and labels[p] as the value.
                        select.setCode(Convert.intValue(keys.get(position)));
                        select.setValue(labels.get(position));
                    });
                    mSelect.setVisibility(View.VISIBLE);
                }
                case "multiselect" -> {
                    final MultiselectField multiselect = (MultiselectField) field;
                    Map<String, String> options = multiselect.getOptions();
                    // A recycled holder may still hold another field's checkboxes, so they are
                    // removed and rebuilt from this field's options.
                    mMultiselect.removeAllViews();
                    if (options != null) {
                        // One copy of the chosen codes is shared by all checkboxes of this bind,
                        // and each change rewrites the field's whole code array from it.
                        final ArrayList<String> checked = new ArrayList<>(Arrays.asList(multiselect.getValuesCode()));
                        for (Map.Entry<String, String> option : options.entrySet()) {
                            final String key = option.getKey();
                            CheckBox checkBox = new CheckBox(mMultiselect.getContext());
                            checkBox.setText(option.getValue());
                            checkBox.setChecked(checked.contains(key));
                            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                // Removing every copy of the key before adding it keeps the key at
                                // most once: checking a box whose key is already listed still
                                // leaves one entry, and unchecking removes it.
                                checked.removeAll(Collections.singleton(key));
                                if (isChecked) checked.add(key);
                                multiselect.setValuesCode(checked.toArray(new String[0]));
                            });
                            mMultiselect.addView(checkBox);
                        }
                    }
                    mMultiselect.setVisibility(View.VISIBLE);
                }
                case "checkbox" -> {
                    // Detached before setChecked, otherwise the previous field's listener would
                    // receive this field's state.
                    mCheckbox.setOnCheckedChangeListener(null);
                    // Only a Boolean true value checks the switch; null or any other value leaves
                    // it off.
                    mCheckbox.setChecked(Boolean.TRUE.equals(field.getValue()));
                    mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> ((CheckboxField) field).setValue(isChecked));
                    mCheckbox.setVisibility(View.VISIBLE);
                }
                case "range" -> {
                    RangeField range = (RangeField) field;
                    // Missing bounds count as 0, so a field with neither bound gets the range 0 to
                    // 1 after the adjustment below.
                    int min = range.getMinVal() != null ? range.getMinVal() : 0;
                    int max = range.getMaxVal() != null ? range.getMaxVal() : 0;
                    // A slider needs a span, so equal bounds get one step above the minimum.
                    if (max <= min) max = min + 1;
                    // The shown value is clamped into the bounds: with 18 to 80, a value of 10
                    // shows as 18 and 95 shows as 80.
                    int value = Math.max(min, Math.min(max, Convert.intValue(field.getValue())));
                    // Cleared before the new bounds and value are set, so a listener from the
                    // previous field is not called with them. The new listener is added only after
                    // setValue, so the clamping alone never writes to the field.
                    mRange.clearOnChangeListeners();
                    mRange.setValueFrom(min);
                    mRange.setValueTo(max);
                    mRange.setStepSize(1.0f);
                    mRange.setValue(value);
                    // The step size is 1, so the cast keeps the chosen whole number.
                    mRange.addOnChangeListener((slider, v, fromUser) -> field.setValue((int) v));
                    mRange.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The save button under the fields.
     */
    public static final class SaveViewHolder extends ViewHolder {
        private final Button mSave;

        public SaveViewHolder(@NonNull View itemView, final EditAdapter adapter) {
            super(itemView);

            mSave = itemView.findViewById(R.id.bt_save);
            // The label and the click action are set once, when the row is created.
            mSave.setText(LanguagePages.get("btn_save"));
            // The holder class is static, so it is handed the adapter to reach save.
            mSave.setOnClickListener(v -> adapter.save());
        }
    }

    /**
     * Sends the section's fields; on success the screen closes with RESULT_OK, on failure the
     * errors show in a snackbar and the screen stays.
     */
    private void save() {
        // Without an id from AuthHelper or a loaded section, nothing is sent and no callback runs.
        Integer id = AuthHelper.INSTANCE.getId();
        if (id == null || sectionCode == null) return;

        Utils.showProgress();
        // The list goes as an array of the same field objects, so it carries every edit made in
        // the rows.
        UsersApiClient.saveSection(id, sectionCode, fields.toArray(new BaseField[0]), new UsersApiClient.SaveSectionResponse() {
            @Override
            public void onSuccess() {
                Utils.hideProgress();
                MessagesHelper messagesHelper = MessagesHelper.Companion.getInstance();
                if (messagesHelper != null) {
                    messagesHelper.add(LanguagePages.get("text_saved"));
                }
                // RESULT_OK is what the activity that started EditActivity receives when the
                // section was saved.
                activity.setResult(Activity.RESULT_OK);
                activity.close();
            }

            @Override
            public void onFailure(String[] errors) {
                Utils.hideProgress();
                NotificationHelper.Companion.snackbar(activity, R.id.content, errors);
            }
        });
    }

    /**
     * Shows the fields of the section with this code, replacing any shown before.
     */
    public final void setData(String sectionCode, BaseField[] fields) {
        this.sectionCode = sectionCode;
        this.fields.clear();
        // The given elements are added in order after clearing, so calling setData twice shows
        // only the second section.
        Collections.addAll(this.fields, fields);
        // A full refresh, since both the row count and every row may change.
        notifyDataSetChanged();
    }

    /**
     * Empties the list and forgets the section, so no rows show, not even the save row.
     */
    public final void clearData() {
        this.sectionCode = null;
        this.fields.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last field is the save row (type 1): with 3 fields, positions 0 to
        // 2 are fields and 3 is save.
        return position == fields.size() ? 1 : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SaveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_save, parent, false), this);
        }
        return new FieldViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_field, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The save row is fully set up in its constructor, so only field rows are bound here.
        if (holder instanceof FieldViewHolder) {
            ((FieldViewHolder) holder).bind(fields.get(position));
        }
    }

    /**
     * With 3 fields this returns 4, the last row being the save row.
     */
    @Override
    public int getItemCount() {
        // The save row is shown only under loaded fields.
        return fields.isEmpty() ? 0 : fields.size() + 1;
    }
}

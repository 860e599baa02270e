/*
 * Edits one form field of type text, textarea, checkbox, select or multiselect inside a fragment,
 * and turns its state into request parameters. The companion factory flattens a BaseField into the
 * argument bundle, and onCreate reads that bundle back into the fields. onCreateView inflates the
 * layout, hides every editor, then shows the one matching the type. For select and multiselect it
 * also adds a child fragment whose callbacks write the chosen option codes back into code or
 * values. getRequestParams later reads value, checked, code or values and builds parameters keyed
 * by "fe_" plus the field gid.
 */
package ru.privalix.app.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.fieldeditor.BaseField;
import ru.privalix.app.models.fieldeditor.types.CheckboxField;
import ru.privalix.app.models.fieldeditor.types.MultiselectField;
import ru.privalix.app.models.fieldeditor.types.SelectField;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class FieldFragment extends Fragment {
  public static final Companion Companion = new Companion();
  /**
   * value, code and viewType start as empty strings and onCreate keeps them non-null, so
   * getRequestParams can call length, isEmpty and equals on them without null checks.
   */
  private String value = "";
  private String code = "";
  private String viewType = "";
  private TextView mName;
  private FrameLayout mSelect;
  private FrameLayout mMultiselect;
  private TextInputLayout mText;
  private TextInputLayout mTextarea;
  private SwitchMaterial mCheckbox;
  /**
   * Maps option code to label. onCreate builds it as a LinkedHashMap in the order of the "options"
   * array, so positions in its key order are the indexes that the child fragments report back.
   */
  private Map<String, String> mOptions;
  private String fieldGid;
  private String name;
  private String type;
  /**
   * Selected option codes for a select shown as multiselect and for a multiselect. Child callbacks
   * clear and refill this list, and getRequestParams sends its entries.
   */
  private List<String> values;
  private boolean checked;
  private boolean showAll;

  public final static class Companion {

    /**
     * Stores gid, type and name for every field, plus a type-specific "value". For a select or
     * multiselect it stores the option codes as an array and each label under "option_" plus its
     * code. The values, viewType and showAll arguments are used only for a select; a multiselect
     * takes its values from getValuesCode. An unknown type stores only the three common keys.
     */
    public final FieldFragment newInstance(final BaseField field, final String[] values, final String viewType,
        final boolean showAll) {
      final FieldFragment fragment = new FieldFragment();
      final Bundle bundle = new Bundle();
      bundle.putString("field_gid", field.getGid());
      bundle.putString("field_type", field.getType());
      bundle.putString("field_name", field.getName());
      final String type = field.getType();
      if (type != null) {
        switch (type) {
          case "text": {
            bundle.putString("value", Convert.stringValue(field.getValue() != null ? field.getValue() : ""));
            break;
          }
          case "checkbox": {
            try {
              // A field that is not a CheckboxField, or has a null value, is stored as false. If
              // conversion throws, no "value" key is written and onCreate's getBoolean falls back
              // to false.
              final CheckboxField checkboxField = field instanceof CheckboxField ? (CheckboxField) field : null;
              final Object checkboxValue = checkboxField != null ? checkboxField.getValue() : null;
              bundle.putBoolean("value",
                  Convert.booleanValue(checkboxValue != null ? checkboxValue : Boolean.FALSE));
            } catch (Exception ignored) {

            }
            break;
          }
          case "textarea": {
            bundle.putString("value", Convert.stringValue(field.getValue() != null ? field.getValue() : ""));
            break;
          }
          case "select": {
            // A field whose type is "select" must be a SelectField, or this cast throws.
            final SelectField f = (SelectField) field;
            final Map<String, String> opt = f.getOptions() != null ? f.getOptions() : new HashMap<>();
            // The key array fixes the option order that onCreate rebuilds. Each label is saved
            // under its own key because the bundle does not hold the map as a whole.
            final String[] code = opt.keySet().toArray(new String[0]);
            bundle.putStringArray("options", code);
            for (final String s : opt.keySet()) {
              bundle.putString("option_" + s, opt.get(s));
            }

            // A null code is stored as 0, which getRequestParams treats as no selection.
            bundle.putInt("code", f.getCode() != null ? f.getCode() : 0);
            if (values != null) bundle.putStringArray("values", values);
            if (viewType != null) bundle.putString("view_type", viewType);
            bundle.putBoolean("show_all", showAll);
            break;
          }
          case "multiselect": {
            final MultiselectField f = (MultiselectField) field;
            final Map<String, String> opt = f.getOptions() != null ? f.getOptions() : new HashMap<>();
            final String[] code = opt.keySet().toArray(new String[0]);
            bundle.putStringArray("options", code);
            for (final String s : opt.keySet()) {
              bundle.putString("option_" + s, opt.get(s));
            }
            bundle.putStringArray("values", f.getValuesCode());
            break;
          }
        }
      }
      fragment.setArguments(bundle);
      return fragment;
    }

    private Companion() {
    }
  }

  /**
   * Hides all five editors so onCreateView can show only the one for the type. The null checks let
   * this work with a layout that lacks any of them.
   */
  private void setupUI(final View view) {
    mName = view.findViewById(R.id.name);
    mSelect = view.findViewById(R.id.select);
    if (mSelect != null) mSelect.setVisibility(View.GONE);
    mMultiselect = view.findViewById(R.id.multiselect);
    if (mMultiselect != null) mMultiselect.setVisibility(View.GONE);
    mText = view.findViewById(R.id.text);
    if (mText != null) mText.setVisibility(View.GONE);
    mTextarea = view.findViewById(R.id.textarea);
    if (mTextarea != null) mTextarea.setVisibility(View.GONE);
    mCheckbox = view.findViewById(R.id.checkbox);
    if (mCheckbox != null) mCheckbox.setVisibility(View.GONE);
  }

  public final String getValue() {
    return value;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments, type stays null and the view shows only the name.
    final Bundle bundle = getArguments();
    if (bundle != null) {
      fieldGid = bundle.getString("field_gid");

      name = bundle.getString("field_name");
      type = bundle.getString("field_type");
      if (type != null) {
        switch (type) {
          case "text":
          case "textarea":
          case "checkbox": {
            if (type.equals("checkbox")) {
              checked = bundle.getBoolean("value");
            } else {
              value = bundle.getString("value") != null ? bundle.getString("value") : "";
            }
            break;
          }
          case "select": {
            // The int code becomes text, e.g. 5 becomes "5". A missing code becomes "0".
            code = String.valueOf(bundle.getInt("code", 0));
            final String[] arr = (String[]) bundle.getStringArray("values");
            // Copied into a mutable list because the child callbacks clear and add to it.
            values = CollectionsKt.mutableListOf(Arrays.copyOf(arr != null ? arr : new String[0],
                arr != null ? arr.length : 0));
            viewType = bundle.getString("view_type", "");
            showAll = bundle.getBoolean("show_all", false);
            mOptions = new LinkedHashMap<>();
            final String[] options = (String[]) bundle.getStringArray("options");
            final String[] _option = options != null ? options : new String[0];
            for (final String s : _option) {
              mOptions.put(s, bundle.getString("option_" + s) != null ? bundle.getString("option_" + s) : "");
            }
            break;
          }
          case "multiselect": {
            final String[] arr = (String[]) bundle.getStringArray("values");
            values = CollectionsKt.mutableListOf(Arrays.copyOf(arr != null ? arr : new String[0],
                arr != null ? arr.length : 0));
            mOptions = new LinkedHashMap<>();
            final String[] options = (String[]) bundle.getStringArray("options");
            final String[] _option = options != null ? options : new String[0];
            for (final String s : _option) {
              mOptions.put(s, bundle.getString("option_" + s) != null ? bundle.getString("option_" + s) : "");
            }
            break;
          }
        }
      }
    }
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    final View v = inflater.inflate(R.layout.field_fragment, null);
    setupUI(v);

    if (mName != null) mName.setText(name);

    if (type != null) {
      switch (type) {
        case "text": {
          if (mText != null)
            if (mText.getEditText() != null) mText.getEditText().setText(value);
          if (mText != null) mText.setVisibility(View.VISIBLE);
          break;
        }
        case "checkbox": {
          if (mCheckbox != null) mCheckbox.setChecked(checked);
          if (mCheckbox != null) mCheckbox.setVisibility(View.VISIBLE);
          break;
        }
        case "textarea": {
          if (mTextarea != null)
            if (mTextarea.getEditText() != null) mTextarea.getEditText().setText(value);
          if (mTextarea != null) mTextarea.setVisibility(View.VISIBLE);
          break;
        }
        case "select": {
          // The activity's fragment manager is shared by every fragment in the activity, so the
          // tag includes the field gid to keep one child per field.
          final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
          final FragmentTransaction transaction = fragmentManager.beginTransaction();
          final Fragment fragment = fragmentManager.findFragmentByTag("field_editor_" + fieldGid + "_select");
          // If a child with this tag already exists, for example after the view is recreated, none
          // is added, and commit below runs on an empty transaction.
          if (fragment == null) {
            final String[] opt_code = mOptions.keySet().toArray(new String[0]);
            final List<String> selected = new ArrayList<>();
            int selectedInt = 0;
            // In multiselect view, collects the 1-based position of every option whose code is in
            // values. With codes [a,b,c] and values [c], that gives ["3"]. Otherwise it finds the
            // first option equal to code: code "b" gives selectedInt 2, and an unmatched code such
            // as "0" leaves 0.
            for (int i = 0; i < opt_code.length; i++) {
              if (viewType.equals("multiselect")) {
                if (values != null && values.contains(opt_code[i])) {
                  selected.add(String.valueOf(i + 1));
                }
              } else {
                if (opt_code[i].equals(code)) {
                  selectedInt = i + 1;
                  break;
                }
              }
            }
            // A fresh id is given to the container on each view creation so the transaction can
            // place the child in it.
            final int _id = View.generateViewId();
            if (mSelect != null) mSelect.setId(_id);
            transaction.add(_id, SelectFragment.Companion.newInstance(
              mOptions != null ? mOptions.values().toArray(new String[0]) : new String[0],
              selectedInt,
              selected.toArray(new String[0]),
              "field148".equals(fieldGid),
              viewType,
              showAll,
              new SelectFragment.OnSetListener() {
                @Override public void onSet(final int i) {
                  // The child reports options 1-based, and "All" as 0, so i - 1 is the index in
                  // opt_code. "All" or an index out of range leaves code unchanged. For example,
                  // i = 3 makes code opt_code[2].
                  final int _index = i - 1;
                  if (_index >= 0 && _index < opt_code.length) {
                    setCode(opt_code[_index]);
                  }
                }

                // Replaces values with the codes at the reported 1-based positions. 0 ("All") and
                // positions past the end are dropped. With codes [a,b,c], [1,3] gives [a,c].
                @Override public void onSet(final Integer[] valueArr) {
                  if (getValues() != null) {
                    getValues().clear();
                  }
                  for (final int i : valueArr) {
                    final int pos = i;
                    if (pos > 0 && pos - 1 < opt_code.length) {
                      if (getValues() != null) {
                        getValues().add(Convert.stringValue(opt_code[pos - 1]));
                      }
                    }
                  }
                }
              }), "field_editor_" + fieldGid + "_select");
          }
          transaction.commit();
          if (mSelect != null) mSelect.setVisibility(View.VISIBLE);
          break;
        }
        case "multiselect": {
          final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
          final FragmentTransaction transaction = fragmentManager.beginTransaction();
          final Fragment fragment = fragmentManager.findFragmentByTag("field_editor_" + fieldGid + "_multiselect");
          if (fragment == null) {
            final ArrayList<Integer> selected = new ArrayList<>();
            // The multiselect child uses 0-based positions, unlike the select child. With codes
            // [a,b,c] and values [b], selected is [1].
            final String[] opt_code = mOptions.keySet().toArray(new String[0]);
            for (int i = 0; i < opt_code.length; i++) {
              if (values != null && values.contains(opt_code[i]))
                selected.add(i);
            }
            final int _id = View.generateViewId();
            if (mMultiselect != null) mMultiselect.setId(_id);
            transaction.add(_id, MultiselectFragment.Companion.newInstance(
              mOptions.values().toArray(new String[0]),
              selected,
              new MultiselectFragment.OnSetListener() {
                // Rebuilds values from the 0-based positions, e.g. [0,2] with codes [a,b,c] gives
                // [a,c]. Positions at or past the option count are skipped.
                @Override public void onSet(final Integer[] values) {
                  if (getValues() != null) {
                    getValues().clear();
                  }
                  for (final int value : values) {
                    if (value < opt_code.length) {
                      if (getValues() != null) {
                        getValues().add(opt_code[value]);
                      }
                    }
                  }
                }
              }), "field_editor_" + fieldGid + "_multiselect");
          }
          transaction.commit();
          if (mMultiselect != null) mMultiselect.setVisibility(View.VISIBLE);
          break;
        }
      }
    }
    return v;
  }

  /**
   * The select callback calls this with the chosen option code. getRequestParams sends it unless
   * it is empty or "0".
   */
  public final void setCode(String code) {
    this.code = code;
  }

  public final void setValue(String value) {
    this.value = value;
  }

  /**
   * Decides, for a select, whether onCreateView and getRequestParams use the single code or the
   * values list.
   */
  public final void setViewType(String viewType) {
    this.viewType = viewType;
  }

  /**
   * Text and textarea send value only when it is non-empty. A checkbox sends "1" only when
   * checked. Select and multiselect follow the rules below. A null or unknown type, or any
   * exception, yields an empty map. Single-entry results come from Kotlin mapOf and are read-only.
   */
  public final Map<String, String> getRequestParams() {
    try {
      if (type != null) {
        switch (type) {
          case "text":
            if (value.length() > 0) {
              return MapsKt.mapOf(new Pair<>("fe_" + fieldGid, value));
            } else {
              return new HashMap<>();
            }
          case "checkbox":
            return checked ? MapsKt.mapOf(new Pair<>("fe_" + fieldGid,
                "1")) : new HashMap<>();
          case "textarea":
            if (value.length() > 0) {
              return MapsKt.mapOf(new Pair<>("fe_" + fieldGid, value));
            } else {
              return new HashMap<>();
            }
          case "select":
            if (viewType.equals("multiselect")) {
              // Each key uses the entry's index in values, and empty entries are skipped, so
              // indexes can have gaps. For gid g and values ["a","","c"] the result is fe_g[0]=a
              // and fe_g[2]=c.
              final Map<String, String> map = new HashMap<>();
              final int size = values != null ? values.size() : 0;
              for (int i = 0; i < size; i++) {
                if (!values.get(i).isEmpty()) {
                  map.put("fe_" + fieldGid + "[" + i + "]", values.get(i));
                }
              }
              return map;
            } else if (!code.isEmpty() && !code.equals("0")) {
              return MapsKt.mapOf(new Pair<>("fe_" + fieldGid, code));
            } else return new HashMap<>();
          case "multiselect":
            // Same indexed form as the multiselect view of a select: one "fe_<gid>[i]" entry per
            // non-empty code.
            final int size = values != null ? values.size() : 0;
            final Map<String, String> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
              if (!values.get(i).isEmpty()) {
                map.put("fe_" + fieldGid + "[" + i + "]", values.get(i));
              }
            }
            return map;
          default:
            return new HashMap<>();
        }
      } else {
        return new HashMap<>();
      }
    } catch (Exception ignored) {
      return new HashMap<>();
    }
  }

  public final boolean getChecked() {
    return checked;
  }

  public final String getCode() {
    return code;
  }

  /**
   * Returns no creation extras, so a view model factory that asks this fragment for extras
   * receives an empty set.
   */
  @NonNull @Override public CreationExtras getDefaultViewModelCreationExtras() {
    return CreationExtras.Empty.INSTANCE;
  }

  public final String getFieldGid() {
    return fieldGid;
  }

  public final SwitchMaterial getMCheckbox() {
    return mCheckbox;
  }

  public final FrameLayout getMMultiselect() {
    return mMultiselect;
  }

  public final TextView getMName() {
    return mName;
  }

  /**
   * Returns the live map, so changes by a caller affect the option order and labels used when the
   * view is next created.
   */
  public final Map<String, String> getMOptions() {
    return mOptions;
  }

  public final FrameLayout getMSelect() {
    return mSelect;
  }

  public final TextInputLayout getMText() {
    return mText;
  }

  public final TextInputLayout getMTextarea() {
    return mTextarea;
  }

  public final String getName() {
    return name;
  }

  public final boolean getShowAll() {
    return showAll;
  }

  public final String getType() {
    return type;
  }

  /**
   * Returns the live list. The child callbacks reach it through this getter, so a list set by
   * setValues is the one they fill, and a null list makes them do nothing.
   */
  public final List<String> getValues() {
    return values;
  }

  public final String getViewType() {
    return viewType;
  }

  public final void setChecked(final boolean checked) {
    this.checked = checked;
  }

  /**
   * Changes the parameter keys built by getRequestParams and the child fragment tag used on the
   * next view creation.
   */
  public final void setFieldGid(final String string) {
    fieldGid = string;
  }

  public final void setMCheckbox(final SwitchMaterial switchMaterial) {
    mCheckbox = switchMaterial;
  }

  public final void setMMultiselect(final FrameLayout frameLayout) {
    mMultiselect = frameLayout;
  }

  public final void setMName(final TextView textView) {
    mName = textView;
  }

  public final void setMOptions(final Map<String, String> map) {
    mOptions = map;
  }

  public final void setMSelect(final FrameLayout frameLayout) {
    mSelect = frameLayout;
  }

  public final void setMText(final TextInputLayout textInputLayout) {
    mText = textInputLayout;
  }

  public final void setMTextarea(final TextInputLayout textInputLayout) {
    mTextarea = textInputLayout;
  }

  public final void setName(final String string) {
    name = string;
  }

  public final void setShowAll(final boolean showAll) {
    this.showAll = showAll;
  }

  /**
   * Takes effect for getRequestParams at once and for the shown editor only when the view is next
   * created.
   */
  public final void setType(final String string) {
    type = string;
  }

  /**
   * Replaces the list that the callbacks fill and getRequestParams sends. A null list yields no
   * select or multiselect parameters.
   */
  public final void setValues(final List<String> values) {
    this.values = values;
  }
}

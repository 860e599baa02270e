/*
 * Multiple-choice field that keeps the chosen codes as a string array beside an options map. The
 * codes can be set from numbers or from strings, and they form the code value. The display text
 * uses a Map stored as the value when there is one and otherwise falls back to the codes.
 */
package ru.privalix.app.models.fieldeditor.types;

import android.text.TextUtils;

import java.util.Map;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.fieldeditor.BaseField;

import kotlin.jvm.internal.Intrinsics;

public final class MultiselectField extends BaseField {
    private Integer code;
    private Map<String, String> options;
    private String[] valuesCode;

    /**
     * Starts with no codes and code 0, so getStringValue shows the placeholder until codes or a
     * Map value are set.
     */
    public MultiselectField() {
        String[] emptyCodes = new String[0];
        this.valuesCode = emptyCodes;
        this.code = 0;
    }

    /**
     * Produces one string per input number, in the same order, through Convert.intValue and then
     * Convert.stringValue; an empty array clears the codes.
     */
    public final MultiselectField setValuesCode(Double[] fieldValuesCode) {
        Intrinsics.checkNotNullParameter(fieldValuesCode, "fieldValuesCode");
        String[] codes = new String[fieldValuesCode.length];
        int length = fieldValuesCode.length;
        for (int i = 0; i < length; i++) {
            codes[i] = "";
        }
        int length2 = fieldValuesCode.length;
        for (int i = 0; i < length2; i++) {
            codes[i] = Convert.stringValue(Integer.valueOf(Convert.intValue(fieldValuesCode[i])));
        }
        this.valuesCode = codes;
        return this;
    }

    public final Integer getCode() {
        return this.code;
    }

    @Override
    public Object getCodeValue() {
        // Returns the stored array itself, so changes the caller makes to it show up in this
        // field.
        return this.valuesCode;
    }

    public final Map<String, String> getOptions() {
        return this.options;
    }

    public final String[] getValuesCode() {
        return this.valuesCode;
    }

    /**
     * Keeps the given array as it is, with no conversion.
     */
    public final MultiselectField setValuesCode_2(String[] fieldValuesCode) {
        Intrinsics.checkNotNullParameter(fieldValuesCode, "fieldValuesCode");
        this.valuesCode = fieldValuesCode;
        return this;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setOptions(Map<String, String> options) {
        this.options = options;
    }

    public final void setValuesCode(String[] valuesCode) {
        this.valuesCode = valuesCode;
    }

    @Override
    public String getStringValue() {
        Map map;
        boolean isEmpty;
        try {
            Object value = getValue();
            // A Map value takes precedence: its values are joined with ", " in the map's own
            // iteration order.
            map = value instanceof Map ? (Map) value : null;
        } catch (Exception ignored) {
            map = null;
        }
        if (map != null) {
            return TextUtils.join(", ", map.values());
        }
        String[] valuesCode = getValuesCode();
        isEmpty = true;
        if (valuesCode != null) {
            if (valuesCode.length != 0) {
                isEmpty = false;
            }
        }
        // Codes {"1", "4"} give "1, 4"; a null or empty array gives "..." instead.
        if (isEmpty ^ true) {
            Intrinsics.checkNotNull(valuesCode);
            return TextUtils.join(", ", valuesCode);
        }
        return "...";
    }
}

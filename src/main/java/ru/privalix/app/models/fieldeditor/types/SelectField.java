/*
 * Single-choice field holding a selected code and an options map. The code, not the stored value,
 * serves as its code value, and the display text comes from the stored value.
 */
package ru.privalix.app.models.fieldeditor.types;

import java.util.Map;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.fieldeditor.BaseField;

import kotlin.jvm.internal.Intrinsics;

public final class SelectField extends BaseField {
    private Integer code;
    private Map<String, String> options;

    public SelectField() {
        // The code defaults to 0 until setCode runs, so getCodeValue does not start out null.
        this.code = 0;
    }

    public final Integer getCode() {
        return this.code;
    }

    @Override
    public Object getCodeValue() {
        return this.code;
    }

    public final Map<String, String> getOptions() {
        return this.options;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setOptions(Map<String, String> options) {
        this.options = options;
    }

    @Override
    public String getStringValue() {
        // Null stays null and an empty converted string becomes "..."; the options map is not used
        // to translate the value.
        if (getValue() == null) {
            return null;
        }
        Object value = getValue();
        Intrinsics.checkNotNull(value);
        String stringValue = Convert.stringValue(value);
        return stringValue.length() == 0 ? "..." : stringValue;
    }
}

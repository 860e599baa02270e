/*
 * Numeric range field with minimum and maximum bounds that default to 0. Its code value is the raw
 * stored value, and its display text is that value converted to a string.
 */
package ru.privalix.app.models.fieldeditor.types;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.fieldeditor.BaseField;

import kotlin.jvm.internal.Intrinsics;

public final class RangeField extends BaseField {
    private Integer maxVal;
    private Integer minVal;

    public RangeField() {
        Integer zero = Integer.valueOf(0);
        this.minVal = zero;
        this.maxVal = zero;
    }

    public final Integer getMaxVal() {
        return this.maxVal;
    }

    public final Integer getMinVal() {
        return this.minVal;
    }

    public final void setMaxVal(Integer maxVal) {
        this.maxVal = maxVal;
    }

    public final void setMinVal(Integer minVal) {
        this.minVal = minVal;
    }

    @Override
    public Object getCodeValue() {
        return getValue();
    }

    @Override
    public String getStringValue() {
        boolean hasText;
        // A null value yields null, while a value that converts to an empty string yields "...";
        // the bounds are not consulted here.
        if (getValue() == null) {
            return null;
        }
        Object value = getValue();
        Intrinsics.checkNotNull(value);
        String stringValue = Convert.stringValue(value);
        if (stringValue.length() > 0) {
            hasText = true;
        } else {
            hasText = false;
        }
        return !hasText ? "..." : stringValue;
    }
}

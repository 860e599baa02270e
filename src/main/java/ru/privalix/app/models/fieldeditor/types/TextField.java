/*
 * Free-text field whose display text is the stored value passed through Convert.stringValue, while
 * its code value comes from a separate codeValue field.
 */
package ru.privalix.app.models.fieldeditor.types;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.fieldeditor.BaseField;

import kotlin.jvm.internal.Intrinsics;

public final class TextField extends BaseField {
    private Object codeValue;

    @Override
    public Object getCodeValue() {
        return this.codeValue;
    }

    @Override
    public String getStringValue() {
        // A null value is passed on as null instead of being converted.
        if (getValue() == null) {
            return null;
        }
        Object value = getValue();
        Intrinsics.checkNotNull(value);
        return Convert.stringValue(value);
    }
}

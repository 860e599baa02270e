/*
 * Multi-line text field whose code value is the raw stored value and whose display text is that
 * value as a string, except in one case where it is hidden.
 */
package ru.privalix.app.models.fieldeditor.types;

import java.util.regex.Pattern;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.fieldeditor.BaseField;

import kotlin.jvm.internal.Intrinsics;

public final class TextareaField extends BaseField {
    @Override
    public Object getCodeValue() {
        return getValue();
    }

    @Override
    public String getStringValue() {
        if (getValue() == null) {
            return null;
        }
        Object value = getValue();
        Intrinsics.checkNotNull(value);
        String stringValue = Convert.stringValue(value);
        // Style values ("height:...") of the about-me field are not shown as text
        if ((getGid() == null || Intrinsics.areEqual(getGid(), "fe_about_me")) && Pattern.compile("^height:").matcher(stringValue).find()) {
            return null;
        }
        return stringValue;
    }
}

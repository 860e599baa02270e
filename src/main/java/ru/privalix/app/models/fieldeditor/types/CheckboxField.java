/*
 * Yes/no field whose code value is the stored value itself and whose display text is a localized
 * yes or no.
 */
package ru.privalix.app.models.fieldeditor.types;

import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.models.fieldeditor.BaseField;

public final class CheckboxField extends BaseField {
    public final CheckboxField setValue(boolean checked) {
        setValue(Boolean.valueOf(checked));
        return this;
    }

    @Override
    public Object getCodeValue() {
        return getValue();
    }

    @Override
    public String getStringValue() {
        Object value = getValue();
        // Only a Boolean true gives the "yes" key; null, false or any non-Boolean value, such as
        // the inherited empty string, shows "no".
        Boolean bool = value instanceof Boolean ? (Boolean) value : null;
        return LanguagePages.get(bool != null && bool.booleanValue() ? "yes" : "no");
    }
}

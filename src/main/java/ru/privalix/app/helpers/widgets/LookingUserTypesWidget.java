/*
 * Fills a FlexBoxRadioGroup with looking-user-type options through GroupButton and preselects the
 * option whose key matches the given value. Options come from the LookingUserTypes instance and
 * can be preceded by an "all" entry with an empty key.
 */
package ru.privalix.app.helpers.widgets;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.LookingUserTypes;

public final class LookingUserTypesWidget {

    private final GroupButton mGroupButton;
    private final boolean withAll;

    public LookingUserTypesWidget(@NonNull FlexBoxRadioGroup radioGroupView,
                                  @NonNull String value,
                                  boolean withAll) {
        this.withAll = withAll;

        this.mGroupButton = new GroupButton(radioGroupView);

        LinkedHashMap<String, String> userTypes = this.getUserTypes();

        if (userTypes.size() > 0) {
            this.mGroupButton.setOptions(userTypes);

            // With withAll, an empty value selects the "all" entry, which insertion order keeps at
            // index 0. Otherwise the key's position picks the button: with withAll and types a and
            // b the keys are "", a, b, so "b" gives 2. An unknown key leaves nothing selected.
            if (withAll && value.length() == 0) {
                this.mGroupButton.setSelectedIndex(0);
            } else {
                String[] keys = new String[userTypes.size()];
                userTypes.keySet().toArray(keys);
                int idx = Arrays.asList(keys).indexOf(value);
                if (idx > -1) {
                    this.mGroupButton.setSelectedIndex(idx);
                }
            }
        }
    }

    @NonNull
    private LinkedHashMap<String, String> getUserTypes() {
        LinkedHashMap<String, String> list = new LinkedHashMap<>();

        if (this.withAll) {
            // Inserted first so LinkedHashMap order keeps it at index 0.
            list.put("", LanguagePages.get("all"));
        }

        Map<String, String> newList;
        LookingUserTypes instance = LookingUserTypes.Companion.getInstance();
        if (instance != null) {
            newList = instance.get();
        } else {
            newList = null;
        }

        if (newList != null) {
            for(Map.Entry<String, String> index : newList.entrySet()){
                list.put(index.getKey(), Convert.stringValue(index.getValue()));
            }
        }
        return list;
    }

}

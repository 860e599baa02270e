/*
 * Fills a FlexBoxRadioGroup with user-type options through GroupButton and preselects the option
 * whose key matches the given value. Options come from the UserTypes instance and can be preceded
 * by an "all" entry with an empty key.
 */
package ru.privalix.app.helpers.widgets;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.UserTypes;

public final class UserTypesWidget {

    private final GroupButton mGroupButton;
    private final boolean withAll;

    public UserTypesWidget(@NonNull FlexBoxRadioGroup radioGroupView, @NonNull String value, boolean withAll) {
        this.withAll = withAll;

        this.mGroupButton = new GroupButton(radioGroupView);

        LinkedHashMap<String, String> userTypes = this.getUserTypes();

        if (userTypes.size() > 0) {
            mGroupButton.setOptions(userTypes);

            // With withAll, an empty value picks the "all" entry at index 0. Otherwise the index
            // of the value among the keys is used: without withAll and keys x and y, "y" gives 1.
            // A key that is not found leaves nothing selected.
            if (withAll && value.length() == 0) {
                mGroupButton.setSelectedIndex(0);
            } else {
                String[] keys = new String[userTypes.size()];
                userTypes.keySet().toArray(keys);
                int idx = Arrays.asList(keys).indexOf(value);
                if (idx > -1) {
                    mGroupButton.setSelectedIndex(idx);
                }
            }
        }
    }

    @NonNull
    private LinkedHashMap<String, String> getUserTypes() {
        LinkedHashMap<String, String> list = new LinkedHashMap<>();

        if (this.withAll) {
            // Inserted before the fetched types so it always sits at index 0.
            list.put("", LanguagePages.get("all"));
        }

        Map<String, String> newList;
        UserTypes instance = UserTypes.Companion.getInstance();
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

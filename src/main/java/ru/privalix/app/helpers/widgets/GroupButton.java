package ru.privalix.app.helpers.widgets;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Fills a FlexBoxRadioGroup with one radio button per option; each button's tag holds the option's
 * key, its text the option's label.
 */
public final class GroupButton {

    private final FlexBoxRadioGroup mGroup;

    public GroupButton(@NonNull FlexBoxRadioGroup group) {
        this.mGroup = group;
    }

    /**
     * Replaces the buttons with the options, in the map's order.
     */
    public void setOptions(@NonNull Map<String, String> options) {
        // The old buttons go, and the checked state with them.
        mGroup.removeAllViews();
        // Buttons follow the map's iteration order; pass a LinkedHashMap to keep the server's
        // order.
        for (Map.Entry<String, String> option : options.entrySet()) {
            RadioButton button = new RadioButton(mGroup.getContext());
            // Each button gets its own generated id so it does not clash with other views' ids.
            button.setId(View.generateViewId());
            button.setTag(option.getKey());
            button.setText(option.getValue());
            mGroup.addView(button);
        }
    }

    /**
     * Checks the button at the index; an index outside the buttons changes nothing.
     */
    public void setSelectedIndex(int index) {
        // getChildAt gives null outside the range, which fails the instanceof check; a child that
        // is not a RadioButton is skipped too.
        View child = mGroup.getChildAt(index);
        if (child instanceof RadioButton) {
            ((RadioButton) child).setChecked(true);
        }
    }
}

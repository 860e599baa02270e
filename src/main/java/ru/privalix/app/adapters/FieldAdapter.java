/*
 * Shows each BaseField as a list row with its name and string value, inflating R.layout.field only
 * when no recycled row is passed in. Any failure inside getView reaches the caller unchanged
 * through rethrow.
 */
package ru.privalix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.models.fieldeditor.BaseField;

import kotlin.jvm.internal.Intrinsics;

public final class FieldAdapter extends ArrayAdapter<BaseField> {
    public FieldAdapter(
            Context context,
            ArrayList<BaseField> fields
    ) {
        // Resource 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context, 0, fields);

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fields, "fields");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Intrinsics.checkNotNullParameter(parent, "parent");

            BaseField item = (BaseField) this.getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.field, parent, false);
            }

            // A null item leaves the row showing whatever a recycled view last held.
            if (item != null) {
                TextView nameView = null;
                TextView valueView = null;
                if (convertView != null) {
                    nameView = convertView.findViewById(R.id.tv_name);
                    valueView = convertView.findViewById(R.id.tv_value);
                }

                if (nameView != null) {
                    nameView.setText(item.getName());
                }
                if (valueView != null) {
                    valueView.setText(item.getStringValue());
                }
            }

            // inflate with a parent returns a view, so the exception branch is reached only if
            // convertView is still null here.
            View result = convertView;
            if (result != null) {
                return result;
            } else {
                throw new Exception("View is null");
            }
        } catch (Throwable thrown) {
            // rethrow throws by itself, so this throw never runs, but it lets the method end
            // without a return statement.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast performs no check and the original throwable propagates with
        // its own type, checked or not.
        throw (T) thrown;
    }
}

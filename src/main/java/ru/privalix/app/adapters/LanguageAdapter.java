/*
 * Shows languages in a RecyclerView, inflating one language_item row per entry with its name, and
 * makes the status icon visible only on the row whose code equals the code of LanguagesHelper's
 * active language. Tapping a row passes the language id, run through Convert.intValue, to
 * LanguageActivity.attemptChange; rows with a null id or no activity do nothing on tap. The list
 * is swapped with setData or emptied with clearData, and neither notifies the RecyclerView.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.LanguageActivity;
import ru.privalix.app.helpers.LanguagesHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.Language;

public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private ArrayList<Language> mLanguages;
    private final LanguageActivity activity;

    public LanguageAdapter(final LanguageActivity activity) {
        this.activity = activity;
        mLanguages = new ArrayList<>();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so a later clearData empties that
     * same list object.
     */
    public void setData(ArrayList<Language> values) {
        mLanguages = values;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Language language = mLanguages.get(position);

        holder.getMName().setText(language.getName());

        String activeCode = language.getCode();
        Language activeLanguage = LanguagesHelper.getActiveLanguage();
        // With no active language the comparison is against null, so a language whose own code is
        // null counts as active.
        boolean itemIsActive = Objects.equals(activeCode, (activeLanguage != null) ? activeLanguage.getCode() : null);

        // INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a row
        // is active.
        if (itemIsActive) holder.getMStatus().setVisibility(View.VISIBLE);
        else holder.getMStatus().setVisibility(View.INVISIBLE);

        // The lambda captures this row's language, so each rebind installs a listener for the
        // newly bound item.
        holder.getMItem().setOnClickListener(view -> {
            if (activity != null) {
                Integer id = language.getId();
                if (id != null) {
                    activity.attemptChange(Convert.intValue(id.intValue()));
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_item, parent, false);
        return new ViewHolder(view);
    }

    public void clearData() {
        mLanguages.clear();
    }

    public final static class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mItem;
        private TextView mName;
        private ImageView mStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.language_item);
            mName = itemView.findViewById(R.id.language_name);
            mStatus = itemView.findViewById(R.id.language_active);
        }

        @Override
        public final void finalize() {
            mStatus.setImageDrawable(null);
        }

        public final ConstraintLayout getMItem() {
            return mItem;
        }

        public final void setMItem(final ConstraintLayout item) {
            mItem = item;
        }

        public final TextView getMName() {
            return mName;
        }

        public final void setMName(final TextView name) {
            mName = name;
        }

        public final ImageView getMStatus() {
            return mStatus;
        }

        public final void setMStatus(final ImageView status) {
            mStatus = status;
        }
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }
}

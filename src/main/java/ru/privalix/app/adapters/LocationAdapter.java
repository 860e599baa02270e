/*
 * Shows a list of cities in a RecyclerView, one name per row, and reports a tapped row's city to
 * an optional ItemClickListener. The caller replaces the list through setDataSet and sets the
 * listener; each holder remembers the city bound to it so its click handler can pass that city on.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.models.City;

public final class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    /**
     * Replaced by reference in setDataSet; the caller must notify the RecyclerView afterwards.
     */
    private ArrayList<City> dataSet;
    private ItemClickListener itemClickListener;

    public LocationAdapter() {
        dataSet = new ArrayList<>();
    }

    public final void setDataSet(ArrayList<City> arrayList) {
        dataSet = arrayList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        City city = dataSet.get(i);
        holder.setCity(city);

        String name = city.getName();

        holder.getNameText().setText(name);

        // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so each row fills the width
        // and fits its content height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
            -2);
        holder.getMLayout().setLayoutParams(params);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.locations_item, parent, false);
        return new ViewHolder(view, this);
    }

    public final ArrayList<City> getDataSet() {
        return dataSet;
    }

    public final ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public final void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the city of the tapped row.
     */
    public static interface ItemClickListener {
        void onItemClick(City city);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private City city;
        private final TextView nameText;
        private final LinearLayout mLayout;

        public ViewHolder(View itemView, LocationAdapter adapter) {
            super(itemView);

            // The click handler captures this holder so it reads the city bound at click time, not
            // at creation.
            final ViewHolder holder = this;

            View findViewById = itemView.findViewById(R.id.name);
            nameText = (TextView) findViewById;

            View findViewById2 = itemView.findViewById(R.id.layout);
            mLayout = (LinearLayout) findViewById2;

            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ViewHolder.onLayoutClick(adapter, holder, view);
                }
            });
        }

        /**
         * The listener is looked up on each click, so one set after holders exist still receives
         * clicks; with none set, clicks are ignored.
         */
        private static void onLayoutClick(LocationAdapter adapter, ViewHolder holder, View view) {
            ItemClickListener itemClickListener = adapter.getItemClickListener();

            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.city);
            }
        }

        public final City getCity() {
            return city;
        }

        public final LinearLayout getMLayout() {
            return mLayout;
        }

        public final TextView getNameText() {
            return nameText;
        }

        public final void setCity(City city) {
            this.city = city;
        }
    }
}

/*
 * Shows services from a combined list: positions below the package count are treated as packages,
 * the rest as services. setServices replaces both lists, reporting removals and insertions for
 * each as ranges, and clearData empties them the same way. A service row shows its name, a
 * localized active or expiry badge chosen from the purchase and active flags, an optional
 * description, and a summary of the template's admin parameters as name and value pairs. Tapping a
 * row opens the service form for its gid through the fragment's activity.
 */
package ru.privalix.app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Pattern;

import ru.privalix.app.R;
import ru.privalix.app.activities.ServicesFragment;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.Package;
import ru.privalix.app.models.Service;
import ru.privalix.app.models.ServiceTemplate;
import ru.privalix.app.models.ServiceTemplateParameter;


public final class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder> {
    /**
     * Services; a bind maps the adapter position to an index here by subtracting the package
     * count.
     */
    private final ArrayList<Service> mServices;
    /**
     * Packages take the leading positions, and their count decides whether a position maps to a
     * package or a service.
     */
    private final ArrayList<Package> mPackages;
    private ServicesFragment fragment;

    public ServicesAdapter(ServicesFragment fragment) {
        this.fragment = fragment;
        this.mServices = new ArrayList<>();
        this.mPackages = new ArrayList<>();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class ServiceViewHolder extends ViewHolder {
        private final TextView mName;
        private final TextView mServiceActive;
        private final TextView mDescription;
        private final TextView mOptions;
        private final RelativeLayout mCard;
        /**
         * Service bound to this holder. It is set on every bind and read by the click listener, so
         * a recycled card opens the form for the service it now shows.
         */
        private Service service;

        public ServiceViewHolder(View itemView, ServicesAdapter adapter) {
            super(itemView);

            View findViewById1 = this.itemView.findViewById(R.id.name);
            this.mName = (TextView) findViewById1;

            View findViewById2 = this.itemView.findViewById(R.id.tvServiceActive);
            this.mServiceActive = (TextView) findViewById2;

            View findViewById3 = this.itemView.findViewById(R.id.description);
            this.mDescription = (TextView) findViewById3;

            View findViewById4 = this.itemView.findViewById(R.id.options);
            this.mOptions = (TextView) findViewById4;

            View findViewById5 = this.itemView.findViewById(R.id.service_box);
            this.mCard = (RelativeLayout) findViewById5;

            // A click does nothing until a service with a non-null gid is bound. Without a
            // fragment, a null activity is passed to the navigation call.
            this.mCard.setOnClickListener(v -> {
                Service localService = this.service;
                String serviceGid = localService != null ? localService.getGid() : null;

                if (serviceGid != null) {
                    Fragment fragment = adapter.getFragment();
                    FragmentActivity activity = fragment != null
                            ? fragment.getActivity()
                            : null;
                    NavigationHelper.serviceForm(activity, serviceGid);
                }
            });
        }

        public final RelativeLayout getMCard() {
            return mCard;
        }

        public final TextView getMDescription() {
            return mDescription;
        }

        public final TextView getMName() {
            return mName;
        }

        public final TextView getMOptions() {
            return mOptions;
        }

        public final TextView getMServiceActive() {
            return mServiceActive;
        }

        public final Service getService() {
            return service;
        }

        public final void setService(Service service) {
            this.service = service;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for package positions and 0 for service positions. isService and isPackage
        // split positions at the package count, so every position matches exactly one of them.
        return this.isService(position) ? 0 : this.isPackage(position) ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate service_item and return a ServiceViewHolder, so the cast in
        // onBindViewHolder holds for either type.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_item, parent, false);
            return new ServiceViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_item, parent, false);
            return new ServiceViewHolder(view, this);
        }
    }

    public final void setServices(Service[] services, Package[] packages) {
        // Both arrays must be non-null, since their lengths are read directly. Example: 2 old
        // services, 3 new services, 1 old package and 4 new packages report removed(0,2),
        // inserted(0,3), removed(3,1) and inserted(3,4).
        int previousServicesCount = mServices.size();
        if (previousServicesCount > 0) {
            mServices.clear();
            notifyItemRangeRemoved(0, previousServicesCount);
        }

        int newServicesCount = services.length;
        if (newServicesCount > 0) {
            Collections.addAll(mServices, services);
            notifyItemRangeInserted(0, newServicesCount);
        }

        int previousPackagesCount = mPackages.size();
        if (previousPackagesCount > 0) {
            mPackages.clear();
            notifyItemRangeRemoved(newServicesCount, previousPackagesCount);
        }

        int newPackagesCount = packages.length;
        if (newPackagesCount > 0) {
            Collections.addAll(mPackages, packages);
            notifyItemRangeInserted(newServicesCount, newPackagesCount);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (isService(position)) {
            ServiceViewHolder sHolder = (ServiceViewHolder) holder;
            // Services are placed after the packages
            int itemPosition = position - mPackages.size();
            // With 2 packages, adapter position 5 binds the service at index 3.
            sHolder.setService(mServices.get(itemPosition));

            sHolder.getMName().setText(sHolder.getService() != null
                    ? sHolder.getService().getName()
                    : null);

            // The badge shows only for a purchased service whose active flag is not exactly true.
            // It reads the active-until text with the formatted expiry date in place of the [date]
            // token when an expiry exists, and the plain active text otherwise.
            if (sHolder.getService() != null &&
                    Objects.equals(sHolder.getService().getPurchased(), true)) {
                if (sHolder.getService() == null ||
                        !Objects.equals(sHolder.getService().isActive(), true)) {
                    sHolder.getMServiceActive().setText(
                            sHolder.getService() != null &&
                                    sHolder.getService().getExpired() != null
                                    ? LanguagePages.get("active_until").replace(
                                    "[date]",
                                    Utils.formatDate(
                                            sHolder.getService().getExpired()
                                    )
                            )
                                    : LanguagePages.get("text_active")
                    );

                    sHolder.getMServiceActive().setVisibility(View.VISIBLE);
                } else {
                    sHolder.getMServiceActive().setVisibility(View.GONE);
                }
            } else {
                // Every other path hides the badge, so a recycled card does not keep the badge of
                // a service it showed before.
                sHolder.getMServiceActive().setVisibility(View.GONE);
            }

            String description = sHolder.getService() != null
                    ? sHolder.getService().getDescription()
                    : null;

            // A null or empty description hides the field instead of leaving a blank line.
            boolean isDescription = description != null &&
                    description.length() > 0;

            if (isDescription) {
                sHolder.getMDescription().setText(description);
                sHolder.getMDescription().setVisibility(View.VISIBLE);
            } else {
                sHolder.getMDescription().setVisibility(View.GONE);
            }

            Service templateService = sHolder.getService();
            ServiceTemplate template = templateService != null ? templateService.getTemplate() : null;
            // A missing service, template or admin data list yields an empty parameter list, which
            // hides the options line.
            ArrayList<ServiceTemplateParameter> serviceData = template != null ? template.getAdminData() : null;
            if (serviceData == null) {
                serviceData = new ArrayList<>();
            }

            ArrayList<String> options = new ArrayList<>();
            if (serviceData.size() > 0) {
                for (ServiceTemplateParameter item : serviceData) {
                    String name = item.getName();
                    Object userValue = item.getValue();
                    // A null value becomes an empty string, so that option reads as the name, a
                    // colon and nothing after it.
                    if (userValue == null) {
                        userValue = "";
                    }

                    String value = Convert.stringValue(userValue);

                    // Drop a trailing decimal point with zeros, e.g. "5.0" becomes "5"
                    Pattern pattern = Pattern.compile("\\.0*$");
                    // The pattern needs only zeros between the point and the end, so 12.50 keeps
                    // its digits while 7. becomes 7.
                    value = pattern.matcher(value).replaceAll("");

                    String option = name + ": " + value;
                    options.add(option);
                }

                // Options are joined with a comma and a space. For example, parameters Days with
                // 30.0 and Boost with 2 display as Days: 30, Boost: 2.
                sHolder.getMOptions().setText(
                        TextUtils.join(", ", options)
                );
                sHolder.getMOptions().setVisibility(View.VISIBLE);
            } else {
                sHolder.getMOptions().setVisibility(View.GONE);
            }

            // Resets the card to the parent's full width and its content's height on every bind.
            sHolder.getMCard().setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT)
            );
        }
    }

    @Override
    public int getItemCount() {
        int servicesCount = mServices.size();
        int packagesCount = mPackages.size();
        // The total counts packages first and services after, matching the split used by isPackage
        // and isService.
        return servicesCount + packagesCount;
    }

    /**
     * Removes services, then packages, each reported as a removed range starting at position 0; an
     * empty list sends nothing.
     */
    public final void clearData() {
        int previousServicesCount = mServices.size();
        if (previousServicesCount > 0) {
            mServices.clear();
            notifyItemRangeRemoved(0, previousServicesCount);
        }

        int previousPackagesCount = mPackages.size();
        if (previousPackagesCount > 0) {
            mPackages.clear();
            notifyItemRangeRemoved(0, previousPackagesCount);
        }
    }

    public final ServicesFragment getFragment() {
        return fragment;
    }

    public final void setFragment(ServicesFragment fragment) {
        this.fragment = fragment;
    }

    private boolean isPackage(int position) {
        // True for the first mPackages.size() positions. With 2 packages, positions 0 and 1 are
        // packages and positions 2 onward are services.
        return position < mPackages.size();
    }

    private boolean isService(int position) {
        return position >= mPackages.size();
    }
}

/*
 * Displays one feature: its name, its description and, when one of its permission resource types
 * has a matching drawable, that image. newInstance flattens an AccessPermissions into fragment
 * arguments: the name, the description and the string form of each entry's "resource_type".
 * onCreateView inflates the layout, and setupUI reads those arguments back into the views. The
 * image starts hidden and is shown only when a lookup in the images map finds a drawable.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import ru.privalix.app.R;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.models.AccessPermissions;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FeaturesFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    private TextView desctiptionLabel;
    private ImageView imageView;
    /**
     * Maps a resource-type string to the drawable shown for it; types missing from the map produce
     * no image. setImages replaces the whole map, and setupUI reads it when the view is created.
     */
    private HashMap<String, Integer> images = MapsKt.hashMapOf(new Pair[]{new Pair<>("chatbox_chatbox_index", Integer.valueOf(R.drawable.chatbox_chatbox_index_module)), new Pair<>("like_me_like_me_index", Integer.valueOf(R.drawable.like_me_like_me_index_module)), new Pair<>("like_me_like_me_like_me_profiles", Integer.valueOf(R.drawable.like_me_like_me_like_me_profiles_module)), new Pair<>("nearest_users_nearest_users_index", Integer.valueOf(R.drawable.nearest_users_nearest_users_index_module)), new Pair<>("perfect_match_perfect_match_index", Integer.valueOf(R.drawable.perfect_match_perfect_match_index_module)), new Pair<>("twilio_chat_twilio_chat_get_room", Integer.valueOf(R.drawable.twilio_chat_twilio_chat_get_room_module)), new Pair<>("users_users_my_guests", Integer.valueOf(R.drawable.users_users_my_guests_module)), new Pair<>("users_users_view", Integer.valueOf(R.drawable.users_users_view_module)), new Pair<>("virtual_gifts_virtual_gifts_ajax_get_gifts_form", Integer.valueOf(R.drawable.virtual_gifts_virtual_gifts_ajax_get_gifts_form_module)), new Pair<>("winks_winks_index", Integer.valueOf(R.drawable.winks_winks_index_module))});
    private TextView nameLabel;

    public final HashMap<String, Integer> getImages() {
        return this.images;
    }

    public final void setImages(HashMap<String, Integer> hashMap) {
        this.images = hashMap;
    }

    private final void setupUI(View view) {
        String string;
        this.imageView = (ImageView) view.findViewById(R.id.image);
        ImageView image = this.imageView;
        if (image != null) {
            image.setVisibility(View.GONE);
        }
        TextView textView = (TextView) view.findViewById(R.id.name);
        this.nameLabel = textView;
        if (textView != null) {
            Bundle arguments = getArguments();
            // A missing arguments bundle or "name" key falls back to the localized "unknown" text;
            // the description has no such fallback and may be set to null.
            if (arguments == null || (string = arguments.getString("name")) == null) {
                string = LanguagePages.get("unknown");
            }
            textView.setText(string);
        }
        Bundle arguments = getArguments();
        String description = arguments != null ? arguments.getString("description") : null;
        TextView textView2 = (TextView) view.findViewById(R.id.description);
        this.desctiptionLabel = textView2;
        if (textView2 != null) {
            textView2.setText(description);
        }
        Bundle arguments2 = getArguments();
        // The first entry, in array order, that is a key of images decides the image. For example,
        // ["x", "users_users_view", "winks_winks_index"] shows the users_users_view drawable and
        // stops there. A null or empty array leaves the image hidden.
        String[] stringArray = arguments2 != null ? arguments2.getStringArray("permissions") : null;
        if (stringArray != null) {
            int length = stringArray.length;
            int index = 0;
            // Show the image of the first permission that has one
            while (true) {
                if (!(index < length)) {
                    break;
                }
                int next = index + 1;
                String permission;
                try {
                    permission = stringArray[index];
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new NoSuchElementException(e.getMessage());
                }
                index = next;
                if (this.images.containsKey(permission)) {
                    ImageView currentImage = this.imageView;
                    if (currentImage != null) {
                        Integer num = this.images.get(permission);
                        // A key mapped to null moves on to the next permission instead of ending
                        // the search.
                        if (num == null) {
                            continue;
                        }
                        currentImage.setImageResource(num.intValue());
                    }
                    ImageView shownImage = this.imageView;
                    if (shownImage != null) {
                        // Returning here ends the loop at the first match, so later matching types
                        // are ignored.
                        shownImage.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.feature, viewGroup, false);
        setupUI(inflate);
        return inflate;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies empty creation extras in place of the default ones, so ViewModel factories
        // using this fragment receive no extras.
        return CreationExtras.Empty.INSTANCE;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Only map entries with a non-null "resource_type" contribute, each converted by
         * Convert.stringValue. Their order from getList is kept, and that order matters because
         * setupUI uses the first type that has an image.
         */
        public final FeaturesFragment newInstance(AccessPermissions accessPermissions) {
            ArrayList arrayList = new ArrayList();
            Iterator<Map<String, Object>> it = accessPermissions.getList().iterator();
            while (it.hasNext()) {
                Map<String, Object> map = it.next();
                if (map.containsKey("resource_type")) {
                    Object resourceType = map.get("resource_type");
                    if (resourceType == null) {
                        continue;
                    }
                    String stringValue = Convert.stringValue(resourceType);
                    arrayList.add(stringValue);
                }
            }
            FeaturesFragment featuresFragment = new FeaturesFragment();
            Bundle bundle = new Bundle();
            // These argument keys must match the ones setupUI reads back.
            bundle.putString("name", accessPermissions.getName());
            bundle.putString("description", accessPermissions.getDescription());
            bundle.putStringArray("permissions", (String[]) arrayList.toArray(new String[0]));
            featuresFragment.setArguments(bundle);
            return featuresFragment;
        }
    }
}

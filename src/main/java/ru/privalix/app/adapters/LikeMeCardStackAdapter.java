/*
 * Feeds a card stack of users to a RecyclerView driven by a CardStackLayoutManager, each card
 * showing the user's formatted name, location and a logo loaded with Glide. Users are appended
 * with addUser, which does not notify the RecyclerView. The like and skip buttons set the owning
 * LikeMeFragment's skip mode and then smooth-scroll one card past the current top, while tapping
 * the name or city opens that user's profile through NavigationHelper. The fragment supplies the
 * Glide lifecycle, the card stack view and the activity.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.activities.LikeMeFragment;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.models.User;

public final class LikeMeCardStackAdapter extends RecyclerView.Adapter<LikeMeCardStackAdapter.ViewHolder> {
    private final LikeMeFragment fragment;
    private final ArrayList<User> users = new ArrayList<>();

    public void addUser(User user) {
        users.add(user);
    }

    /**
     * Returns the id of the last appended user, or 0 when the list is empty or that user's id is
     * null; with users of ids 12 then 7 added, it returns 7.
     */
    public int getLastId() {
        if (users.isEmpty()) {
            return 0;
        } else {
            Integer id = users.get(users.size() - 1).getId();
            if (id == null) {
                return 0;
            } else {
                return id;
            }
        }
    }

    /**
     * Positions at or beyond the size give null instead of throwing; a negative position still
     * throws from ArrayList.get.
     */
    public User getUser(int position) {
        if (users.size() <= position) return null;
        else return users.get(position);
    }

    public LikeMeCardStackAdapter(final LikeMeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = users.get(position);

        // The name and city listeners read this field at tap time, so they open the profile of the
        // user currently bound to this holder.
        holder.setUser(user);
        holder.getName().setText(user.formatName(true));
        holder.getCity().setText(user.getLocation());

        // Without a fragment no image is loaded, so a recycled card keeps the image it showed
        // before.
        if (fragment != null) {
            Glide.with(fragment)
                    .load(user.getUserLogoUrl())
                    .into(holder.getImage());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.likeme_card, parent, false),
                this);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass addUser.
     */
    public final ArrayList<User> getUsers() {
        return users;
    }

    public final static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView city;
        private ImageView image;
        private User user;
        private FloatingActionButton likeButton;
        private FloatingActionButton skipButton;

        public ViewHolder(View view, LikeMeCardStackAdapter adapter) {
            super(view);
            name = view.findViewById(R.id.item_name);
            city = view.findViewById(R.id.item_city);
            image = view.findViewById(R.id.item_image);
            likeButton = view.findViewById(R.id.like);
            skipButton = view.findViewById(R.id.skip);
            // Listeners are attached once per holder and keep working across rebinds because they
            // read the current user field when clicked.
            likeButton.setOnClickListener(v -> handleLike(adapter, v));
            skipButton.setOnClickListener(v -> handleSkip(adapter, v));
            name.setOnClickListener(v -> {
                FragmentActivity activity = null;
                if (adapter != null && adapter.fragment != null) {
                    // requireActivity throws if the fragment is not attached at tap time; with no
                    // adapter or fragment, a null activity is passed on.
                    activity = adapter.fragment.requireActivity();
                }
                if (user != null) {
                    Integer id = user.getId();
                    if (id != null) {
                        NavigationHelper.view(activity, id);
                    }
                }
            });
            city.setOnClickListener(v -> {
                FragmentActivity activity = null;
                if (adapter != null && adapter.fragment != null) {
                    activity = adapter.fragment.requireActivity();
                }
                if (user != null) {
                    Integer id = user.getId();
                    if (id != null) {
                        NavigationHelper.view(activity, id);
                    }
                }
            });
        }

        public final TextView getName() {
            return name;
        }

        public final void setName(final TextView name) {
            this.name = name;
        }

        public final TextView getCity() {
            return city;
        }

        public final void setCity(final TextView city) {
            this.city = city;
        }

        public final ImageView getImage() {
            return image;
        }

        public final void setImage(final ImageView image) {
            this.image = image;
        }

        public final User getUser() {
            return user;
        }

        public final void setUser(final User user) {
            this.user = user;
        }

        /**
         * Skip mode is set before the scroll starts; the target is the top card's position plus
         * one, so top 3 scrolls to 4. Nothing scrolls if the card stack view is missing or uses
         * another layout manager.
         */
        private static void handleLike(LikeMeCardStackAdapter adapter, View view) {
            if (adapter != null) {
                if (adapter.fragment != null) adapter.fragment.setSkipMode(false);
                if (adapter.fragment != null) {
                    RecyclerView cardStackView = adapter.fragment.getMCardStackView();
                    if (cardStackView != null && cardStackView.getLayoutManager() instanceof CardStackLayoutManager) {
                        cardStackView.smoothScrollToPosition(((CardStackLayoutManager) cardStackView.getLayoutManager()).getTopPosition() + 1);
                    }
                }
            }
        }

        /**
         * Same steps as handleLike but sets skip mode to true; the view argument is not read.
         */
        private static void handleSkip(LikeMeCardStackAdapter adapter, View view) {
            if (adapter != null) {
                if (adapter.fragment != null) adapter.fragment.setSkipMode(true);
                if (adapter.fragment != null) {
                    RecyclerView cardStackView = adapter.fragment.getMCardStackView();
                    if (cardStackView != null && cardStackView.getLayoutManager() instanceof CardStackLayoutManager) {
                        cardStackView.smoothScrollToPosition(((CardStackLayoutManager) cardStackView.getLayoutManager()).getTopPosition() + 1);
                    }
                }
            }
        }
    }
}

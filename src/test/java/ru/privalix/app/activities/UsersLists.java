package ru.privalix.app.activities;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.privalix.app.adapters.UsersAdapter;
import ru.privalix.app.host.AppHost;
import ru.privalix.app.models.User;

/** What the users jobs' tests share: the names the users list shows. */
final class UsersLists {
    private UsersLists() {}

    /** The nicknames in the users list, in its order (the list shows "NAME, AGE"). */
    static List<String> names(AppHost host) {
        RecyclerView list = (RecyclerView) host.find("users_list_rv");
        List<String> names = new ArrayList<>();
        for (User u : ((UsersAdapter) list.getAdapter()).getMDataset()) {
            // The name up to the first comma: "Anna, 25" gives "Anna".
            names.add(u.getName().split(",")[0]);
        }
        return names;
    }
}

package ru.privalix.app.activities;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.privalix.app.adapters.UsersAdapter;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.host.AppHost;
import ru.privalix.app.models.User;

/** What the users jobs' tests share: getting to the users list, and the names it shows. */
final class UsersLists {
    private UsersLists() {}

    /** Logs in, takes the first-run wizard as done and opens the app again: the users list. */
    static void enter(AppHost host, String email) {
        host.launch();
        host.logIn(email, "secret1");
        SettingsHelper.INSTANCE.setWelcomeDone(true);
        host.relaunch();
    }

    /** The nicknames in the users list, in its order (the list shows "NAME, AGE"). */
    static List<String> names(AppHost host) {
        RecyclerView list = (RecyclerView) host.find("users_list_rv");
        List<String> names = new ArrayList<>();
        for (User u : ((UsersAdapter) list.getAdapter()).getMDataset()) {
            names.add(u.getName().split(",")[0]);
        }
        return names;
    }
}

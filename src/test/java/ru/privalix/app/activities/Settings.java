package ru.privalix.app.activities;

import ru.privalix.app.host.AppHost;

/** The way to the settings the account tests share: log in, skip the welcome wizard, the profile's menu. */
final class Settings {
    private Settings() {}

    static void open(AppHost host, String email) {
        host.launch();
        host.logIn(email, "secret1");
        // The wizard can have several steps; skipping until it is left keeps the path independent
        // of their number.
        while (host.current() instanceof WelcomeActivity) {
            host.menu("action_skip");
        }
        host.menu("action_settings");
    }
}

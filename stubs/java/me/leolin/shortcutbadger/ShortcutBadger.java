// Stand-in for me.leolin.shortcutbadger.ShortcutBadger (me.leolin:ShortcutBadger 1.1.22, an AAR the
// Maven proxy serves but the build does not list). No launcher here shows icon badges, so the count is
// not applied and false is returned, as the library does on an unsupported launcher.
package me.leolin.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {
    private ShortcutBadger() {
    }

    public static boolean applyCount(Context context, int badgeCount) {
        return false;
    }
}
